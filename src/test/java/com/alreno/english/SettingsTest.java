/*
 * Tests of SettingsActivity and CardVisibilityActivity. They check that a language switch reloads
 * content and keeps stars, and that the font-size and topic dialogs take effect. They check the
 * rate and card-visibility links, and that values are saved on destroy. They check the after-call
 * notification toggle and the bounds of the two timeout steppers. openSettings and choose drive
 * the screens as a user does, and both drain the looper after acting.
 */
package com.alreno.english;

import static com.alreno.english.Screens.main;
import static com.alreno.english.Screens.next;
import static com.alreno.english.Screens.openTopic;
import static com.alreno.english.Screens.resId;
import static com.alreno.english.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alreno.english.activity.CardVisibilityActivity;
import com.alreno.english.activity.MainActivity;
import com.alreno.english.activity.SettingsActivity;
import com.alreno.english.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Screens.hostSounds();
    }

    private static SettingsActivity openSettings() {
        MainActivity main = main();
        // Goes through the main screen's settings menu item, so SettingsActivity starts from the
        // intent that MainActivity builds.
        shadowOf(main).clickMenuItem(R.id.settings);
        return next(main, SettingsActivity.class);
    }

    /** Taps a settings row, picks position in its dialog and presses OK. */
    private static void choose(Activity settings, int rowId, int position) {
        // The row opens a dialog, and the pick counts only once OK is pressed. Idling afterwards
        // runs any work that the choice posted.
        settings.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list_view);
        items.performItemClick(null, position, position);
        dialog.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void languageDialogReloadsContentInRussianKeepingStars() {
        ListView cards = Screens.list(openTopic(2), R.id.list_view);
        // Stars a card in English first. After the switch to Russian, the same card still reports
        // itself a favorite and shows the filled star. A tap removes it, leaving no favorites, so
        // favorites carry over the content reload.
        row(cards, 1).findViewById(R.id.relative_layout_favorite).performClick();

        SettingsActivity settings = openSettings();
        // Position 1 of the language dialog selects ru.
        choose(settings, R.id.linear_layout_language, 1);
        assertEquals("ru", MyApplication.sLocalLanguage);
        assertEquals("Приветствия", MyApplication.getCategories().get(1).getName());
        assertEquals("Прощание", MyApplication.getCategories().get(1).getSections().get(1).getName());
        Card hello = MyApplication.getCategories().get(1).getSections().get(0).getCards().get(0);
        assertEquals("Привет", hello.getPhrase());
        assertEquals("хэлоу", hello.getTranscription());
        // The translation keeps the English text, while the phrase and the transcription come from
        // the Russian content.
        assertEquals("Hello", hello.getTranslation());
        assertTrue(hello.getIsFavorite());

        cards = Screens.list(openTopic(2), R.id.list_view);
        assertEquals(R.drawable.favorite_on, resId(((ImageView) row(cards, 1).findViewById(R.id.image_view_favorite)).getDrawable()));
        row(cards, 1).findViewById(R.id.relative_layout_favorite).performClick();
        assertTrue(MyApplication.getFavorites().isEmpty());
    }

    @Test
    public void rowsChangeSettingsThatAreSavedOnClose() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        settings.findViewById(R.id.linear_layout_play_automatically).performClick();
        assertFalse(MyApplication.sPlayAutomatically);
        assertFalse(((CheckBox) settings.findViewById(R.id.check_box_play_auto)).isChecked());

        // Position 2 is Large. The summary text is then 20sp, compared in pixels through
        // applyDimension.
        choose(settings, R.id.linear_layout_font_size, 2);
        assertEquals("Large", MyApplication.sFontSize);
        TextView fontSize = settings.findViewById(R.id.text_view_font_size);
        assertEquals("Large", fontSize.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                settings.getResources().getDisplayMetrics()), fontSize.getTextSize(), 0.01);

        // Set to a nonzero value to show that picking a topic resets the saved after-call card to
        // 0.
        MyApplication.sAfterCallCard = 4;
        // Dialog position 3 sets sSelectedTopic to 3, whose name is Body.
        choose(settings, R.id.linear_layout_select_topic, 3);
        assertEquals(3, MyApplication.sSelectedTopic);
        assertEquals(0, MyApplication.sAfterCallCard);
        assertEquals("Body", ((TextView) settings.findViewById(R.id.text_view_select_topic)).getText().toString());

        // The rate row opens the store page with ACTION_VIEW on a market URI for the app's
        // package.
        settings.findViewById(R.id.text_view_rate_this_app).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.alreno.english", rate.getDataString());

        settings.findViewById(R.id.text_view_card_visibility).performClick();
        assertEquals(CardVisibilityActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The preferences are read only after destroy, and the keys below are the ones the app
        // stores.
        controller.pause().stop().destroy();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(preferences.getBoolean("Play Automatically", true));
        assertEquals("Large", preferences.getString("Font Size", null));
        assertEquals(3, preferences.getInt("Select Topic", 0));
    }

    @Test
    public void afterCallOptionPostsOrCancelsTheNotificationThatOpensSettings() {
        SettingsActivity settings = openSettings();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                settings.getSystemService(Context.NOTIFICATION_SERVICE));
        // With the option on, opening settings leaves ongoing notification 1 posted. The last
        // saved intent of its content intent targets SettingsActivity.
        Notification notification = notifications.getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SettingsActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // Each tap on the row flips the static option, the check box and the notification
        // together.
        settings.findViewById(R.id.linear_layout_after_call_option).performClick();
        assertFalse(MyApplication.sAfterCallOption);
        assertFalse(((CheckBox) settings.findViewById(R.id.check_box_after_call)).isChecked());
        assertNull(notifications.getNotification(1));

        settings.findViewById(R.id.linear_layout_after_call_option).performClick();
        assertTrue(MyApplication.sAfterCallOption);
        assertTrue(notifications.getNotification(1) != null);
    }

    @Test
    public void cardVisibilityModeAndTimeoutsStayWithinBounds() {
        CardVisibilityActivity activity = Robolectric.buildActivity(CardVisibilityActivity.class).setup().get();
        // Fixed is the selected mode by default.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_fixed)).isChecked());
        activity.findViewById(R.id.radio_touch).performClick();
        assertEquals("Touch", MyApplication.sMode);
        activity.findViewById(R.id.radio_auto).performClick();
        assertEquals("Auto", MyApplication.sMode);

        TextView fixed = activity.findViewById(R.id.text_view_fixed);
        assertEquals("6.0", fixed.getText().toString());
        // Fixed counts tenths, and one press up from 0 shows 0.5, so its step is 5. From 60, nine
        // steps would give 105, but the value stops at 100. Then 21 steps down would give -5, but
        // it stops at 0.
        press((ViewGroup) fixed.getParent(), 2, 9);
        assertEquals(100, MyApplication.sFixedTimeout);
        assertEquals("10.0", fixed.getText().toString());
        press((ViewGroup) fixed.getParent(), 0, 21);
        assertEquals(0, MyApplication.sFixedTimeout);
        press((ViewGroup) fixed.getParent(), 2, 1);
        assertEquals("0.5", fixed.getText().toString());

        TextView auto = activity.findViewById(R.id.text_view_auto);
        assertEquals("0.5", auto.getText().toString());
        // Auto starts at 5 tenths and one press from 0 shows 0.1, so its step is 1. Six steps
        // would give 11 but stop at 10, and eleven steps down would give -1 but stop at 0.
        press((ViewGroup) auto.getParent(), 2, 6);
        assertEquals(10, MyApplication.sAutoTimeout);
        press((ViewGroup) auto.getParent(), 0, 11);
        assertEquals(0, MyApplication.sAutoTimeout);
        press((ViewGroup) auto.getParent(), 2, 1);
        assertEquals("0.1", auto.getText().toString());
    }

    /**
     * As the values above show, child 0 lowers and child 2 raises the value in the row that holds
     * the text view.
     */
    private static void press(ViewGroup row, int child, int times) {
        for (int i = 0; i < times; i++)
            row.getChildAt(child).performClick();
    }
}
