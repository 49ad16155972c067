package com.alreno.english.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Topic names of the after-call card's spinner: Favorites at position 0, then the categories.
 */
public class AfterCallCardSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * topics must already hold Favorites at position 0; each string is one row, shown in the given
     * order.
     */
    public AfterCallCardSpinnerAdapter(Context context, List<String> topics) {
        super(context, android.R.layout.simple_spinner_item, topics);
    }
}
