/*
 * Loads user settings and the full phrase-book content into static fields at process start, so
 * every screen reads the same shared state. onCreate restores preferences and favorites, then
 * calls readData. readData builds categories, sections and cards by switching the resource locale
 * between the user's language and the target language, and merges three sources by index. A
 * lifecycle callback then fixes the orientation of each new activity and, when enabled, sets the
 * notification.
 */
package com.alreno.english;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.model.Section;
import com.alreno.english.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyApplication extends Application {

    public static Boolean isPromoVersion = false;
    public static int availableTopics = 8;

    public static String sLocalLanguage, sTargetLanguage, sFontSize, sMode;
    public static Boolean sPlayAutomatically, sIsTablet, sAfterCallOption, sPurchased, sInterstitialShow;
    private static ArrayList<Category> sCategories;
    public static ArrayList<Favorite> sFavorites;
    public static int sSelectedTopic, sAfterCallCard, sFixedTimeout, sAutoTimeout, sInterstitialCard;

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        Batch.setConfig(new Config(Constants.batch_api_key));

        sIsTablet = Utils.isTablet(getApplicationContext());
        sTargetLanguage = Constants.target_language;

        // Loading Preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // Favorites are stored as one JSON string. With no saved value, fromJson receives null and
        // returns null, so the list falls back to empty below.
        String json = sharedPrefs.getString("Favorites", null);
        Type type = new TypeToken<ArrayList<Favorite>>() {
        }.getType();
        sFavorites = gson.fromJson(json, type);
        if (sFavorites == null)
            sFavorites = new ArrayList<>();

        // Defaults to the device language. Any code outside the supported list, for example "pt",
        // is replaced by "en".
        sLocalLanguage = sharedPrefs.getString("Local Language", Locale.getDefault().getLanguage());
        String[] languages = {"en", "ru", "es", "fr", "ko", "jp", "ch", "de", "it"};
        if (!Arrays.asList(languages).contains(sLocalLanguage))
            sLocalLanguage = "en";
        sFontSize = sharedPrefs.getString("Font Size", "Normal");

        sPlayAutomatically = sharedPrefs.getBoolean("Play Automatically", true);
        sAfterCallOption = sharedPrefs.getBoolean("After Call Option", true);

        sSelectedTopic = sharedPrefs.getInt("Select Topic", 1);
        sAfterCallCard = sharedPrefs.getInt("After Call Card", 0);
        sMode = sharedPrefs.getString("Mode", "Fixed");
        sFixedTimeout = sharedPrefs.getInt("Fixed Timeout", 60);
        sAutoTimeout = sharedPrefs.getInt("Auto Timeout", 5);
        sInterstitialCard = sharedPrefs.getInt("Interstitial Card", 0);

        // Purchase and interstitial flags always start false on launch rather than being read from
        // preferences.
        sPurchased = false;
        sInterstitialShow = false;

        mContext = this;

        // Reading content
        readData(sLocalLanguage, sTargetLanguage, this);

        // Runs for each activity as it is created: tablets are locked to landscape and other
        // devices to portrait, and the notification is set whenever the after-call option is on.
        // The other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (sIsTablet) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (sAfterCallOption) Utils.setNotification(mContext);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Builds sCategories in four passes. First come category and section names in the local
     * language, then transcriptions parsed from one XML resource, then translations read under the
     * target locale. Last, one Card is made per local-language phrase, joined to its transcription
     * and translation by the same category, section and phrase index. A missing transcription or
     * translation becomes an empty string instead of failing.
     */
    public static void readData(String mLocalLanguage, String mTargetLanguage, Context mContext) {
        sCategories = new ArrayList<>();
        String[] mArray;
        Resources resources;
        String mName;

        // Reading transcription from local XML

        setLocale(mLocalLanguage, mContext);
        resources = mContext.getResources();

        // Getting Categories
        Card.setContext(mContext);
        Integer[] thumbIds = Constants.getThumbIds();
        mArray = resources.getStringArray(R.array.categories);
        for (int i = 0; i < mArray.length; i++) {
            mName = mArray[i];
            if (thumbIds.length > i) sCategories.add(new Category(mName, thumbIds[i]));
            else sCategories.add(new Category(mName));
        }

        // Getting all Sections
        Integer resId;
        for (int i = 0; i < sCategories.size(); i++) {
            // Section names for category i come from the array named category_i. A category with
            // no such array keeps zero sections and so gets no cards.
            resId = resources.getIdentifier("category_" + i, "array", mContext.getPackageName());
            if (resId != 0) {
                mArray = resources.getStringArray(resId);
                for (String mStr : mArray) {
                    sCategories.get(i).addSection(new Section(mStr));
                }
            }
        }

        // Keyed by category index, then section index, mapping to the ordered transcription lines
        // of that section.
        HashMap<Integer, HashMap<Integer, ArrayList<String>>> transcriptions = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();

        // Getting data from XML's
        XmlResourceParser xmlResParser = resources.getXml(R.xml.transcriptions);
        try {
            int mEventType = xmlResParser.getEventType();
            String mTmpProperty;
            int mCategoryId = -1;
            int mSectionId = -1;

            ArrayList<String> mTmpItems = new ArrayList<>();

            while (mEventType != XmlPullParser.END_DOCUMENT) {
                if (mEventType == XmlPullParser.START_TAG) {
                    if (xmlResParser.getName().equals("string-array")) {
                        mTmpItems = new ArrayList<>();
                        // Takes the first attribute as the array name. For example,
                        // category_3_section_2 becomes "3 2" after the replacements, giving
                        // category 3 and section 2.
                        mTmpProperty = xmlResParser.getAttributeValue(0);
                        if (mTmpProperty != null) {
                            mTmpProperty = mTmpProperty.replace("category_", "").replace("_section_", " ");
                            String[] mTmp = mTmpProperty.split(" ");
                            if (mTmp.length > 1) {
                                mCategoryId = Integer.parseInt(mTmp[0]);
                                mSectionId = Integer.parseInt(mTmp[1]);
                            }
                        }
                    } else if (xmlResParser.getName().equals("item") && xmlResParser.next() == XmlPullParser.TEXT) {
                        mTmpItems.add(xmlResParser.getText());
                    }
                }
                // On closing a string-array, its collected items are stored under the last parsed
                // ids. The ids stay at -1 until a name has parsed, so arrays before that point are
                // not stored.
                if (mEventType == XmlPullParser.END_TAG && xmlResParser.getName().equals("string-array") && mCategoryId > -1 && mSectionId > -1) {
                    if (!transcriptions.containsKey(mCategoryId))
                        transcriptions.put(mCategoryId, new HashMap<Integer, ArrayList<String>>());
                    transcriptions.get(mCategoryId).put(mSectionId, mTmpItems);
                }
                mEventType = xmlResParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        xmlResParser.close();

        // Reading translation from local XML

        setLocale(mTargetLanguage, mContext);
        resources = mContext.getResources();

        // Adding Translations
        ArrayList<ArrayList<String[]>> translations = new ArrayList<ArrayList<String[]>>();
        ArrayList<Section> tmpSections;
        for (int i = 0; i < sCategories.size(); i++) {
            tmpSections = sCategories.get(i).getSections();
            translations.add(new ArrayList<String[]>());
            for (int j = 0; j < tmpSections.size(); j++) {
                resId = resources.getIdentifier("category_" + i + "_section_" + j, "array", mContext.getPackageName());
                if (resId != 0) {
                    try {
                        translations.get(i).add(resources.getStringArray(resId));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } else translations.get(i).add(new String[0]);
            }
        }

        // Reading Phrases from local XML

        String[] categoryNames = resources.getStringArray(R.array.categories);
        setLocale(mLocalLanguage, mContext);
        resources = mContext.getResources();
        String mTranscription, mTranslation;
        String[] mPhrases = new String[0];
        for (int i = 0; i < sCategories.size(); i++) {
            tmpSections = sCategories.get(i).getSections();
            for (int j = 0; j < tmpSections.size(); j++) {
                resId = resources.getIdentifier("category_" + i + "_section_" + j, "array", mContext.getPackageName());
                mPhrases = resId != 0 ? resources.getStringArray(resId) : new String[0];
                for (int k = 0; k < mPhrases.length; k++) {
                    mTranscription = "";
                    mTranslation = "";
                    // Each lookup checks bounds level by level. A section with fewer transcription
                    // or translation lines than phrases therefore leaves the extra cards with
                    // empty strings.
                    if (transcriptions.containsKey(i))
                        if (transcriptions.get(i).containsKey(j))
                            if (transcriptions.get(i).get(j).size() > k) {
                                mTranscription = transcriptions.get(i).get(j).get(k);
                            }
                    if (translations.size() > i)
                        if (translations.get(i).size() > j)
                            if (translations.get(i).get(j).length > k) {
                                mTranslation = translations.get(i).get(j)[k];
                            } else mTranslation = "";
                    sCategories.get(i).getSections().get(j).addCard(new Card(mPhrases[k], mTranscription, mTranslation, categoryNames[i]));
                }
            }
        }

        // Each stored favorite's category, section and card indices are used directly, so they
        // must match the content just built.
        for (int i = 0; i < sFavorites.size(); i++) {
            Favorite tmpFavorite = sFavorites.get(i);
            sCategories.get(tmpFavorite.getCategoryId()).getSections().get(tmpFavorite.getSectionId()).getCards().get(tmpFavorite.getCardId()).setIsFavorite(true);
        }
    }

    /**
     * Enables promo mode when a per-language key folder exists under .langSettings on external
     * storage; here the path is .langSettings/English/key/.
     */
    public static void setIsPromoValue(){
        String storage_path = Environment.getExternalStorageDirectory().getPath();
        File mAppSettings = new File(storage_path + "/.langSettings/"+Constants.batch_lang_name+"/key/");   // dir to contain key-promo file
        if (mAppSettings.exists())
            isPromoVersion = true;

    }

    /**
     * Uses the same folder check as setIsPromoValue. Without the folder, promo mode is also
     * enabled when the current day of month is 21, 22 or 23.
     */
    void checkPromoVersion() {
        String storage_path = Environment.getExternalStorageDirectory().getPath();
        File mAppSettings = new File(storage_path + "/.langSettings/"+Constants.batch_lang_name+"//key/");
        if (!mAppSettings.exists()) {
            int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (date == 21 || date == 22 || date == 23)
                isPromoVersion = true;
        } else
            isPromoVersion = true;
    }

    /**
     * Sets both the JVM default locale and the resource configuration, which readData relies on to
     * switch string array languages between passes.
     */
    private static void setLocale(String lang, Context context) {
        Locale mLocale = new Locale(lang);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static ArrayList<Category> getCategories() {
        return sCategories;
    }

    public static Boolean getIsTablet() {
        return sIsTablet;
    }

    public static ArrayList<Favorite> getFavorites() {
        return sFavorites;
    }
}
