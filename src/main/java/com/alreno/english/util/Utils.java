/*
 * Groups stateless UI and system helpers used across the app. The only shared state is
 * currentToast, which makes each new toast replace the one before it. The font-size helper reads
 * MyApplication.sFontSize, and the notification takes its text and icons from app resources.
 */
package com.alreno.english.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.activity.SettingsActivity;

public class Utils {

    public static void adjustFontSize(TextView view) {

        // Maps four labels to 16, 18, 20 and 22 sp; any other label leaves the view's size
        // unchanged, and a null sFontSize throws NullPointerException from the string switch.
        switch (MyApplication.sFontSize) {
            case "Small":
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case "Normal":
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case "Large":
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case "Extra Large":
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
        }
    }

    public static boolean isTablet(Context context) {
        // Smallest width does not change with rotation, so a device with a smallest width of 600
        // counts as a tablet in both orientations and one at 599 never does.
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    public static void setNotification(Context mContext){
        Intent notificationIntent = new Intent(mContext, SettingsActivity.class);
        // Building the parent stack from the manifest means Back from SettingsActivity goes to its
        // declared parent instead of leaving the app.
        TaskStackBuilder tb = TaskStackBuilder.create(mContext);
        tb.addParentStack(SettingsActivity.class);
        tb.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and its
        // extras updated rather than a new one being created.
        PendingIntent contentIntent = tb.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_notification_icon))
                .setSmallIcon(R.drawable.small_notification_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notification_after_call_option))
                .setContentIntent(contentIntent);

        Notification notification = mNotifyBuilder.build();
        // ONGOING_EVENT and NO_CLEAR keep the notification from being dismissed by swiping or by
        // clear-all.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes repeated calls replace this notification instead of adding more.
        notificationManager.notify(1, notification);
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and isConnected
        // excludes a network that is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shared by both toast overloads so that either one cancels whatever toast was shown last.
     */
    private static Toast currentToast=null;
    public static void AlrenoToast(Context context, CharSequence string, int timelength)
    {
        // Cancelling first stops rapid calls from queuing toasts; timelength goes straight to
        // makeText, so it should be LENGTH_SHORT or LENGTH_LONG.
        if(currentToast!=null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, string, timelength);
        currentToast.show();
    }
    /**
     * Same as above, but the text comes from a string resource id.
     */
    public static void AlrenoToast(Context context, int string_id, int timelength)
    {
        if(currentToast!=null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, string_id, timelength);
        currentToast.show();
    }

    public static void AlrenoSimpleDialog(Activity activity, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The only button is Cancel, and its empty listener relies on the dialog closing itself
        // when a button is clicked.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.create().show();
    }
    /**
     * Same dialog, with the title and message taken from resource ids.
     */
    public static void AlrenoSimpleDialog(Activity activity, int title_id, int message_id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title_id);
        builder.setMessage(message_id);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.create().show();
    }

    public static void set_text_color_menu_item(MenuItem mi, String the_text, int color)
    {
        SpannableString s = new SpannableString(the_text);
        // The span runs from 0 to the full length, so the whole title takes the color.
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        mi.setTitle(s);
    }



}
