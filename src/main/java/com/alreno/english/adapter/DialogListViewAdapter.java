/*
 * Backs the choice list of a settings dialog. The names set the row count and the text, and an
 * optional parallel list of icon ids fills the image. The public index clicked picks the one row
 * drawn with a highlight color. It is read on each getView, so a caller that changes it sees the
 * result only when rows are drawn again.
 */
package com.alreno.english.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.english.R;

import java.util.ArrayList;

/**
 * Rows of the settings dialogs: a name with its icon, if any. The row at clicked is marked.
 */
public class DialogListViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mNames;
    private ArrayList<Integer> mIconIds;

    /**
     * Index of the highlighted row. A value outside 0 to count - 1 highlights nothing.
     */
    public int clicked;

    /**
     * @param iconIds icon of each name, in step with names, or null for rows without icons
     */
    public DialogListViewAdapter(Context context, int clicked, ArrayList<String> names, ArrayList<Integer> iconIds) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clicked = clicked;
        mNames = names;
        mIconIds = iconIds;
    }

    @Override
    public int getCount() {
        // Only mNames sets the count, so a non-null mIconIds must hold at least as many entries or
        // getView throws IndexOutOfBoundsException.
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.dialog_item, parent, false);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setText(mNames.get(position));
        // GONE rather than INVISIBLE, so in rows without icons the image takes no layout space.
        if (mIconIds != null) {
            imageView.setImageResource(mIconIds.get(position));
            imageView.setVisibility(View.VISIBLE);
        } else
            imageView.setVisibility(View.GONE);

        // Both branches set the background, so a recycled row that was once highlighted loses the
        // color when it is reused for another position.
        if (position == clicked)
            convertView.setBackgroundColor(Color.parseColor("#ff00FFFF"));
        else
            convertView.setBackgroundColor(Color.TRANSPARENT);
        return convertView;
    }
}
