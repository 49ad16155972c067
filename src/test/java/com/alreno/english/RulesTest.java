/*
 * Checks the content that MyApplication.getCategories() holds: the category count, the sound
 * resource names at chosen index paths, every field of one card, and that every card has a sound.
 * A second test checks that in a filtered topic list, the star still reaches the card's own
 * section and card indices.
 */
package com.alreno.english;

import static com.alreno.english.Screens.list;
import static com.alreno.english.Screens.openTopic;
import static com.alreno.english.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;
import android.widget.ListView;
import android.widget.SearchView;

import com.alreno.english.activity.CardActivity;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.model.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules the jobs rest on: how readData joins the content, and how a list position finds its
 * card.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Indexes category, then section, then card, and returns the entry name of that card's sound
     * resource.
     */
    private static String sound(int category, int section, int card) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return resources.getResourceEntryName(MyApplication.getCategories().get(category)
                .getSections().get(section).getCards().get(card).getSoundId());
    }

    @Test
    public void readDataJoinsSectionsAndNamesEverySound() {
        assertEquals(24, MyApplication.getCategories().size());
        // Each sample pairs an index path with the sound name it must resolve to, so a shift in
        // how sections or categories are joined shows up as a wrong name.
        assertEquals("en_fooddrink_water", sound(7, 0, 0));
        assertEquals("en_fruitsvegetables_banana", sound(15, 0, 1));
        assertEquals("en_common_phrases_how_are_you", sound(0, 1, 0));
        assertEquals("en_dating_lets_have_dinner", sound(5, 0, 1));
        assertEquals("en_eating_the_bill_please", sound(6, 0, 1));

        Card three = MyApplication.getCategories().get(11).getSections().get(0).getCards().get(2);
        assertEquals("Three", three.getPhrase());
        assertEquals("θriː", three.getTranscription());
        // In this content, the translation holds the same text as the phrase.
        assertEquals("Three", three.getTranslation());
        for (Category category : MyApplication.getCategories())
            for (Section section : category.getSections())
                for (Card card : section.getCards())
                    assertNotEquals(card.getPhrase(), 0, (int) card.getSoundId());
    }

    @Test
    public void starInTopicSearchFindsTheCardInItsSection() {
        CardActivity activity = openTopic(2);
        SearchView search = activity.findViewById(R.id.search);
        search.setIconified(false);
        search.setQuery("good", false);
        ListView cards = list(activity, R.id.list_view);
        // Filtering on good leaves two rows. Row 1 is still stored as section 1, card 0, so a
        // filtered position is mapped back to the card and not taken as a full-list index.
        assertEquals(2, cards.getAdapter().getCount());
        row(cards, 1).findViewById(R.id.relative_layout_favorite).performClick();
        assertEquals(Arrays.asList(new Favorite(1, 1, 0)), MyApplication.getFavorites());
    }
}
