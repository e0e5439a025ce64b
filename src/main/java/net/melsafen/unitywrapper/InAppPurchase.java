/*
 * Lazily created singleton that wraps one IabHelper and offers setup, inventory query, purchase
 * and consume, each reporting back through a callback from the caller. initIabHelper must run
 * first: the query, purchase and consume methods log an error and return without calling their
 * callbacks while the helper is null. Purchases go through IabActivity. launchPurchaseFlow stores
 * the callback on the singleton and starts the activity, which reads both the helper and that
 * callback back through getInstance(). destroyHelper disposes of the helper and clears it, so any
 * later use needs another initIabHelper.
 */
package net.melsafen.unitywrapper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppPurchase {

    private static final String TAG = "InAppPurchase";
    private IabHelper mHelper;
    private static InAppPurchase instance = null;
    /**
     * Holds the callback for the current purchase. It is written by launchPurchaseFlow and read by
     * IabActivity, and each new launch replaces the previous one.
     */
    private OnPurchaseFinishedCallback onPurchaseFinishedCallback;

    public IabHelper getHelper() {
        return mHelper;
    }

    public OnPurchaseFinishedCallback getOnPurchaseFinishedCallback() {
        return onPurchaseFinishedCallback;
    }

    /**
     * Creates the single instance on the first call, so every caller shares one helper and one
     * purchase callback.
     */
    public static InAppPurchase getInstance() {
        if (instance == null) {
            instance = new InAppPurchase();
        }
        return instance;
    }

    public void initIabHelper(Context context, String base64PublicKey, final OnSetupFinishedCallback onSetupFinishedCallback) {
        try {
            // Assigned before setup finishes, so the other methods can use the helper before the
            // setup result has arrived.
            mHelper = new IabHelper(context, base64PublicKey);

            // start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // A null callback is allowed; the setup result is then simply dropped.
                    if (onSetupFinishedCallback != null)
                        onSetupFinishedCallback.onSetupFinished(result);
                }
            });
        } catch (Exception e) {
            // Any exception from construction or setup is only logged, and the setup callback is
            // not called.
            Log.e(TAG, "unable to initIabHelper", e);
        }
    }

    public void queryInventoryAsync(final String skus[], final QueryInventoryFinishedCallback queryInventoryFinishedCallback) {
        try {
            if (mHelper == null)
                throw new Exception("Error refreshing inventory (call InAppPurchase.initIabHelper(...) first).");

            try {
                // query all the items
                List<String> moreSkus = new ArrayList<String>();

                // A null array gives an empty list, and the query still runs.
                if (skus != null)
                    moreSkus.addAll(Arrays.asList(skus));

                // The same list is passed as both the in-app SKU list and the subscription SKU
                // list, so skus {"a","b"} queries "a" and "b" under both item types; true asks for
                // item details as well as owned purchases.
                mHelper.queryInventoryAsync(true, moreSkus, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (queryInventoryFinishedCallback != null)
                            queryInventoryFinishedCallback.onQueryInventoryFinished(result, inventory);
                    }

                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                // When the helper is busy, the request is dropped and the callback never runs.
                Log.e(TAG, "Another async operation in progress.");
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to queryInventoryAsync", e);
        }
    }

    public void launchPurchaseFlow(Context context, String sku, String itemType, String extraData, final OnPurchaseFinishedCallback onPurchaseFinishedCallback) {
        try {
            if (mHelper == null)
                throw new Exception("Error launching purchase (call InAppPurchase.initIabHelper(...) first).");
            // Stored before the activity starts so that IabActivity's listener can find it.
            this.onPurchaseFinishedCallback = onPurchaseFinishedCallback;
            Intent intent = new Intent(context, IabActivity.class);
            intent.putExtra(IabActivity.SKU, sku);
            intent.putExtra(IabActivity.ITEM_TYPE, itemType);
            intent.putExtra(IabActivity.EXTRA_DATA, extraData);

            // Needed because the context may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "unable to launchPurchaseFlow", e);
        }
    }

    public void consume(Purchase p, final OnConsumeFinishedCallback onConsumeFinishedCallback) {
        try {
            if (mHelper == null)
                throw new Exception("Error consuming purchase (call InAppPurchase.initIabHelper(...) first).");

            try {
                mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (onConsumeFinishedCallback != null)
                            onConsumeFinishedCallback.onConsumeFinished(result, purchase);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "Another async operation in progress.");
            }

        } catch (Exception e) {
            Log.e(TAG, "unable to consume", e);
        }
    }

    public void destroyHelper() {
        if (mHelper != null) {
            // The helper is disposed only after any pending async operation finishes.
            mHelper.disposeWhenFinished();
            // Clearing the field makes the null checks in the other methods and in IabActivity
            // take effect.
            mHelper = null;
        }
    }
}
