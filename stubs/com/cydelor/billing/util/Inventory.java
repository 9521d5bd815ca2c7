// Stand-in for the billing helper's Inventory (Google Play billing is not served): the user owns
// nothing. Only a test's own call to markOwnedForTest makes a product owned, until it is consumed.
package com.cydelor.billing.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Inventory {
    private static final Map<String, String> sOwnedForTest = new HashMap<>();

    /** For tests only: from now on every inventory owns this product (a new purchase token). */
    public static void markOwnedForTest(String sku) {
        sOwnedForTest.put(sku, UUID.randomUUID().toString());
    }

    /** For tests only: back to owning nothing. */
    public static void clearOwnedForTest() {
        sOwnedForTest.clear();
    }

    /** The purchase of this product, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return sOwnedForTest.containsKey(sku) ? new Purchase(sku, sOwnedForTest.get(sku)) : null;
    }

    /** The product is no longer owned (consumed). */
    public void erasePurchase(String sku) {
        sOwnedForTest.remove(sku);
    }
}
