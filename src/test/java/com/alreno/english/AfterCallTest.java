/*
 * Robolectric tests of the card shown after a phone call. They cover when a call's end starts the
 * card, moving through cards with wraparound, and what the saved position is after closing. They
 * also cover the topic spinner with its empty-favorites alert, the disable toggle and its
 * notification, search and exit paths, and the three close modes. Each test first installs
 * Screens.hostSounds, so every sound lasts 100 ms and is recorded. card() builds a fresh activity
 * and drains the main looper before the test reads it.
 */
package com.alreno.english;

import static com.alreno.english.Screens.next;
import static com.alreno.english.Screens.row;
import static com.alreno.english.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.alreno.english.activity.AfterCallCardActivity;
import com.alreno.english.activity.CardActivity;
import com.alreno.english.activity.MainActivity;
import com.alreno.english.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

    @Before
    public void setUp() {
        // Also clears the recorded players, so Screens.played() reports only this test's sounds.
        Screens.hostSounds();
    }

    private static ActivityController<AfterCallCardActivity> card() {
        // setup takes the activity through create, start and resume. Idling the looper then runs
        // work posted during startup, so the first card is on screen before any assertion.
        ActivityController<AfterCallCardActivity> controller = Robolectric.buildActivity(AfterCallCardActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String phrase(AfterCallCardActivity card) {
        return ((TextView) card.findViewById(R.id.text_view_phrase)).getText().toString();
    }

    private static Toolbar bottom(AfterCallCardActivity card) {
        return card.findViewById(R.id.toolbar_bottom);
    }

    @Test
    public void callEndOpensCardOneSecondLaterButNotWithoutCall() {
        Application app = RuntimeEnvironment.getApplication();
        // Only this one phone-state broadcast is sent. The later call states are set on the
        // TelephonyManager shadow, so the checks below rely on what the app set up when this
        // broadcast arrived.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // An idle state with no call before it must start nothing, even after 2 s.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // 900 ms after ringing turns to idle, nothing has started. After 100 ms more, 1000 in all,
        // the card activity has started, so the delay is one second.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(AfterCallCardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardPlaysMovesWithWrapAndAdvancesOnClose() {
        ActivityController<AfterCallCardActivity> controller = card();
        AfterCallCardActivity card = controller.get();
        // The default topic is Common Phrases, whose six cards run from Yes to What is this?
        assertEquals("Yes", phrase(card));
        assertEquals("jɛs", ((TextView) card.findViewById(R.id.text_view_transcription)).getText().toString());
        // After 750 ms the first card's sound has been played exactly once.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("en_common_phrases_yes"), Screens.played());

        // Left from the first card wraps to the last, What is this?. Two rights then go to Yes and
        // then No. Each move plays a sound, so 1 + 3 = 4 have been recorded.
        bottom(card).getMenu().performIdentifierAction(R.id.left, 0);
        assertEquals("What is this?", phrase(card));
        bottom(card).getMenu().performIdentifierAction(R.id.right, 0);
        bottom(card).getMenu().performIdentifierAction(R.id.right, 0);
        assertEquals("No", phrase(card));
        assertEquals(4, Screens.played().size());

        // Closing while on No (index 1) saves 2 under After Call Card, so the next card opens at
        // index 2, Please.
        controller.pause().stop().destroy();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(card).getInt("After Call Card", 0));
        assertEquals("Please", phrase(card().get()));
    }

    @Test
    public void spinnerChangesTopicButAlertsOnEmptyFavorites() {
        AfterCallCardActivity card = card().get();
        Spinner spinner = card.findViewById(R.id.spinner);
        // Position 1 is Common Phrases, since Favorites takes position 0 and category i sits at i
        // + 1.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Favorites", spinner.getAdapter().getItem(0));

        // Picking Favorites while it is empty shows an alert. Once the looper runs, both the
        // spinner and sSelectedTopic are back on 1.
        spinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(1, MyApplication.sSelectedTopic);

        // Position 2 is category 1, whose first card is Hello.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, MyApplication.sSelectedTopic);
        assertEquals("Hello", phrase(card));
    }

    @Test
    public void favoritesTopicStartsAtItsFirstCard() {
        // With one favorite in the list, picking Favorites after three moves in Common Phrases
        // still shows that favorite's card, Dog, not the index reached in the other topic.
        MyApplication.getFavorites().add(new Favorite(12, 0, 1));
        AfterCallCardActivity card = card().get();
        for (int i = 0; i < 3; i++)
            bottom(card).getMenu().performIdentifierAction(R.id.right, 0);
        Spinner spinner = card.findViewById(R.id.spinner);
        spinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, MyApplication.sSelectedTopic);
        assertEquals("Dog", phrase(card));
    }

    @Test
    public void disableAndEnableFlipTheOption() {
        AfterCallCardActivity card = card().get();
        NotificationManager manager = (NotificationManager) card.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each press flips sAfterCallOption, shows a toast and retitles the menu item. It also
        // cancels or reposts notification id 1.
        bottom(card).getMenu().performIdentifierAction(R.id.disable, 0);
        assertFalse(MyApplication.sAfterCallOption);
        assertEquals("Cards after calls are off", ShadowToast.getTextOfLatestToast());
        assertEquals("Enable", bottom(card).getMenu().findItem(R.id.disable).getTitle().toString());
        assertNull(shadowOf(manager).getNotification(1));

        bottom(card).getMenu().performIdentifierAction(R.id.disable, 0);
        assertTrue(MyApplication.sAfterCallOption);
        assertEquals("Cards after calls are on", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(manager).getNotification(1) != null);
    }

    @Test
    public void searchResultTopicLabelOpensThatTopicInTheMainApp() {
        AfterCallCardActivity card = card().get();
        SearchView search = bottom(card).findViewById(R.id.search);
        // Opening the search view in the bottom toolbar shows the results list; dog then matches a
        // single card.
        search.setIconified(false);
        ListView results = card.findViewById(R.id.list_view_for_search_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        search.setQuery("dog", false);
        assertEquals(1, results.getAdapter().getCount());
        View result = row(results, 0);
        assertEquals("Animals", text(result, R.id.category_tv).toString());

        // Tapping the topic label finishes the card and starts MainActivity, which in turn starts
        // CardActivity for that topic. next builds each activity in turn.
        result.findViewById(R.id.category_card_layout).performClick();
        assertTrue(card.isFinishing());
        MainActivity main = next(card, MainActivity.class);
        assertEquals("Animals", next(main, CardActivity.class).getActionBar().getTitle());
    }

    @Test
    public void exitAndAppIconLeaveTheCard() {
        AfterCallCardActivity card = card().get();
        // Exit only finishes the card. The app icon also starts MainActivity.
        shadowOf(card).clickMenuItem(R.id.exit);
        assertTrue(card.isFinishing());

        card = card().get();
        card.findViewById(R.id.icon_iv).performClick();
        assertTrue(card.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void untouchedCardClosesByTheChosenMode() {
        // Fixed: 60 tenths of a second.
        AfterCallCardActivity card = card().get();
        // Fixed mode with its default of 60 tenths, that is 6 s: still open at 5.9 s and finishing
        // at 6.0 s.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertFalse(card.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(card.isFinishing());

        // A touch keeps it open.
        card = card().get();
        // A click on the phrase counts as a touch, so at 7 s, past the 6 s limit, the card is
        // still open.
        card.findViewById(R.id.text_view_phrase).performClick();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(card.isFinishing());

        // Auto: 5 tenths of a second per letter of "Yes".
        MyApplication.sMode = "Auto";
        card = card().get();
        // Auto mode: 3 letters times 5 tenths is 15 tenths, 1.5 s, so the card is open at 1.4 s
        // and finishing at 1.5 s.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertFalse(card.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(card.isFinishing());

        MyApplication.sMode = "Touch";
        card = card().get();
        // Touch mode ignores time: the card is open after 20 s and closes on one ACTION_DOWN on
        // its container.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(card.isFinishing());
        card.findViewById(R.id.activity_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertTrue(card.isFinishing());
    }
}
