// Stand-in for the Batch engagement and promotion SDK, which no registry here serves. Every call
// does nothing and no offer is ever redeemed, so the promotion stays off.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public class Batch {

    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static class Unlock {

        public static void setUnlockListener(BatchUnlockListener listener) {
        }
    }
}
