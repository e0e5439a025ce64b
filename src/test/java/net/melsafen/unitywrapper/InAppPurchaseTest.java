/*
 * Tests the InAppPurchase wrapper against the billing stub, running it as the game would and
 * collecting each callback's arguments into answers in call order. A purchase crosses two
 * activities: launchPurchaseFlow starts IabActivity, whose store screen the test closes by hand,
 * and the stub's static storePays flag decides whether that result counts as paid. After each test
 * the helper is destroyed and storePays is reset, since the flag is static and would otherwise
 * reach the next test.
 */
package net.melsafen.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private final InAppPurchase billing = InAppPurchase.getInstance();
    private final List<Object[]> answers = new ArrayList<>();
    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closeStore() {
        billing.destroyHelper();
        IabHelper.setStorePays(false);
    }

    @Test
    public void setupReachesTheGame() {
        // Asserted with no waiting, because the stub answers setup on the calling thread.
        billing.initIabHelper(game, "store-key", result -> answers.add(new Object[] {result}));

        assertEquals(1, answers.size());
        assertTrue(((IabResult) answers.get(0)[0]).isSuccess());
    }

    @Test
    public void inventoryReachesTheGame() {
        billing.initIabHelper(game, "store-key", null);

        billing.queryInventoryAsync(new String[] {"gems_100"}, (result, inventory) -> answers.add(new Object[] {result, inventory}));
        // A null SKU array is expected to give a successful, empty answer as well.
        billing.queryInventoryAsync(null, (result, inventory) -> answers.add(new Object[] {result, inventory}));

        assertEquals(2, answers.size());
        for (Object[] answer : answers) {
            assertTrue(((IabResult) answer[0]).isSuccess());
            assertFalse(((Inventory) answer[1]).hasPurchase("gems_100"));
        }
    }

    @Test
    public void unpaidPurchaseFailsAndClosesTheActivity() {
        billing.initIabHelper(game, "store-key", null);

        Activity iab = openPurchase("gems_100", "payload-1");
        answerStore(iab);

        assertEquals(1, answers.size());
        assertFalse(((IabResult) answers.get(0)[0]).isSuccess());
        // A failed purchase comes with no Purchase, and IabActivity finishes itself.
        assertNull(answers.get(0)[1]);
        assertTrue(iab.isFinishing());
    }

    @Test
    public void secondPurchaseWhilePendingClosesWithoutAnswer() {
        billing.initIabHelper(game, "store-key", null);
        openPurchase("gems_100", "payload-1");

        // While the first purchase is still pending, this IabActivity is expected to close on its
        // own without any callback.
        Activity second = openPurchase("gems_500", "payload-2");

        assertTrue(second.isFinishing());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() {
        billing.initIabHelper(game, "store-key", null);
        IabHelper.setStorePays(true);

        answerStore(openPurchase("gems_100", "payload-1"));
        Purchase purchase = (Purchase) answers.get(0)[1];
        assertTrue(((IabResult) answers.get(0)[0]).isSuccess());
        assertEquals("gems_100", purchase.getSku());
        // The inventory holds the very Purchase object that was returned when the purchase was
        // paid.
        assertSame(purchase, ownedGems());

        billing.consume(purchase, (result, consumed) -> answers.add(new Object[] {result, consumed}));
        assertTrue(((IabResult) answers.get(1)[0]).isSuccess());
        assertSame(purchase, answers.get(1)[1]);
        // After consuming, a fresh query no longer finds the purchase.
        assertNull(ownedGems());
    }

    @Test
    public void afterDestroyNothingIsCalledBack() {
        billing.initIabHelper(game, "store-key", null);
        IabHelper.setStorePays(true);
        answerStore(openPurchase("coins_10", "payload-1"));
        // Emptied here so the final check counts only callbacks made after destroyHelper.
        Purchase owned = (Purchase) answers.remove(0)[1];
        // Left pending across destroyHelper, to check that its late store answer is dropped.
        Activity iab = openPurchase("gems_100", "payload-2");

        billing.destroyHelper();
        answerStore(iab);
        billing.queryInventoryAsync(new String[] {"gems_100"}, (result, inventory) -> answers.add(new Object[] {result}));
        billing.consume(owned, (result, purchase) -> answers.add(new Object[] {result}));
        // Cleared so the last assertion sees only activities started after destroyHelper.
        shadowOf(game).clearNextStartedActivities();
        billing.launchPurchaseFlow(game, "gems_100", IabActivity.ITEM_TYPE_INAPP, "payload-3",
                (result, purchase) -> answers.add(new Object[] {result}));

        assertTrue(answers.isEmpty());
        assertFalse(iab.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Buys as the game does, and builds IabActivity from the very intent that launchPurchaseFlow started. */
    private Activity openPurchase(String sku, String payload) {
        // The extras are checked on the started intent, and IabActivity is then built from that
        // same intent, so it gets exactly what the wrapper passed.
        billing.launchPurchaseFlow(game, sku, IabActivity.ITEM_TYPE_INAPP, payload,
                (result, purchase) -> answers.add(new Object[] {result, purchase}));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(IabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(sku, started.getStringExtra(IabActivity.SKU));
        assertEquals(payload, started.getStringExtra(IabActivity.EXTRA_DATA));
        return Robolectric.buildActivity(IabActivity.class, started).setup().get();
    }

    /** The store's purchase screen closes with RESULT_OK; whether it took payment is the store's answer. */
    private static void answerStore(Activity iab) {
        // IabActivity must have started the store screen for a result; RESULT_OK is delivered
        // back, and with storePays false the stub still reports the purchase as unpaid.
        ShadowActivity.IntentForResult screen = shadowOf(iab).getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_STORE_PURCHASE, screen.intent.getAction());
        shadowOf(iab).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
    }

    private Purchase ownedGems() {
        Inventory[] found = new Inventory[1];
        billing.queryInventoryAsync(new String[] {"gems_100"}, (result, inventory) -> found[0] = inventory);
        // found[0] is read right away, which works only because the stub calls back before
        // queryInventoryAsync returns.
        return found[0].getPurchase("gems_100");
    }
}
