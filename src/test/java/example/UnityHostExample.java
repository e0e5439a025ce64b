package example;

import android.app.Activity;

import com.mirafen.banicopluginandroid.MirafenUtility;
import com.unity3d.player.UnityPlayer;

import net.melsafen.unitywrapper.InAppPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part, and no more: starts its activity and calls the plug-ins as the game does.
 * Run with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        MirafenUtility.Initilize("GameManager", "OnPluginReady");
        MirafenUtility.AddNumber("09121234567");
        MirafenUtility.getContacts();

        InAppPurchase billing = InAppPurchase.getInstance();
        billing.initIabHelper(UnityPlayer.currentActivity, "store-public-key",
                result -> System.out.println("setup: " + result));
        billing.queryInventoryAsync(new String[] {"gems_100"},
                (result, inventory) -> System.out.println("inventory: " + result + ", " + inventory));

        // getContacts answers from a thread of its own.
        for (int waited = 0; waited < 5000 && ShadowLog.getLogsForTag("Unity").size() < 2; waited += 50) {
            Thread.sleep(50);
        }
    }
}
