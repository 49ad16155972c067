/*
 * Robolectric tests of the topic screen at the default phone size. Each test opens CardActivity
 * for one topic-list position through openTopic and drives it with taps, toolbar menu clicks,
 * touch events and key events. The tests cover card playback, timed play-all, starring favorites,
 * the Favorites edit mode and search. Favorites are checked through MyApplication's shared lists,
 * and sounds are checked through Screens.played().
 */
package com.alreno.english;

import static com.alreno.english.Screens.list;
import static com.alreno.english.Screens.openTopic;
import static com.alreno.english.Screens.resId;
import static com.alreno.english.Screens.row;
import static com.alreno.english.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.alreno.english.activity.CardActivity;
import com.alreno.english.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void setUp() {
        // Each test starts from the sound setup made here, so every played() check has the same
        // base.
        Screens.hostSounds();
    }

    /**
     * Each click toggles the card's star, so starring the same row twice removes the favorite
     * again.
     */
    private static void star(ListView cards, int position) {
        row(cards, position).findViewById(R.id.relative_layout_favorite).performClick();
    }

    /**
     * Used to read which drawable a toolbar item currently shows. In the Favorites topic the
     * play_all id carries the edit and done icons.
     */
    private static int menuIcon(CardActivity activity, int id) {
        return resId(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).getIcon());
    }

    private static void confirm() {
        // Idling after the positive button lets the work queued by the confirmation finish before
        // the test asserts on it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridTapOpensTopicWhoseCardOpensAndPlays() {
        CardActivity activity = openTopic(2);
        assertEquals("Greetings", activity.getActionBar().getTitle());
        ListView cards = list(activity, R.id.list_view);
        // Greetings has 6 rows: the header Meeting at 0 with cards at 1 and 2, then the header
        // Parting at 3 with cards at 4 and 5.
        assertEquals(6, cards.getAdapter().getCount());
        assertEquals("Meeting", text(row(cards, 0), R.id.text_view_transcription).toString());
        assertEquals("Parting", text(row(cards, 3), R.id.text_view_transcription).toString());

        // The first tap on a card expands it (linear_layout_2 becomes visible) and, with
        // play-automatically at its default, plays the card's sound at once.
        cards.performItemClick(null, 1, 1);
        View card = row(cards, 1);
        assertEquals("Hello", text(card, R.id.text_view_phrase).toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear_layout_2).getVisibility());
        assertEquals("həˈləʊ", text(card, R.id.text_view_transcription).toString());
        assertEquals("Hello", text(card, R.id.text_view_translation).toString());
        assertEquals(Arrays.asList("en_greetings_hello"), Screens.played());
    }

    @Test
    public void withoutPlayAutomaticallyASecondTapPlays() {
        CardActivity activity = openTopic(2);
        MyApplication.sPlayAutomatically = false;
        ListView cards = list(activity, R.id.list_view);
        // With play-automatically off, the first tap on row 2 only opens the card, and the second
        // tap plays it.
        cards.performItemClick(null, 2, 2);
        assertTrue(Screens.played().isEmpty());
        cards.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("en_greetings_good_morning"), Screens.played());
    }

    @Test
    public void playAllPlaysEachCardInTurnThenRestoresItsIcon() {
        CardActivity activity = openTopic(2);
        shadowOf(activity).clickMenuItem(R.id.play_all);
        // While play-all runs, its icon is pause.
        assertEquals(R.drawable.pause, menuIcon(activity, R.id.play_all));
        // Four 150 ms steps cover the four cards, rows 1, 2, 4 and 5. The headers are skipped, and
        // the sounds play in row order before the icon returns to play_all.
        for (int i = 0; i < 4; i++)
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("en_greetings_hello", "en_greetings_good_morning",
                "en_greetings_goodbye", "en_greetings_see_you_later"), Screens.played());
        assertEquals(R.drawable.play_all, menuIcon(activity, R.id.play_all));
    }

    @Test
    public void playAllInSearchStopsAfterTheLastMatch() {
        CardActivity activity = openTopic(1);
        SearchView search = activity.findViewById(R.id.search);
        search.setIconified(false);
        // "YOU" leaves 2 matching rows in topic 1. After three steps, one more than the matches,
        // exactly 2 sounds have played and the icon has reset, so play-all does not run past the
        // filtered list.
        search.setQuery("YOU", false);
        shadowOf(activity).clickMenuItem(R.id.play_all);
        for (int i = 0; i < 3; i++)
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(2, Screens.played().size());
        assertEquals(R.drawable.play_all, menuIcon(activity, R.id.play_all));
    }

    @Test
    public void starAddsAndRemovesFavoriteShownInFavoritesList() {
        ListView cards = list(openTopic(2), R.id.list_view);
        // openTopic(2) corresponds to category 1 in getCategories(), and row 4, the first card
        // under Parting, is section 1, card 0, hence Favorite(1, 1, 0).
        star(cards, 4);
        assertEquals(Arrays.asList(new Favorite(1, 1, 0)), MyApplication.getFavorites());
        assertEquals(R.drawable.favorite_on, resId(((ImageView) row(cards, 4)
                .findViewById(R.id.image_view_favorite)).getDrawable()));

        // The Favorites topic shows a header with the count, here "Favorites (1)", followed by the
        // saved cards.
        ListView favorites = list(openTopic(0), R.id.list_view);
        assertEquals("Favorites (1)", text(row(favorites, 0), R.id.text_view_transcription).toString());
        assertEquals("Goodbye", text(row(favorites, 1), R.id.text_view_phrase).toString());

        // cards still belongs to the first activity; starring the row again there clears both the
        // favorites list and the card's flag.
        star(cards, 4);
        assertTrue(MyApplication.getFavorites().isEmpty());
        assertFalse(MyApplication.getCategories().get(1).getSections().get(1).getCards().get(0).getIsFavorite());
    }

    @Test
    public void editFavoritesDeletesReordersAndClears() {
        ListView cards = list(openTopic(2), R.id.list_view);
        // Rows 1, 2 and 4 give Favorite(1, 0, 0), (1, 0, 1) and (1, 1, 0), in the order they were
        // starred. In Favorites, the play_all item toggles edit mode and swaps its icon from edit
        // to done.
        star(cards, 1);
        star(cards, 2);
        star(cards, 4);
        CardActivity activity = openTopic(0);
        assertEquals(R.drawable.ic_edit_large, menuIcon(activity, R.id.play_all));
        shadowOf(activity).clickMenuItem(R.id.play_all);
        assertEquals(R.drawable.ic_done_large, menuIcon(activity, R.id.play_all));
        ListView list = list(activity, R.id.list_view);
        assertEquals("Hello", text(row(list, 0), R.id.text_view).toString());

        // Deleting the first row, Hello, after confirming removes Favorite(1, 0, 0), keeps the
        // other two in order, and clears the card's own flag.
        row(list, 0).findViewById(R.id.relative_layout_delete).performClick();
        confirm();
        assertEquals(Arrays.asList(new Favorite(1, 0, 1), new Favorite(1, 1, 0)), MyApplication.getFavorites());
        assertFalse(MyApplication.getCategories().get(1).getSections().get(0).getCards().get(0).getIsFavorite());

        // Idling lets the list lay out its rows again after the deletion, so getChildAt refers to
        // the current rows.
        ShadowLooper.idleMainLooper();
        View handle = list.getChildAt(1).findViewById(R.id.relative_layout_move);
        // The drag starts with ACTION_DOWN on the second row's move handle. The move and release
        // then go to the list, one pixel below the first row's top, which puts the dragged
        // favorite first and swaps the order to (1, 1, 0), (1, 0, 1).
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        int y = list.getChildAt(0).getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(Arrays.asList(new Favorite(1, 1, 0), new Favorite(1, 0, 1)), MyApplication.getFavorites());

        // The clear-all button is visible in edit mode. Confirming it empties the favorites and
        // closes the screen, since nothing is left to show.
        View clearAll = activity.findViewById(R.id.button);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        confirm();
        assertTrue(MyApplication.getFavorites().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editWithoutFavoritesShowsAlert() {
        CardActivity activity = openTopic(0);
        // In Favorites with nothing saved, the edit item (id play_all) only shows the no-favorites
        // alert.
        shadowOf(activity).clickMenuItem(R.id.play_all);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_title_no_saved_favorites),
                shadowOf(alert).getTitle().toString());
    }

    @Test
    public void searchFiltersTopicHighlightsMatchAndBackLeaves() {
        CardActivity activity = openTopic(1);
        ListView cards = list(activity, R.id.list_view);
        assertEquals(8, cards.getAdapter().getCount());
        SearchView search = activity.findViewById(R.id.search);
        search.setIconified(false);
        search.setQuery("YOU", false);
        // Matching ignores case: "YOU" keeps 2 of the 8 rows.
        assertEquals(2, cards.getAdapter().getCount());
        Spanned phrase = (Spanned) text(row(cards, 0), R.id.text_view_phrase);
        assertEquals("Thank you", phrase.toString());
        BackgroundColorSpan span = phrase.getSpans(0, phrase.length(), BackgroundColorSpan.class)[0];
        // The highlight spans the match inside "Thank you": "you" starts at index 6 and is 3
        // characters long, so it ends at 9.
        assertEquals(6, phrase.getSpanStart(span));
        assertEquals(9, phrase.getSpanEnd(span));

        // Back first empties the query, then leaves the search.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the search still open but the query empty, 6 rows are shown. The second back closes
        // the search and restores all 8 rows.
        assertEquals(6, cards.getAdapter().getCount());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(8, cards.getAdapter().getCount());
        // A back press that only closes the search must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
