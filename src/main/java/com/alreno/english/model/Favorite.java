package com.alreno.english.model;

/**
 * Represents a Favorite item.
 * It contains reference to a favorite card, specifically to category's id,
 * section's id and card's id.
 */
public class Favorite {
    private Integer mCardId;
    private Integer mCategoryId;
    private Integer mSectionId;

    /**
     * The three ids are list indices into categories, their sections and their cards.
     */
    public Favorite(Integer categoryId, Integer sectionId, Integer cardId) {
        mCategoryId = categoryId;
        mSectionId = sectionId;
        mCardId = cardId;
    }

    public Integer getCardId() {
        return mCardId;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public Integer getSectionId() {
        return mSectionId;
    }

    /**
     * Compares this favorite with another object by category, section and card ids
     * @param object Object to compare with.
     * @return returns whether objects are equal or not
     */
    @Override
    public boolean equals(Object object) {
        // Equality needs all three ids to match; the ids must not be null or this throws.
        boolean result = false;
        if (object instanceof  Favorite) {
            Favorite mTmpFavorite = (Favorite) object;
            result =    this.getCardId().equals(mTmpFavorite.getCardId()) &&
                        this.getCategoryId().equals(mTmpFavorite.getCategoryId()) &&
                        this.getSectionId().equals(mTmpFavorite.getSectionId());
        }
        return result;
    }
}
