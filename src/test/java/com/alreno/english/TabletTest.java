/*
 * Robolectric tests of the main screen in a large landscape configuration, where the topic list
 * sits in main_container and the chosen topic's cards sit in card_container beside it. The first
 * test drives a single activity through choosing topics, toolbar actions, a search that covers
 * both panes, and a trip to settings and back. The second recreates the activity and checks that
 * the panes are not duplicated and that the chosen topic survives.
 */
package com.alreno.english;

import static com.alreno.english.Screens.main;
import static com.alreno.english.Screens.next;
import static com.alreno.english.Screens.row;
import static com.alreno.english.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.alreno.english.activity.MainActivity;
import com.alreno.english.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletTest {

    /**
     * Both panes hold a view with the id list_view, so a lookup over the whole activity could
     * return either one; searching inside the given container picks the right pane.
     */
    private static ListView pane(MainActivity main, int container) {
        return ((ViewGroup) main.findViewById(container)).findViewById(R.id.list_view);
    }

    @Test
    public void topicListBesideCardsWithToolbarActions() {
        Screens.hostSounds();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the tasks posted to the main looper during setup, so the list and its checked row
        // are settled before anything is counted.
        ShadowLooper.idleMainLooper();
        ListView topics = pane(main, R.id.main_container);
        // Favorites is row 0 and starts checked, ahead of the 24 other rows.
        assertEquals(25, topics.getAdapter().getCount());
        assertEquals("Favorites", text(row(topics, 0), R.id.category_tv).toString());
        assertEquals(0, topics.getCheckedItemPosition());

        // Position 2 is the Greetings topic, whose first card row is the Meeting header. Only one
        // sound is expected after play_all because the test never advances the looper, so the
        // later cards, which wait on delays (see TopicTest), never play.
        topics.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, topics.getCheckedItemPosition());
        ListView cards = pane(main, R.id.card_container);
        assertEquals("Meeting", text(row(cards, 0), R.id.text_view_transcription).toString());
        shadowOf(main).clickMenuItem(R.id.play_all);
        assertEquals(Arrays.asList("en_greetings_hello"), Screens.played());

        // Choosing Favorites replaces play_all with edit in the toolbar, and editing while nothing
        // is saved only raises the no-favorites alert.
        topics.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.edit));
        assertNull(toolbar.getMenu().findItem(R.id.play_all));
        shadowOf(main).clickMenuItem(R.id.edit);
        assertEquals(main.getString(R.string.alert_title_no_saved_favorites),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        SearchView search = main.findViewById(R.id.search);
        // Opening the search hides the whole two-pane layout rather than one pane.
        search.setIconified(false);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tablet_main_layout).getVisibility());
        search.setQuery("cat", false);
        ListView results = main.findViewById(R.id.list_view_for_search_results);
        // The first result for "cat" leads to the topic at list position 13; clicking it brings
        // the panes back with that row checked and its cards, headed by Pets, loaded.
        row(results, 0).findViewById(R.id.category_card_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tablet_main_layout).getVisibility());
        assertEquals(13, topics.getCheckedItemPosition());
        assertEquals("Pets", text(row(pane(main, R.id.card_container), 0), R.id.text_view_transcription).toString());

        shadowOf(main).clickMenuItem(R.id.settings);
        // While settings is in front, the card pane is emptied. After pause and resume it is
        // rebuilt for the same topic, so Pets heads it again.
        next(main, SettingsActivity.class);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.card_container)).getChildCount());
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Pets", text(row(pane(main, R.id.card_container), 0), R.id.text_view_transcription).toString());
    }

    @Test
    public void recreateKeepsOnePaneOfEachWithTheChosenTopic() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        pane(controller.get(), R.id.main_container).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // If recreating the activity added new panes on top of the restored ones, a container
        // would hold two children instead of one. The card pane must also still show the topic
        // chosen before recreation.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainActivity main = controller.get();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.card_container)).getChildCount());
        assertEquals("Meeting", text(row(pane(main, R.id.card_container), 0), R.id.text_view_transcription).toString());
    }
}
