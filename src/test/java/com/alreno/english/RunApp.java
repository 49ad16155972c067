/*
 * Starts the app by asking the package manager for the package's launch intent and loading the
 * activity class it names. It builds that activity with Robolectric, drains the main looper, then
 * prints the toolbar title and the topic name of every grid position. It asserts nothing and only
 * prints.
 */
package com.alreno.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toolbar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does (MyApplication, then the launcher activity of the manifest) and
 * prints what the main screen shows. Run it by name: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the intent, so this follows whichever activity the manifest marks
        // as launcher. asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        GridView grid = activity.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so no view is recycled between
            // positions.
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.category_tv);
            System.out.println("  " + i + ". " + name.getText());
        }
    }
}
