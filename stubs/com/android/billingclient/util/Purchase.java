// Part of the stand-in for the in-app billing helper and its store (not rebuilt here):
// one purchase of one SKU.
package com.android.billingclient.util;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;

    Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + ", " + sku + ", " + developerPayload + ")";
    }
}
