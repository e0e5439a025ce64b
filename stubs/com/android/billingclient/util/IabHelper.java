// Stand-in for the in-app billing helper and the store behind it (neither is rebuilt here).
// The store answers unpaid: a purchase fails unless a test's own call to setStorePays(true)
// makes it pay; a paid purchase is then owned until it is consumed.
package com.android.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final String ACTION_STORE_PURCHASE = "com.android.billingclient.util.PURCHASE";

    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean storePays = false;

    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchaseItemType;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored here; the real helper keeps the context and uses the key to
     * verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the store takes payment for the next purchases. */
    public static void setStorePays(boolean pays) {
        storePays = pays;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answers success at once on the caller's thread, while the real helper answers only after
        // binding to the store's billing service.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotAsync("queryInventory");
        Map<String, Purchase> found = new LinkedHashMap<>();
        for (List<String> skus : Arrays.asList(itemSkus, subsSkus)) {
            for (String sku : skus) {
                if (owned.containsKey(sku)) {
                    found.put(sku, owned.get(sku));
                }
            }
        }
        // Answers before returning, while the real helper queries on a background thread and
        // answers later.
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(found));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseItemType = itemType;
        purchasePayload = extraData;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_STORE_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // The data intent is ignored here; the real helper reads the response and the signed
        // purchase from it.
        if (!storePays || resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase not paid."), null);
            return true;
        }
        Purchase purchase = new Purchase(purchaseItemType, purchaseSku, purchasePayload);
        owned.put(purchaseSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotAsync("consume");
        if (owned.remove(purchase.getSku(), purchase)) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
    }

    public void disposeWhenFinished() {
        purchaseListener = null;
    }

    private void checkNotAsync(String operation) throws IabAsyncInProgressException {
        if (purchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": a purchase flow is in progress.");
        }
    }
}
