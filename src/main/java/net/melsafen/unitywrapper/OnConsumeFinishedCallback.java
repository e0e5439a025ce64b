package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

/**
 * Implemented by the game; receives the result of {@link InAppPurchase#consume}.
 */
public interface OnConsumeFinishedCallback {
    void onConsumeFinished(IabResult result, Purchase purchase);
}
