// Stand-in for the billing helper's Purchase (Google Play billing is not served): made only for a
// product a test marked owned (Inventory.markOwnedForTest).
package com.cydelor.billing.util;

public class Purchase {
    Purchase() {
    }

    public boolean hasPurchased() {
        return true;
    }
}
