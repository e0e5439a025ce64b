package com.mirafen.banicopluginandroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MirafenUtility {

    public static ArrayList<String> phoneNumbers = null;
    private static MirafenUtility instance = null;

    public static MirafenUtility Instance() {
        if (instance == null) {
            instance = new MirafenUtility();
        }
        return instance;
    }

    public static Activity mActivity = null;
    public static final String TAG = "Mirafen_\u064eAndroid_Utility";

    public static void Initilize(String GameObjectName,String functionName) {
        Log.d(TAG, "Initilize calling from somewhere, gameobject " + GameObjectName + ", method : " + functionName);

        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }

        IntentFilter smsfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsfilter.addCategory(Intent.CATEGORY_DEFAULT);

        mActivity.registerReceiver(new SmsBroadcastReceiver(), smsfilter,
                "android.permission.BROADCAST_SMS", null);

        IntentFilter linkfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        linkfilter.addAction(Intent.ACTION_VIEW);

        linkfilter.addCategory(Intent.CATEGORY_DEFAULT);
        linkfilter.addCategory(Intent.CATEGORY_BROWSABLE);
        linkfilter.addDataScheme("http");
        linkfilter.addDataScheme("https");

        mActivity.registerReceiver(new SmsBroadcastReceiver(), linkfilter,
                mActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        UnityPlayer.UnitySendMessage(GameObjectName, functionName, "");

    }

    public static void AddNumber(String number) {
        if (MirafenUtility.phoneNumbers == null) {
            MirafenUtility.phoneNumbers = new ArrayList<String>();
        }
        Log.d(TAG, "Adding " + number);

        if (!number.isEmpty() && !MirafenUtility.phoneNumbers.contains(number)) {
            MirafenUtility.phoneNumbers.add(number);
        }

    }

    public static void OnSmsBodyReceived(String body) {

        Log.d(TAG, "OnSmsBodyReceived");
        if (!body.isEmpty()) {
            String code = MirafenUtility.stripNonDigits(body , 4);
            UnityPlayer.UnitySendMessage("code input", "SetInputValue", code);
        }

    }

    public static String stripNonDigits(final CharSequence input, final int outputSize) {
        final StringBuilder sb = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++){
            final char c = input.charAt(i);
            if(c > 47 && c < 58){
                sb.append(c);
                if (sb.length() == outputSize) {
                    return sb.toString();
                }
            } else {
                sb.delete(0, sb.length());
            }
        }

        return sb.toString();
    }

    protected void onDeeplink(String url) {
        Log.d(getClass().getName(), "onDeeplink " + url);
        if (url != null) {
            UnityPlayer.UnitySendMessage("UnityDeeplinks", "onDeeplink", url);
        }
    }

    static final String[] projection = new String[] {
            Telephony.TextBasedSmsColumns.ADDRESS,
            Telephony.TextBasedSmsColumns.BODY
    };

    public static void getContacts() {

        Log.d(TAG, "getContacts from phone");
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (mActivity == null) {
                    if (UnityPlayer.currentActivity == null) {

                        Log.e(TAG, "Error in getting contacts because of null activity");
                        return;
                    }
                    mActivity = UnityPlayer.currentActivity;
                }


                ContentResolver cr = mActivity.getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                JSONArray contactsJsonObject = new JSONArray();

                if ((cur != null ? cur.getCount() : 0) > 0) {
                    while (cur != null && cur.moveToNext()) {
                        JSONObject contactJsonObject = new JSONObject();

                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhonesNumber = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        try {
                            contactJsonObject.put("name", name != null ? name : "unknown");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Cursor pCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID + "=?", new String[]{id}, null);

                        JSONArray phoneNumbersJsonObject = new JSONArray();

                        //Here you will get list of phone numbers
                        if ((pCur != null ? pCur.getCount() : 0) > 0) {
                            while (pCur != null && pCur.moveToNext()) {
                                if (pCur != null && pCur.getString(pCur.getColumnIndex(ContactsContract.Data.MIMETYPE))
                                        .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

                                    String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (phoneNo != null && phoneNo.length() > 0) {
                                        phoneNo = phoneNo.replace(" ", "").replace("-", "");
                                        phoneNumbersJsonObject.put(phoneNo);
                                    }
                                    else {
                                        Log.e(TAG, "phone number is null");
                                    }
                                }
                            }
                        }
                        if (pCur != null) {
                            pCur.close();
                        }

                        if (phoneNumbersJsonObject.length() > 0) {
                            try {
                                contactJsonObject.put("phone_numbers", phoneNumbersJsonObject);

                                contactsJsonObject.put(contactJsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            Log.d(TAG, "phone field is null");
                        }

                    }

                }
                if (cur != null) {
                    cur.close();
                }


                UnityPlayer.UnitySendMessage("MirafenNetwork", "OnContactsReceived", contactsJsonObject.toString());
            }
        }).start();

    }
}
