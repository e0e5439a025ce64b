package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;

/**
 * Implemented by the game; receives the result of {@link InAppPurchase#queryInventoryAsync}.
 */
public interface QueryInventoryFinishedCallback {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
