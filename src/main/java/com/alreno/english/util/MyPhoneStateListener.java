/*
 * Watches call-state changes to notice when a phone call ends, then opens the after-call card
 * activity in a new task about one second after the line goes idle. mCall records that a ringing
 * or off-hook state was seen, so an idle report with no call before it opens nothing. Static
 * values in MyApplication also gate the launch: sAfterCallOption decides whether the delayed task
 * is scheduled, and the card starts only when a topic is selected or favorites exist.
 */
package com.alreno.english.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alreno.english.MyApplication;
import com.alreno.english.activity.AfterCallCardActivity;

public class MyPhoneStateListener extends PhoneStateListener {
    /**
     * Set by RINGING or OFFHOOK and cleared on every IDLE report, so the IDLE case can tell a
     * call's end apart from other idle reports.
     */
    private boolean mCall = false;
    private Context mContext;

    public MyPhoneStateListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (mCall && MyApplication.sAfterCallOption) {
                    // The default Handler posts to the current thread's looper, so the runnable
                    // runs on that thread about 1000 ms after the idle report.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared each time the delayed task runs, even when the card ends up
                            // not being started.
                            MyApplication.sInterstitialShow=false;
                            Intent i = new Intent(mContext, AfterCallCardActivity.class);
                            // A non-activity context can only start an activity with NEW_TASK;
                            // adding CLEAR_TASK empties any existing task for it first.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // If sSelectedTopic is 0 and there are no favorites, the card is not
                            // started.
                            if (MyApplication.sSelectedTopic != 0 || MyApplication.getFavorites().size() != 0)
                                mContext.startActivity(i);
                        }
                    }, 1000);
                }
                // Reset whether or not the card was scheduled, so a later idle report alone cannot
                // start it again.
                mCall = false;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                mCall = true;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                mCall = true;
                break;
        }
    }
}
