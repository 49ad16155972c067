/*
 * Holds one card's phrase, transcription, translation and favorite flag, and looks up its sound
 * resource once, in the constructor, from the target language, the category name and the
 * translation.
 */
package com.alreno.english.model;

import android.content.Context;
import android.content.res.Resources;

import com.alreno.english.MyApplication;

/**
 * Class that represents a sound card, which can contain phrase, it's translation and transcription.
 * sound_id depends on target language and card's category. If no sound found, it is set to 0
 */
public class Card {
    /**
     * Must be set through setContext before any card is built; until then every card keeps sound
     * id 0.
     */
    private static Context mContext;
    private Boolean mIsFavorite;
    private String mPhrase;
    private String mTranscription;
    private String mTranslation;
    private Integer mSoundId;

    public Card(String phrase, String transcription,
                String translation, String categoryEng) {
        mPhrase = phrase;
        mTranscription = transcription;
        mTranslation = translation;
        mIsFavorite = false;
        mSoundId = 0;

        if (mContext != null) {
            Resources mResources = mContext.getResources();
            // The resource name is the target language, the category and the translation, joined
            // by underscores; for example, the category "Food & Drink" becomes "fooddrink" and the
            // translation "Good morning" becomes "good_morning". getIdentifier returns 0 when no
            // raw resource has that name, so 0 means no sound either way.
            mSoundId = mResources.getIdentifier(MyApplication.sTargetLanguage + "_" +
                            categoryEng.toLowerCase().replace(" & ", "").replace(" ", "_") +
                            "_" +
                            translation.toLowerCase().replace(" …", "").replace("-", "_").replace(" ", "_").replace("é", "e").replaceAll("[^A-Za-z0-9_]", ""),
                    "raw",
                    mContext.getPackageName());
        }
    }

    public Boolean getIsFavorite() { return mIsFavorite; }

    public String getPhrase() {
        return mPhrase;
    }

    public String getTranscription() {
        return mTranscription;
    }

    public Integer getSoundId() {
        return mSoundId;
    }

    public String getTranslation() {
        return mTranslation;
    }

    public void setIsFavorite(Boolean isFavorite) { mIsFavorite = isFavorite; }

    public static void setContext(Context context) { mContext = context;}
}
