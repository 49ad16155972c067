/*
 * Settings screen that shows and edits app-wide settings held in static fields on MyApplication,
 * then saves them all to the default SharedPreferences when the activity is destroyed. onCreate
 * builds parallel lists of labels, icons and stored values, fills each settings row from the
 * current static values, and attaches click handlers. Language, font size and topic open the same
 * custom list dialog; a row tap only moves the highlight, and OK writes the choice back to
 * MyApplication. The two checkboxes flip their static flag directly. A language change reloads
 * data and recreates the screen, and that recreation passes through onDestroy, which saves the
 * settings.
 */
package com.alreno.english.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.adapter.DialogListViewAdapter;
import com.alreno.english.model.Category;
import com.alreno.english.util.Utils;

import java.util.ArrayList;

public class SettingsActivity extends AdBannerActivity {

    /**
     * Set to this activity in onCreate and used inside the anonymous listeners as the Context for
     * dialogs, resource lookups and system services.
     */
    private Context mContext;

    /**
     * Stored font-size values. Their order must match fontSizeLocalLang so one index picks both
     * the stored string and its localized label.
     */
    private final String[] mFontSizes = {"Small", "Normal", "Large", "Extra Large"};

    /**
     * Language codes stored in MyApplication.sLocalLanguage and also used as drawable names for
     * the flag icons. Their order must match languagesLocalLang.
     */
    private final String[] mLanguages = {"en", "ru", "es", "fr", "ko", "jp", "ch", "de", "it"};

    private Boolean isIabHelperConnected = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity, so leaving this way also runs onDestroy
        // and saves the settings.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.setActivityOrientation(this);
        setContentView(R.layout.activity_settings);
         /*
        Toolbar with back button
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_settings);
         /*
        get context
         */
        mContext = this;

        final ArrayList<Category> categories = MyApplication.getCategories();

        // Localized labels in the same order as mFontSizes, so index 2 shows the "Large" label and
        // stores "Large".
        ArrayList<String> fontSizeLocalLang = new ArrayList<>();
        fontSizeLocalLang.add(getString(R.string.font_size_small));
        fontSizeLocalLang.add(getString(R.string.font_size_normal));
        fontSizeLocalLang.add(getString(R.string.font_size_large));
        fontSizeLocalLang.add(getString(R.string.font_size_extra_large));

        // Localized language names, index-aligned with mLanguages and languageResIds.
        final ArrayList<String> languagesLocalLang = new ArrayList<>();
        languagesLocalLang.add(getString(R.string.language_english));
        languagesLocalLang.add(getString(R.string.language_russian));
        languagesLocalLang.add(getString(R.string.language_spanish));
        languagesLocalLang.add(getString(R.string.language_french));
        languagesLocalLang.add(getString(R.string.language_korean));
        languagesLocalLang.add(getString(R.string.language_japanese));
        languagesLocalLang.add(getString(R.string.language_chinese));
        languagesLocalLang.add(getString(R.string.language_german));
        languagesLocalLang.add(getString(R.string.language_italian));

        final ArrayList<Integer> languageResIds = new ArrayList<>();
        // Resolves each code to a drawable ID by name; getIdentifier returns 0 when no drawable
        // has that name.
        for (String lang: mLanguages) {
            languageResIds.add(mContext.getResources().getIdentifier(lang, "drawable", mContext.getPackageName()));
        }

        // Favorites is fixed at index 0, so category i sits at index i+1. sSelectedTopic indexes
        // this combined list: picking the first category stores 1.
        final ArrayList<String> topicsNames = new ArrayList<>();
        topicsNames.add(getString(R.string.title_favorites));

        final ArrayList<Integer> topicsResIds = new ArrayList<>();
        topicsResIds.add(R.mipmap.favorites_icon);

        for (int i = 0; i < categories.size(); i++) {
            topicsNames.add(categories.get(i).getName());
            topicsResIds.add(categories.get(i).getThumbId());
        }
         /*
        LOCAL LANGUAGE
         */
        final LinearLayout linearLayoutLanguage = findViewById(R.id.linear_layout_language);

        final TextView textViewLanguage = findViewById(R.id.text_view_chosen_language);
        // getCurrentLocalLanguage falls back to 0, so an unrecognized code shows the first label.
        textViewLanguage.setText(languagesLocalLang.get(getCurrentLocalLanguage()));

