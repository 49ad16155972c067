/*
 * Tests of the main screen. They check the grid of Favorites plus 24 topics with their icons, and
 * search across every topic. From a search result they check that a tap plays the card, the star
 * toggles it as a favorite, and the topic label opens that topic. The last test checks that
 * favorites and settings are saved when MainActivity is destroyed and are read back when
 * MyApplication.onCreate runs again. Sounds are recorded through Screens.hostSounds, installed
 * before each test.
 */
package com.alreno.english;

import static com.alreno.english.Screens.list;
import static com.alreno.english.Screens.main;
import static com.alreno.english.Screens.next;
import static com.alreno.english.Screens.resId;
import static com.alreno.english.Screens.row;
import static com.alreno.english.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.alreno.english.activity.CardActivity;
import com.alreno.english.activity.MainActivity;
import com.alreno.english.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Screens.hostSounds();
    }

    @Test
    public void startShowsFavoritesThenTheTopicsWithIcons() {
        MainActivity main = main();
        assertEquals("English Phrases", main.getActionBar().getTitle());
        GridView grid = main.findViewById(R.id.grid_view);
        // 24 categories plus Favorites give 25. The last position, 24, is category 23, Transport.
        assertEquals(25, grid.getAdapter().getCount());
        View first = row(grid, 0), second = row(grid, 1), last = row(grid, 24);
        assertEquals("Favorites", text(first, R.id.category_tv).toString());
        assertEquals(R.mipmap.favorites_icon, resId(((ImageView) first.findViewById(R.id.category_iv)).getDrawable()));
        assertEquals("Common Phrases", text(second, R.id.category_tv).toString());
        assertEquals(R.mipmap.common_phrases_icon, resId(((ImageView) second.findViewById(R.id.category_iv)).getDrawable()));
        assertEquals("Transport", text(last, R.id.category_tv).toString());
        assertEquals(R.mipmap.transport_icon, resId(((ImageView) last.findViewById(R.id.category_iv)).getDrawable()));
    }

    @Test
    public void searchAllTopicsPlaysStarsAndOpensTheTopic() {
        MainActivity main = main();
        ListView results = list(main, R.id.list_view_for_search_results);
        SearchView search = main.findViewById(R.id.search);
        search.setIconified(false);
        assertEquals(View.VISIBLE, results.getVisibility());
        // While search is open, the grid is INVISIBLE, keeping its space, and the results list is
        // shown over it.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.grid_view).getVisibility());
        search.setQuery("where is", false);
        // Places has two such phrases, Travel one, in this order.
        assertEquals(3, results.getAdapter().getCount());
        View travel = row(results, 2);
        assertEquals("Travel", text(travel, R.id.category_tv).toString());
        assertEquals(R.mipmap.travel_icon, resId(((ImageView) travel.findViewById(R.id.category_iv)).getDrawable()));
        assertEquals("Where is the gate?", text(travel, R.id.text_view_phrase).toString());
        // Only the type is checked: the phrase is set as a Spanned, not a plain String.
        assertTrue(text(travel, R.id.text_view_phrase) instanceof Spanned);

        // A tap on a result row plays that card's sound, whose resource name joins the topic and
        // the phrase.
        results.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("en_travel_where_is_the_gate"), Screens.played());

        // The star adds Favorite(21, 0, 1) and sets the card's flag. The second tap goes to a
        // freshly built row so that it reads the card's current state, and it removes the favorite
        // again.
        travel.findViewById(R.id.relative_layout_favorite).performClick();
        assertEquals(Arrays.asList(new Favorite(21, 0, 1)), MyApplication.getFavorites());
        // The Favorite's three numbers index category, section and card in getCategories; category
        // 21 is grid position 22.
        assertTrue(MyApplication.getCategories().get(21).getSections().get(0).getCards().get(1).getIsFavorite());
        row(results, 2).findViewById(R.id.relative_layout_favorite).performClick();
        assertTrue(MyApplication.getFavorites().isEmpty());

        travel.findViewById(R.id.category_card_layout).performClick();
        CardActivity topic = next(main, CardActivity.class);
        assertEquals("Travel", topic.getActionBar().getTitle());
    }

    @Test
    public void favoritesAndSettingsSurviveARestart() {
        // openTopic(2) opens grid position 2, category 1. Row 4 of its list maps to section 1,
        // card 0, and is stored as Favorite(1, 1, 0).
        ListView cards = list(Screens.openTopic(2), R.id.list_view);
        row(cards, 4).findViewById(R.id.relative_layout_favorite).performClick();
        MyApplication.sFontSize = "Large";
        MyApplication.sMode = "Touch";
        // The activity is taken all the way to destroy. MyApplication.onCreate then runs again, so
        // the list and static fields checked below are the values read back.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(Arrays.asList(new Favorite(1, 1, 0)), MyApplication.getFavorites());
        assertTrue(MyApplication.getCategories().get(1).getSections().get(1).getCards().get(0).getIsFavorite());
        assertEquals("Large", MyApplication.sFontSize);
        assertEquals("Touch", MyApplication.sMode);
    }
}
