// Stand-in for the billing helper's Inventory (Google Play billing is not served): the user owns
// nothing. Only a test's own call to markOwnedForTest makes a product owned.
package com.cydelor.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private static final Set<String> sOwnedForTest = new HashSet<>();

    /** For tests only: from now on every inventory owns this product. */
    public static void markOwnedForTest(String sku) {
        sOwnedForTest.add(sku);
    }

    /** For tests only: back to owning nothing. */
    public static void clearOwnedForTest() {
        sOwnedForTest.clear();
    }

    /** The purchase of this product, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return sOwnedForTest.contains(sku) ? new Purchase() : null;
    }
}