        final ImageView imageViewFlag = findViewById(R.id.image_view_flag);
        // The flag is looked up from the code string itself, not through the index, so it matches
        // the stored value even when the label fell back.
        imageViewFlag.setImageResource(mContext.getResources().getIdentifier(MyApplication.sLocalLanguage, "drawable", mContext.getPackageName()));

        linearLayoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_custom);
                dialog.setTitle(getString(R.string.settings_language));

                ListView listView = dialog.findViewById(R.id.list_view);

                // The adapter starts with the current language highlighted; its public clicked
                // field then tracks the user's pending choice.
                final DialogListViewAdapter dialogListViewAdapter = new DialogListViewAdapter(
                        mContext,
                        getCurrentLocalLanguage(),
                        languagesLocalLang,
                        languageResIds
                );

                listView.setAdapter(dialogListViewAdapter);

                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        // A tap only records and redraws the selection; nothing is applied until
                        // OK is pressed.
                        dialogListViewAdapter.clicked = position;
                        dialogListViewAdapter.notifyDataSetChanged();
                    }
                });

                Button buttonCancel = dialog.findViewById(R.id.button_cancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button buttonOk = dialog.findViewById(R.id.button_ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Work is done only on an actual change. The app data is reloaded for the
                        // new local/target pair, then recreate() rebuilds every label in the new
                        // language. Recreating also runs onDestroy, which saves the new code.
                        if (!MyApplication.sLocalLanguage.equals(mLanguages[dialogListViewAdapter.clicked])) {
                            MyApplication.sLocalLanguage = mLanguages[dialogListViewAdapter.clicked];
                            textViewLanguage.setText(languagesLocalLang.get(dialogListViewAdapter.clicked));
                            imageViewFlag.setImageResource(mContext.getResources().getIdentifier(MyApplication.sLocalLanguage, "drawable", mContext.getPackageName()));
                            MyApplication.readData(MyApplication.sLocalLanguage, MyApplication.sTargetLanguage, mContext);
                            recreate();
                        }
                        // The dialog closes whether or not the language changed.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
         /*
        PLAY AUTOMATICALLY
         */
        final CheckBox playAutomatically = findViewById(R.id.check_box_play_auto);
        playAutomatically.setChecked(MyApplication.sPlayAutomatically);

        LinearLayout linearLayoutPlayAutomatically = findViewById(R.id.linear_layout_play_automatically);
        linearLayoutPlayAutomatically.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the static flag first, and the checkbox is then synced to
                // it, so the checkbox only mirrors the setting.
                MyApplication.sPlayAutomatically = !MyApplication.sPlayAutomatically;
                playAutomatically.setChecked(MyApplication.sPlayAutomatically);
            }
        });
         /*
        FONT SIZE
         */
        LinearLayout fontSize = findViewById(R.id.linear_layout_font_size);

        TextView textViewFontSize = findViewById(R.id.text_view_font_size);
        textViewFontSize.setText(fontSizeLocalLang.get(getCurrentFontSize()));
        // Applies the chosen size to the sample text so the row previews it.
        Utils.adjustFontSize(textViewFontSize);

        fontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_custom);
                dialog.setTitle(getString(R.string.settings_font_size));

                ListView listView = dialog.findViewById(R.id.list_view);

                final DialogListViewAdapter dialogListViewAdapter = new DialogListViewAdapter(
                        mContext,
                        getCurrentFontSize(),
                        fontSizeLocalLang,
                        null
                );

                listView.setAdapter(dialogListViewAdapter);

                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        dialogListViewAdapter.clicked = position;
                        dialogListViewAdapter.notifyDataSetChanged();
                    }
                });

                Button buttonCancel = dialog.findViewById(R.id.button_cancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button buttonOk = dialog.findViewById(R.id.button_ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applied on every OK, even if unchanged. Only this row's text is
                        // re-adjusted here, because the screen is not recreated.
                        MyApplication.sFontSize = mFontSizes[dialogListViewAdapter.clicked];
                        textViewFontSize.setText(fontSizeLocalLang.get(dialogListViewAdapter.clicked));
                        Utils.adjustFontSize(textViewFontSize);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
         /*
        RATE THIS APP
         */
        TextView textViewRateThisApp = findViewById(R.id.text_view_rate_this_app);
        textViewRateThisApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's market: scheme first. If no activity handles it,
                    // ActivityNotFoundException is thrown and the web store URL is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
         /*
        ENABLE AFTER CALL OPTION
         */

        LinearLayout linearLayoutAfterCallOption = findViewById(R.id.linear_layout_after_call_option);
        final CheckBox afterCallOption = findViewById(R.id.check_box_after_call);
        afterCallOption.setChecked(MyApplication.sAfterCallOption);
        linearLayoutAfterCallOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.sAfterCallOption = !MyApplication.sAfterCallOption;
                afterCallOption.setChecked(MyApplication.sAfterCallOption);
                // Turning the option on posts the notification through Utils.setNotification.
                // Turning it off cancels the notification with ID 1.
                if (MyApplication.sAfterCallOption) {
                    Utils.setNotification(mContext);
                } else {
                    NotificationManager notificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                }
            }
        });
         /*
        SELECT TOPIC
         */
        LinearLayout selectTopic = findViewById(R.id.linear_layout_select_topic);

        final TextView textViewSelectTopic = findViewById(R.id.text_view_select_topic);
        // sSelectedTopic is used directly as an index into the Favorites-plus-categories list, so
        // it must lie between 0 and categories.size().
        textViewSelectTopic.setText(topicsNames.get(MyApplication.sSelectedTopic));

        final ImageView imageViewTopic = findViewById(R.id.image_view_topic);
        imageViewTopic.setImageResource(topicsResIds.get(MyApplication.sSelectedTopic));

        selectTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_custom);
                dialog.setTitle(getString(R.string.settings_select_topic));

                ListView listView = dialog.findViewById(R.id.list_view);

                // Starts with the stored topic highlighted and shows each topic's thumbnail beside
                // its name.
                final DialogListViewAdapter dialogListViewAdapter = new DialogListViewAdapter(
                        mContext,
                        MyApplication.sSelectedTopic,
                        topicsNames,
                        topicsResIds
                );

                listView.setAdapter(dialogListViewAdapter);

                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        dialogListViewAdapter.clicked = position;
                        dialogListViewAdapter.notifyDataSetChanged();
                    }
                });

                Button buttonCancel = dialog.findViewById(R.id.button_cancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button buttonOk = dialog.findViewById(R.id.button_ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index goes straight into the static field; the label and icon are
                        // then refreshed from the same parallel lists.
                        MyApplication.sSelectedTopic = dialogListViewAdapter.clicked;
                        textViewSelectTopic.setText(topicsNames.get(MyApplication.sSelectedTopic));
                        imageViewTopic.setImageResource(topicsResIds.get(MyApplication.sSelectedTopic));
                        // Resets sAfterCallCard to 0 on every OK, even when the same topic is
                        // kept. Both values are persisted together in onDestroy.
                        MyApplication.sAfterCallCard = 0;
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
         /*
        CARD VISIBILITY
         */
        TextView textViewCardVisibility = findViewById(R.id.text_view_card_visibility);
        textViewCardVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card visibility is edited on a separate screen rather than in a dialog.
                Intent intent = new Intent(mContext, CardVisibilityActivity.class);
                startActivity(intent);
            }
        });
        MyApplication.setIsPromoValue();

    }

    /**
     * Linear search mapping the stored font-size string back to its index for the label and the
     * dialog's initial highlight. For example, "Large" gives 2, and any unmatched value gives 0
     * ("Small").
     */
    public int getCurrentFontSize() {
        for (int i = 0; i < mFontSizes.length; i++) {
            if (MyApplication.sFontSize.equals(mFontSizes[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup for the language code: "ko" gives 4, and an unmatched code gives 0, the English
     * entry.
     */
    public int getCurrentLocalLanguage() {
        for (int i = 0; i < mLanguages.length; i++) {
            if (MyApplication.sLocalLanguage.equals(mLanguages[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every static setting is written here, including Mode and both timeouts, which this
        // screen does not edit. That way values changed elsewhere while it was open are saved too.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // These key strings are the persisted names. Renaming one stores the value under a new
        // key, and the value under the old key is left as it was.
        editor.putString("Local Language", MyApplication.sLocalLanguage);
        editor.putString("Font Size", MyApplication.sFontSize);
        editor.putBoolean("Play Automatically", MyApplication.sPlayAutomatically);
        editor.putBoolean("After Call Option", MyApplication.sAfterCallOption);
        editor.putInt("Select Topic", MyApplication.sSelectedTopic);
        editor.putInt("After Call Card", MyApplication.sAfterCallCard);
        editor.putString("Mode", MyApplication.sMode);
        editor.putInt("Fixed Timeout", MyApplication.sFixedTimeout);
        editor.putInt("Auto Timeout", MyApplication.sAutoTimeout);

        // apply() commits to memory at once and writes to disk in the background, so onDestroy
        // does not wait on file I/O.
        editor.apply();
    }
}
