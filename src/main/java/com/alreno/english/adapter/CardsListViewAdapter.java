/*
 * Builds one flat list of cards for a list view, with each section header stored as a placeholder
 * Card whose transcription is "SECTION". For a real category, each section adds a header and then
 * its cards. For category id -1, one header showing the favorites count is followed by the
 * favorite cards, looked up in the application's category tree. set_new_search_string sorts list
 * indexes into hidden and opened lists; while is_search_mode is true, the count, item and view
 * methods map each visible position through opened_elements. A card's sound plays through one
 * MediaPlayer guarded by a lock, and playAll moves on through clicked whenever a clip ends or has
 * no sound.
 */
package com.alreno.english.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.model.Section;
import com.alreno.english.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CardsListViewAdapter extends BaseAdapter {
    private final static int TYPE_CARD = 0;
    private final static int TYPE_SECTION = 1;

    /**
     * Two view types, so the type values must stay 0 and 1: getItemViewType has to return values
     * from 0 to getViewTypeCount()-1.
     */
    private final static int TYPE_COUNT = TYPE_SECTION + 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private int mCategoryId;
    private ArrayList<Card> mCards;
    /**
     * Indexes in mCards where the headers sit, in ascending order; sections holding 3 and 2 cards
     * give [0, 4].
     */
    private ArrayList<Integer> mSectionPositions;

    /**
     * Visible position of the expanded, highlighted row, or -1 for none; playAll also uses it as
     * the cursor it advances.
     */
    public int clicked;
    public Boolean playAll;
    /**
     * Visible position whose play icon is drawn yellow, or -1 while nothing plays.
     */
    private int mPlaying;
    private MediaPlayer mMediaPlayer;



    /**
     * Filled by set_new_search_string; opened_elements is ascending, so visible search position n
     * shows mCards index opened_elements.get(n).
     */
    private ArrayList<Integer> hidden_elements;
    private ArrayList<Integer> opened_elements;
    private String search_text;
    /**
     * Section index paired with the card's index inside that section, the same two indexes a
     * Favorite is built from.
     */
    private class vector_id {
        int section_id;
        int card_in_section_id;
        public vector_id(int s_id, int c_id) {
            section_id = s_id;
            card_in_section_id = c_id;
        }
    };
    /**
     * Built by walking the category's sections in the order mCards was built, with the same match
     * test, so its n-th entry belongs to the n-th opened element. It stays empty for the favorites
     * list.
     */
    private ArrayList<vector_id> opened_elements_in_original_data;
    /**
     * Set by the caller: set_new_search_string should run before this becomes true, because the
     * position mapping reads opened_elements.
     */
    public boolean is_search_mode;

    /**
     * Guards mMediaPlayer between the UI thread and the background playback task.
     */
    private Object lock_media_player = new Object();

    public CardsListViewAdapter(Context context, int categoryId) {
        mContext = context;
        mCategoryId = categoryId;
        mPlaying = -1;
        clicked = -1;
        playAll = false;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Category id -1 selects the favorites list instead of a category.
        if(categoryId == -1) {
            ArrayList<Category> mCategories = MyApplication.getCategories();
            ArrayList<Favorite> mFavorites = MyApplication.getFavorites();
            mSectionPositions = new ArrayList<>();
            mCards = new ArrayList<>();
            mSectionPositions.add(0);
            mCards.add(new Card(mContext.getString(R.string.title_favorites) + " (" + mFavorites.size() + ")", "SECTION", "SECTION", "SECTION"));
            for (int i = 0; i < mFavorites.size(); i++) {
                Favorite mTmpFavorite = mFavorites.get(i);
                // Each favorite is resolved by category, section and card index, so the row shows
                // the Card object stored in the category tree.
                mCards.add(mCategories.get(mTmpFavorite.getCategoryId()).getSections().get(mTmpFavorite.getSectionId()).getCards().get(mTmpFavorite.getCardId()));
            }
        } else  {
            ArrayList<Section> mSections = MyApplication.getCategories().get(categoryId).getSections();
            mSectionPositions = new ArrayList<>();
            mCards = new ArrayList<>();
            for (int i = 0; i < mSections.size(); i++) {
                // The header's index is recorded before the header is added, so the entry points
                // at the header itself.
                mSectionPositions.add(mCards.size());
                mCards.add(new Card(mSections.get(i).getName(), "SECTION", "SECTION", "SECTION"));
                mCards.addAll(mSections.get(i).getCards());
            }
        }

        search_text = "";
        hidden_elements = new ArrayList<Integer>();
        opened_elements = new ArrayList<Integer>();
        opened_elements_in_original_data = new ArrayList<vector_id>();
    }

    /**
     * Rebuilds the search partition from scratch: every list index goes into exactly one of
     * hidden_elements or opened_elements, so getCount can subtract the hidden count.
     */
    public void set_new_search_string(String new_string) {
        clicked = -1;
        hidden_elements.clear();
        opened_elements.clear();
        opened_elements_in_original_data.clear();

        search_text = new_string;

        int i;

        // Headers are always hidden. Cards match on a case-insensitive substring, so an empty
        // string opens every card and search mode then shows all cards without headers.
        for(i = 0; i < mCards.size(); ++i) {
            Card curr_card = mCards.get(i);
            boolean is_type_section = curr_card.getTranscription().equals("SECTION");
            if(is_type_section || !curr_card.getPhrase().toLowerCase().contains(search_text.toLowerCase()))
                hidden_elements.add(i);
            else
                opened_elements.add(i);
        }

        // Only a real category gets the section/card index list; favorites mode leaves it empty.
        if(mCategoryId != -1) {
            Category curr_category = MyApplication.getCategories().get(mCategoryId);
            List<Section> all_sections = curr_category.getSections();
            for(i = 0; i < all_sections.size(); ++i) {
                ArrayList<Card> cards_in_sect = all_sections.get(i).getCards();
                for(int j = 0; j < cards_in_sect.size(); ++j)
                    if(cards_in_sect.get(j).getPhrase().toLowerCase().contains(search_text.toLowerCase()))
                        opened_elements_in_original_data.add(new vector_id(i, j));
            }
        }

        notifyDataSetChanged();
    }

    // Maps a list position to (section index, card index within that section), skipping section headers
    private vector_id get_position_without_sections(int position) {
        // With header positions [0, 4], position 2 stops at i=1 (2 < 4), giving section 0 and card
        // 2-0-1=1. Position 5 reaches the last header, giving section 1 and card 5-4-1=0.
        vector_id ids = new vector_id(0, 0);
        for(int i = 0; i < mSectionPositions.size(); ++i) {
            if(position < mSectionPositions.get(i)) {
                ids.section_id = i-1;
                ids.card_in_section_id = position-mSectionPositions.get(ids.section_id)-1;
                break;
            } else if(i == mSectionPositions.size()-1) {
                ids.section_id = i;
                ids.card_in_section_id = position-mSectionPositions.get(ids.section_id)-1;
                break;
            }
        }

        return ids;
    }

    /**
     * With opened_elements [2, 5, 6], visible position 1 maps to mCards index 5.
     */
    private int get_actual_position(int position) {
        return is_search_mode ? opened_elements.get(position) : position;
    }

    @Override
    public int getCount() {
        // Every index lands in exactly one of the two lists, so subtracting the hidden count
        // leaves the opened count.
        return !is_search_mode ? mCards.size() : mCards.size()-hidden_elements.size();
    }

    @Override
    public Object getItem(int position) {
        return !is_search_mode ? mCards.get(position) : mCards.get(get_actual_position(position));
    }

    @Override
    public long getItemId(int position) {
        return !is_search_mode ? position : get_actual_position(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are always hidden in search mode, so every visible row there is a card.
        return !is_search_mode ? (mCards.get(position).getTranscription().equals("SECTION") ? TYPE_SECTION : TYPE_CARD) : TYPE_CARD;
    }

    @Override
    public int getViewTypeCount() {
        return is_search_mode ? 1 : TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        ViewHolder viewHolder;
        // A new row's layout is chosen by type. Section rows fill only phraseTextView and leave
        // the other holder fields null, which is why the listener setup below checks for null.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == TYPE_CARD) {
                convertView = mLayoutInflater.inflate(R.layout.card_item, parent, false);

                viewHolder.phraseTextView = (TextView) convertView.findViewById(R.id.text_view_phrase);
                viewHolder.favoriteImageView = (ImageView) convertView.findViewById(R.id.image_view_favorite);
                viewHolder.transcriptionTextView = (TextView) convertView.findViewById(R.id.text_view_transcription);
                viewHolder.translationTextView = (TextView) convertView.findViewById(R.id.text_view_translation);
                viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.image_view_play);
                viewHolder.linearLayout_2 = (LinearLayout) convertView.findViewById(R.id.linear_layout_2);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
                viewHolder.relativeLayoutPlay = (RelativeLayout) convertView.findViewById(R.id.relative_layout_play);
                viewHolder.relativeLayoutFavorite = (RelativeLayout) convertView.findViewById(R.id.relative_layout_favorite);


                Utils.adjustFontSize(viewHolder.phraseTextView);
                Utils.adjustFontSize(viewHolder.transcriptionTextView);
                Utils.adjustFontSize(viewHolder.translationTextView);

            } else {
                convertView = mLayoutInflater.inflate(R.layout.section_item, parent, false);
                // The header title goes into the section layout's transcription view, held through
                // phraseTextView.
                viewHolder.phraseTextView = (TextView) convertView.findViewById(R.id.text_view_transcription);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Card tmpCard;
        if(!is_search_mode) {
            tmpCard = mCards.get(position);
        } else {
            tmpCard = mCards.get(get_actual_position(position));
        }

        if (viewHolder.phraseTextView != null) {
            viewHolder.phraseTextView.setText(tmpCard.getPhrase());
        }
        if (type == TYPE_CARD) {
            // Only the first occurrence is highlighted, since indexOf finds the first match; the
            // phrase "Hello" searched with "ll" gets a green span over indexes 2 to 4.
            if(is_search_mode && search_text.length() > 0) {
                String phrase_text = tmpCard.getPhrase();
                if(phrase_text.toLowerCase().contains(search_text.toLowerCase())) {
                    int startIndex = phrase_text.toLowerCase().indexOf(search_text.toLowerCase());
                    int stopIndex = startIndex + search_text.length();

                    Spannable WordtoSpan = new SpannableString(phrase_text);
                    WordtoSpan.setSpan(new BackgroundColorSpan(Color.GREEN), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.phraseTextView.setText(WordtoSpan);
                }
            }
            viewHolder.transcriptionTextView.setText(tmpCard.getTranscription());
            viewHolder.translationTextView.setText(tmpCard.getTranslation());
            // The favorite toggle is shown only inside a category; in favorites mode its container
            // is removed from layout.
            if (mCategoryId != -1) {
                if (tmpCard.getIsFavorite()) {
                    viewHolder.favoriteImageView.setImageResource(R.drawable.favorite_on);
                } else {
                    viewHolder.favoriteImageView.setImageResource(R.drawable.favorite_off);
                }
            } else {
                viewHolder.relativeLayoutFavorite.setVisibility(View.GONE);
            }
            // clicked holds a visible position, so it is compared with position before any
            // mapping.
            if(position == clicked) {
                viewHolder.linearLayout_2.setVisibility(View.VISIBLE);
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#ff00FFFF"));
            }
            else {
                viewHolder.linearLayout_2.setVisibility(View.GONE);
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
            if(position == mPlaying) viewHolder.playImageView.setImageResource(R.drawable.volume_yellow);
            else viewHolder.playImageView.setImageResource(R.drawable.volume_gray);
        }

        // The listener captures the visible position; mediaPlayerPlay maps it to a list index
        // itself.
        if (viewHolder.relativeLayoutPlay != null) {
            viewHolder.relativeLayoutPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayerPlay(position, false);
                }
            });
        }

        if (viewHolder.relativeLayoutFavorite != null) {
            final Card card = tmpCard;
            viewHolder.relativeLayoutFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vector_id curr_ids;

                    // In search mode the visible position indexes the section/card list, which
                    // lines up with opened_elements; otherwise the indexes come from the header
                    // positions. Either way they address the card in the current category.
                    if(is_search_mode)
                        curr_ids = opened_elements_in_original_data.get(position);
                    else
                        curr_ids = get_position_without_sections(position);

                    // The flag is set on the row's Card and on the card in the category tree, and
                    // the favorites list is updated with a Favorite built from the same three
                    // indexes.
                    if (card.getIsFavorite()) {
                        card.setIsFavorite(false);
                        MyApplication.getCategories().get(mCategoryId).getSections().get(curr_ids.section_id).getCards().get(curr_ids.card_in_section_id).setIsFavorite(false);
                        MyApplication.getFavorites().remove(new Favorite(mCategoryId, curr_ids.section_id, curr_ids.card_in_section_id));
                    } else {
                        card.setIsFavorite(true);
                        MyApplication.getCategories().get(mCategoryId).getSections().get(curr_ids.section_id).getCards().get(curr_ids.card_in_section_id).setIsFavorite(true);
                        MyApplication.getFavorites().add(new Favorite(mCategoryId, curr_ids.section_id, curr_ids.card_in_section_id));
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * Clears the player under the lock so the background loop stops touching it, and resets
     * mPlaying so no row stays yellow.
     */
    public void mediaPlayerStop() {
        synchronized (lock_media_player) {
            if(mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlaying = -1;

            }
        }
    }

    public void mediaPlayerPlay(int position, boolean is_slow) {
        // Stops any current clip first, so only one player exists at a time.
        mediaPlayerStop();
        // Sound id 0 means the card has no clip. With playAll on, clicked advances and the method
        // calls itself, so a run of silent cards is skipped within one call chain; after the last
        // row playAll is switched off.
        if(mCards.get(get_actual_position(position)).getSoundId() == 0) {
            if(playAll)
                if(clicked+1 < getCount()) {
                    ++clicked;
                    mediaPlayerPlay(clicked, is_slow);
                } else playAll = false;
            notifyDataSetChanged();
        } else {
            // mPlaying is set and the list refreshed before the player is created, so the row
            // turns yellow at once.
            mPlaying = position;
            notifyDataSetChanged();
            mMediaPlayer = MediaPlayer.create(mContext, mCards.get(get_actual_position(position)).getSoundId());
            // When the clip ends the player is released. With playAll on, the next row after
            // clicked plays, not the one after position, so clicked must hold the starting row
            // when playAll begins.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayerStop();
                    notifyDataSetChanged();
                    if(playAll)
                    {
                        if(clicked+1 < getCount()) {
                            ++clicked;
                            mediaPlayerPlay(clicked, false);
                        } else playAll = false;
                    }
                    notifyDataSetChanged();
                }
            });
            // Slow playback (disabled): alternately starts and pauses the player
            if(false) {
                // Loops while a player exists. Each pass starts playback on the UI thread through
                // publishProgress, waits about 5 ms, pauses under the lock, then waits again,
                // giving alternating 5 ms bursts.
                AsyncTask<Void, Void, Void> slow_playback = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onProgressUpdate(Void... progress) {
                        synchronized (lock_media_player) {
                            if(mMediaPlayer != null) {
                                mMediaPlayer.start();
                            }
                        }
                    }
                    @Override
                    protected Void doInBackground(Void... pars)
                    {
                        while(mMediaPlayer != null) {
                            publishProgress();
                            try {
                                Thread.sleep(5);
                            }
                            catch (Exception e) {}
                            synchronized (lock_media_player) {
                                if(mMediaPlayer != null) {
                                    mMediaPlayer.pause();
                                }
                            }
                            try {
                                Thread.sleep(5);
                            }
                            catch (Exception e) {}
                        }
                        return null;
                    }
                };
                slow_playback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                mMediaPlayer.start();
        }
    }

    /**
     * Holds a row's child views on its tag so recycled rows skip findViewById. Card rows fill
     * every field; section rows fill only phraseTextView.
     */
    static class ViewHolder {
        TextView phraseTextView;
        ImageView favoriteImageView;
        TextView transcriptionTextView;
        TextView translationTextView;

        ImageView playImageView;
        LinearLayout linearLayout;
        LinearLayout linearLayout_2;

        RelativeLayout relativeLayoutPlay;
        RelativeLayout relativeLayoutFavorite;
    }
}
