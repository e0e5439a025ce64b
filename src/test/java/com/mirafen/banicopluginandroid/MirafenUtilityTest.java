/*
 * Drives the SMS, deep-link and contacts plug-in as Unity would and checks what it sends the game,
 * reading back the messages the UnityPlayer stub logs under the tag "Unity". Before each test a
 * fresh activity becomes the game's activity, and the plug-in's static activity and trusted
 * numbers are cleared, so no test inherits another's state. Each broadcast is followed by idling
 * the main looper, so its receivers have run before any assertion.
 */
package com.mirafen.banicopluginandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MirafenUtilityTest {

    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted because the tests send these broadcasts from the app itself, and a receiver that
        // demands a permission of its sender ignores senders without it.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.BROADCAST_SMS",
                activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"); // as the manifest grants it
        UnityPlayer.currentActivity = activity;
        MirafenUtility.mActivity = null;
        MirafenUtility.phoneNumbers = null;
    }

    @Test
    public void initilizeTellsTheGame() {
        MirafenUtility.Initilize("GameManager", "OnPluginReady");

        assertEquals(Arrays.asList("GameManager.OnPluginReady()"), unityMessages());
    }

    @Test
    public void addNumberSkipsEmptyAndRepeatedNumbers() {
        MirafenUtility.AddNumber("09121234567");
        MirafenUtility.AddNumber("");
        MirafenUtility.AddNumber("09121234567");

        assertEquals(Arrays.asList("09121234567"), MirafenUtility.phoneNumbers);
    }

    @Test
    public void smsFromTrustedNumberSendsItsCode() {
        MirafenUtility.Initilize("GameManager", "OnPluginReady");
        MirafenUtility.AddNumber("09121234567");

        // The sender carries the +98 prefix while the stored number starts with 0; the test
        // expects the two to match.
        receiveSms("+989121234567", "Your code: 4821. Valid 2 min");

        // The first run of four digits, 4821, is sent rather than the 2 of "Valid 2 min".
        assertEquals("code input.SetInputValue(4821)", lastUnityMessage());
    }

    @Test
    public void onlyTrustedSendersAreHeardWithOrWithoutPrefix() {
        MirafenUtility.Initilize("GameManager", "OnPluginReady");
        MirafenUtility.AddNumber("09121234567");

        receiveSms("09127654321", "Your code: 1111");
        assertEquals("GameManager.OnPluginReady()", lastUnityMessage());

        receiveSms("09121234567", "Your code: 2222");
        assertEquals("code input.SetInputValue(2222)", lastUnityMessage());
    }

    @Test
    public void stripNonDigitsKeepsFirstRunOfDigits() {
        // With length 4, "12345" is cut to its first four digits, and in "12 5678" the two-digit
        // run 12 is skipped in favour of 5678.
        assertEquals("1234", MirafenUtility.stripNonDigits("12345", 4));
        assertEquals("5678", MirafenUtility.stripNonDigits("12 5678", 4));
    }

    @Test
    public void onlyTheGamesOwnLinksReachTheGame() throws PackageManager.NameNotFoundException {
        MirafenUtility.Initilize("GameManager", "OnPluginReady");

        activity.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.example/join?room=7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UnityDeeplinks.onDeeplink(https://play.example/join?room=7)", lastUnityMessage());

        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.notes";
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        // The same kind of link, broadcast through another installed app's context, must not reach
        // the game, so the last message stays the first link.
        activity.createPackageContext(otherApp.packageName, 0)
                .sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/shared")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UnityDeeplinks.onDeeplink(https://play.example/join?room=7)", lastUnityMessage());
    }

    @Test
    public void contactsWithPhoneNumbersReachTheGame() throws InterruptedException {
        // Registers PhoneContacts under the contacts authority, so the plug-in's contacts queries
        // are answered by it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        MirafenUtility.getContacts();

        // Only Ali is expected: his "0912 123-4567" arrives as digits only, his e-mail row is left
        // out, and Sara, who has no phone number, is left out entirely.
        String expected = "MirafenNetwork.OnContactsReceived([{\"name\":\"Ali\",\"phone_numbers\":[\"09121234567\"]}])";
        // The answer comes from another thread, so this polls every 50 ms for up to 5 s instead of
        // asserting at once.
        for (int waited = 0; waited < 5000 && !unityMessages().contains(expected); waited += 50) {
            Thread.sleep(50);
        }
        assertTrue(unityMessages().toString(), unityMessages().contains(expected));
    }

    /** Plays the phone's contacts app: Ali has a phone number and an e-mail address, Sara only an e-mail address. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts list query gets two rows; any other URI is answered as a query for one
            // contact's data rows.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                contacts.addRow(new Object[] {"1", "Ali", "1"});
                contacts.addRow(new Object[] {"2", "Sara", "0"});
                return contacts;
            }
            MatrixCursor data = new MatrixCursor(new String[] {"mimetype", "data1"});
            String email = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            // The contact id comes from the first selection argument: id 1 gets a phone row with a
            // space and a dash plus an e-mail row, any other id only an e-mail row.
            if (args[0].equals("1")) {
                data.addRow(new Object[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0912 123-4567"});
                data.addRow(new Object[] {email, "ali@mail.example"});
            } else {
                data.addRow(new Object[] {email, "sara@mail.example"});
            }
            return data;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Delivers an SMS as the system does: a 3gpp SMS-DELIVER PDU in an SMS_RECEIVED broadcast. */
    private void receiveSms(String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {smsDeliverPdu(sender, body)});
        intent.putExtra("format", "3gpp");
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a 3GPP SMS-DELIVER PDU: header, sender address, protocol and coding bytes, time
     * stamp, then the body packed as GSM 7-bit septets.
     */
    private static byte[] smsDeliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = sender.replace("+", "");
        pdu.write(digits.length());
        // 0x91 marks an international number whose + was dropped from the digits; 0x81 is used for
        // every other sender.
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Digits go two per byte, low nibble first: "09" becomes 0x90, and an odd count ends
            // with an F pad, so a final "7" gives 0xF7.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit default alphabet
        pdu.writeBytes(new byte[] {0x62, 0x21, (byte) 0x91, 0x01, 0x00, 0x00, 0x00}); // 2026-12-19 10:00:00
        pdu.write(body.length());
        int bits = 0;
        int pending = 0;
        for (char c : body.toCharArray()) {
            // Each character adds 7 bits above those pending: "Y" (0x59) then "o" (0x6F) give
            // 0x37D9, so 0xD9 is written and 6 bits wait for the next character.
            pending |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(pending & 0xff);
                pending >>= 8;
                bits -= 8;
            }
        }
        // Flushes leftover bits: a 28-character body is 196 bits, which makes 24 full bytes plus a
        // 25th byte holding the last 4 bits.
        if (bits > 0) {
            pdu.write(pending);
        }
        return pdu.toByteArray();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String lastUnityMessage() {
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }
}
