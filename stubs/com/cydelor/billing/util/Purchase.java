// Stand-in for the billing helper's Purchase (Google Play billing is not served): made only for a
// product a test marked owned (Inventory.markOwnedForTest), with the token of that marking.
package com.cydelor.billing.util;

public class Purchase {
    private final String mSku;
    private final String mToken;

    Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public boolean hasPurchased() {
        return true;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
