/*
 * Runs one in-app purchase. InAppPurchase.launchPurchaseFlow starts this activity with the SKU,
 * item type and extra data in the intent, and onCreate hands them to the shared IabHelper under
 * request code RC_REQUEST. The billing screen's result comes back to onActivityResult, which
 * passes it to the helper. The helper then calls mPurchaseFinishedListener, which forwards to the
 * callback stored on the InAppPurchase singleton and closes the activity.
 */
package net.melsafen.unitywrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

public class IabActivity extends Activity {

    private static final String TAG = "IabActivity";

    /**
     * Intent extra keys; the sender and onCreate must use these same constants.
     */
    public static final String SKU = "ID#sku";
    public static final String ITEM_TYPE = "ID#itemType";
    /**
     * Accepted values for the ITEM_TYPE extra.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String EXTRA_DATA = "ID#extraData";
    /**
     * Lets the helper recognise its own result in onActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String sku = intent.getStringExtra(SKU);
        String itemType = intent.getStringExtra(ITEM_TYPE);
        String extraData = intent.getStringExtra(EXTRA_DATA);
        try {
            // The activity is passed as the host, so the purchase screen's result returns to this
            // activity's onActivityResult.
            InAppPurchase.getInstance().getHelper().launchPurchaseFlow(this, sku, itemType, RC_REQUEST,
                    mPurchaseFinishedListener, extraData);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launchPurchase. Another async operation in progress.");
            // Closes the empty activity; no purchase callback runs in this case.
            finish();
        }
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // If destroyHelper ran during the flow, the stored callback is never called.
            if (InAppPurchase.getInstance().getHelper() == null) return;
            if(InAppPurchase.getInstance().getOnPurchaseFinishedCallback()!=null)
            InAppPurchase.getInstance().getOnPurchaseFinishedCallback().onPurchaseFinished(result, purchase);

            // Closes the activity only after the callback has run.
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no helper, the result is dropped and not passed to the superclass.
        if (InAppPurchase.getInstance().getHelper() == null) return;

        // Pass on the activity result to the helper for handling
        if (!InAppPurchase.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


}
