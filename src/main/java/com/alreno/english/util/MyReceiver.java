/*
 * Turns any broadcast it receives into a one-time registration of a shared call-state listener,
 * built with the context of the first broadcast.
 */
package com.alreno.english.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyReceiver extends BroadcastReceiver {
    static MyPhoneStateListener myPhoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The static field keeps registration to one per process; later broadcasts do nothing.
        if(myPhoneStateListener == null)
        {
            myPhoneStateListener = new MyPhoneStateListener(context);
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }
}
