/*
 * Supplies the topic rows for a list or grid. The count is the categories plus one. Position 0
 * draws the Favorites icon and title from resources, and every later position p draws category p -
 * 1. Rows are read from MyApplication.getCategories() on every call, so when that list is
 * reloaded, the next redraw shows the new content without a new adapter.
 */
package com.alreno.english.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.model.Category;
import com.alreno.english.util.Utils;

/**
 * Topics list: Favorites at position 0, then category i at position i + 1.
 */
public class CategoriesGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CategoriesGridViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra 1 is the Favorites row, so 24 categories give a count of 25.
        return MyApplication.getCategories().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Favorites has no Category object, so position 0 yields null and callers must check
        // before using the item.
        return position == 0 ? null : MyApplication.getCategories().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given, which is safe only because both branches below set
        // the image and the text.
        if (convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.category_item, parent, false);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.category_iv);
        TextView textView = (TextView) convertView.findViewById(R.id.category_tv);
        if (position == 0) {
            imageView.setImageResource(R.mipmap.favorites_icon);
            textView.setText(mContext.getString(R.string.title_favorites));
        } else {
            // Example: position 1 shows category 0, and position 24 shows category 23.
            Category category = MyApplication.getCategories().get(position - 1);
            imageView.setImageResource(category.getThumbId());
            textView.setText(category.getName());
        }
        // Runs on every bind, recycled rows included, because the text has just been replaced.
        Utils.adjustFontSize(textView);
        return convertView;
    }
}
