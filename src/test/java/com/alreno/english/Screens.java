package com.alreno.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alreno.english.activity.CardActivity;
import com.alreno.english.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the host's sounds, and the screens reached as a user reaches them.
 */
final class Screens {
    /**
     * Shadows of every player created since hostSounds, in order of creation.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The host's part of playing: every sound lasts 100 ms. */
    static void hostSounds() {
        // The list is static and outlives a test, so each test clears it first.
        players.clear();
        // Every source gets 100 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Raw resource names of the sounds played, in order. */
    static List<String> played() {
        List<String> names = new ArrayList<>();
        for (ShadowMediaPlayer player : players)
            names.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(player.getSourceResId()));
        return names;
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Builds the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Throws if nothing was started, since the intent is then null; each read takes the
        // intent, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the main grid at position and opens the topic it starts. */
    static CardActivity openTopic(int position) {
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.grid_view);
        // A grid position: 0 is Favorites and 1 is category 0.
        grid.performItemClick(null, position, position);
        return next(main, CardActivity.class);
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static View row(AbsListView list, int position) {
        // Builds a fresh row with no convert view, so it shows the state at the time of the call.
        return list.getAdapter().getView(position, null, list);
    }

    static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
