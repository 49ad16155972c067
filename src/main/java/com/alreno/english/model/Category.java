/*
 * Groups an ordered list of named sections under a category name and a thumbnail id, which is 0
 * when the one-argument constructor is used.
 */
package com.alreno.english.model;

import java.util.ArrayList;

/**
 * This class represents a category that contains it's name, thumbnail id and
 * collection of {@link Section} objects.
 */
public class Category {
    private Integer mThumbId;
    private String mName;
    private ArrayList<Section> mSections;

    public Category(String name) {
        mName = name;
        mSections = new ArrayList<>();
        mThumbId = 0;
    }

    public Category(String name, Integer thumbId) {
        mName = name;
        mThumbId = thumbId;
        mSections = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the list field itself, so changes made through it change the category; CardFragment
     * indexes into it with favorite section ids.
     */
    public ArrayList<Section> getSections() {
        return mSections;
    }

    public Integer getThumbId() {
        return mThumbId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void addSection(Section section) {
        mSections.add(section);
    }
}
