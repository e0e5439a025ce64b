package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

/**
 * Implemented by the game; receives the result of {@link InAppPurchase#launchPurchaseFlow}.
 */
public interface OnPurchaseFinishedCallback {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
