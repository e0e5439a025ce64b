package com.mirafen.banicopluginandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    public static final String SMS_BUNDLE = "pdus";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle intentExtras = null;

        if (intent != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            intentExtras = intent.getExtras();
            if (intentExtras != null && MirafenUtility.Instance() != null) {
                ProccessSms(intentExtras, "intentExtras is null");
            }
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getDataString();

            if (url != null && MirafenUtility.Instance() != null) {
                MirafenUtility.Instance().onDeeplink(url);
            }
        }
    }

    private void ProccessSms(Bundle intentExtras, String smsText) {
        Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
        try{
            for(int i=0; i<sms.length; i++){
                String format = intentExtras.getString("format");
                SmsMessage smsMessage = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    smsMessage = SmsMessage.createFromPdu((byte[]) sms[i], format);
                }

                if (smsMessage != null) {
                    String bodyPart = smsMessage.getMessageBody();
                    String address = smsMessage.getOriginatingAddress();

                    smsText += "SMS From: " + address + "\n";
                    smsText += bodyPart + "\n";

                    if (MirafenUtility.Instance() != null) {
                        if (IsSmsFromOurNumbers(MirafenUtility.Instance().phoneNumbers, address)) {
                            Log.d(MirafenUtility.TAG, "Sms received from our servers");
                            MirafenUtility.Instance().OnSmsBodyReceived(bodyPart);
                        }
                        else {
                            Log.d(MirafenUtility.TAG, "Sms is NOT from our servers");
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean IsSmsFromOurNumbers(ArrayList<String> phoneNumbers, String address) {

        if (phoneNumbers == null || address.isEmpty()) {
            return false;
        }

        // remove prefix +98
        if (address.startsWith("+98")) {
            address = address.replace("+98", "").trim();
        }

        for (String phone : phoneNumbers) {
            if (!phone.isEmpty()) {
                if (phone.contains(address)) {
                    return true;
                }
            }
        }

        return false;
    }
}
