package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;

/**
 * Implemented by the game; receives the result of {@link InAppPurchase#initIabHelper}.
 */
public interface OnSetupFinishedCallback {
    void onSetupFinished(IabResult result);
}
