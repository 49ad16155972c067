/*
 * Lists the application's favorites for editing, each row showing the phrase of the card its three
 * indexes point to in the category tree. The adapter works on the shared favorites list from
 * MyApplication rather than on ArrayAdapter's own storage, so insert, remove and getCount are
 * overridden to use that list. Deleting asks for confirmation, then clears the card's favorite
 * flag and removes the entry. Pressing a row's move handle calls startDrag, which records and
 * highlights the dragged favorite until stopDrag clears it.
 */
package com.alreno.english.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.util.Utils;

import java.util.ArrayList;

public class EditFavoritesListViewAdapter extends ArrayAdapter<Favorite> {

    private Context mContext;

    private ArrayList<Category> mCategories;
    private ArrayList<Favorite> mFavorites;

    /**
     * Reset to -1 by both startDrag and stopDrag.
     */
    public int position;
    /**
     * True only between startDrag and stopDrag.
     */
    public Boolean sortable;
    public Favorite dragFavorite;

    public EditFavoritesListViewAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        mContext = context;

        mFavorites = MyApplication.getFavorites();
        mCategories = MyApplication.getCategories();

        position = -1;
        sortable = false;
        dragFavorite = null;
    }

    @Override
    public void insert(Favorite object, int index) {
        // Writes go to the shared favorites list, so the change is seen everywhere that list is
        // read.
        mFavorites.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Favorite object) {
        mFavorites.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFavorites.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.edit_favorite_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.relativeLayoutDelete = (RelativeLayout) convertView.findViewById(R.id.relative_layout_delete);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
            viewHolder.relativeLayoutMove = (RelativeLayout) convertView.findViewById(R.id.relative_layout_move);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final Favorite tmpFavorite = mFavorites.get(position);

        // The phrase is looked up through category, section and card index each time the row is
        // bound.
        viewHolder.textView.setText(mCategories.get(tmpFavorite.getCategoryId()).getSections().get(tmpFavorite.getSectionId()).getCards().get(tmpFavorite.getCardId()).getPhrase());
        Utils.adjustFontSize(viewHolder.textView);


        viewHolder.relativeLayoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditFavoritesListViewAdapter.this.mContext)
                    .setTitle(R.string.alert_title_remove_favorite)
                    .setMessage(R.string.alert_message_remove_favorite)
                    .setNegativeButton(R.string.button_no_name, null)
                    .setPositiveButton(R.string.button_yes_name, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The card's flag is cleared before the entry is removed, so category
                            // lists show it as not favorite.
                            mCategories.get(tmpFavorite.getCategoryId()).getSections().get(tmpFavorite.getSectionId()).getCards().get(tmpFavorite.getCardId()).setIsFavorite(false);
                            mFavorites.remove(tmpFavorite);
                            EditFavoritesListViewAdapter.this.notifyDataSetChanged();
                        }
                    })
                .show();
            }
        });

        viewHolder.relativeLayoutMove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag; returning true claims the gesture, so its later
                // events come to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag(tmpFavorite);
                    return true;
                }
                return false;
            }
        });

        // The dragged row is found by equality with dragFavorite and tinted; every other row gets
        // a transparent background, so recycled views drop an old highlight.
        if (dragFavorite != null && dragFavorite.equals(tmpFavorite)) {
            convertView.setBackgroundColor(Color.parseColor("#ff00FFFF"));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    public void startDrag(Favorite favorite) {
        position = -1;
        sortable = true;
        dragFavorite = favorite;
        notifyDataSetChanged();
    }

    public void stopDrag() {
        position = -1;
        sortable = false;
        dragFavorite = null;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView textView;
        RelativeLayout relativeLayoutDelete;
        RelativeLayout relativeLayoutMove;
    }
}
