/*
 * Backs a list of every phrase card from all categories, filtered by a case-insensitive search.
 * Categories, sections and cards are treated as one flat sequence of offsets; a search splits
 * those offsets into shown and hidden lists, and each list position is mapped back to a card by
 * walking the section sizes. Each row shows the card's category, phrase, transcription and
 * translation, with the matched text highlighted. Rows also let the user open the category, play
 * the card's sound with one shared MediaPlayer, and toggle the favourite flag in the
 * application-wide data.
 */
package com.alreno.english.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import com.alreno.english.activity.AfterCallCardActivity;
import com.alreno.english.activity.CardActivity;
import com.alreno.english.activity.MainActivity;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.model.Section;
import com.alreno.english.util.Utils;

import java.util.ArrayList;
import java.util.List;

//adapter for list of cards
public class SearchFromAllAdapter extends BaseAdapter {
    /**
     * Every row uses one layout, so there is a single view type and the count is 1.
     */
    private static final int TYPE_CARD = 0, TYPE_COUNT = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * List position of the row whose sound is playing, or -1 when none is; the row with this
     * position gets the yellow speaker icon.
     */
    private int mPlaying;
    /**
     * List position of the expanded row, or -1. It is public so the owner can set it, and getView
     * only compares it.
     */
    public int clicked;

    /**
     * Shared category tree from MyApplication; the favourite toggle writes into the same card
     * objects.
     */
    private List<Category> all_categories;
    /**
     * Flat offsets of cards that match the current search, in tree order; index i is list row i in
     * search mode.
     */
    private ArrayList<Integer> opened_elements;
    /**
     * Total number of cards in the tree, section-header cards included, counted once in the
     * constructor.
     */
    private int all_count;
    /**
     * When false, list positions are used directly as flat offsets; when true, they go through
     * opened_elements.
     */
    public boolean is_search_mode;
    private boolean from_after_call_card;
    public String search_text="";

    /**
     * One reused holder returned by every lookup, so a caller must read it before the next lookup
     * overwrites it.
     */
    private CardData current_card_buf=new CardData();
    /**
     * Offsets that a search excludes; getCount subtracts their number from all_count.
     */
    private ArrayList<Integer> hidden_elements;
    /**
     * Category, section and card indices for each matching offset, kept parallel to
     * opened_elements so a row can reach its card in the tree directly.
     */
    private ArrayList<CardIds> opened_elements_ids;

    public SearchFromAllAdapter(Context context, boolean from_after_call_card){
        this.from_after_call_card=from_after_call_card;
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlaying = -1;
        clicked = -1;
        is_search_mode=false;

        // The total is taken once here, so cards added to the tree later are not counted.
        all_categories=MyApplication.getCategories();
        all_count=0;
        for (Category curr_category : all_categories) {
            List<Section> all_sections = curr_category.getSections();
            for (Section curr_section : all_sections) {
                all_count+=curr_section.getCards().size();
            }
        }

        hidden_elements=new ArrayList<>();
        opened_elements=new ArrayList<>();
        opened_elements_ids=new ArrayList<>();
    }

    /**
     * Rebuilds the filter for a new query. Expanded and playing rows are reset because their
     * positions refer to the old filtered list.
     */
    public void set_new_search_string(String new_string) {
        clicked = -1;
        mPlaying = -1;
        hidden_elements.clear();
        opened_elements.clear();
        opened_elements_ids.clear();

        search_text=new_string;

        // Running flat offset across all sections. It advances for every card, even hidden ones,
        // so it matches the offsets used by getCardFromPosition.
        int offset=0;

        for (int j=0;j<all_categories.size();j++) {
            List<Section> all_sections = all_categories.get(j).getSections();
            for (int i=0;i<all_sections.size();i++) {
                ArrayList<Card> all_cards = all_sections.get(i).getCards();
                for (int k=0;k<all_cards.size();k++,offset++){
                    Card curr_card=all_cards.get(k);
                    // Cards whose transcription is exactly "SECTION" are never shown in results.
                    // An empty query matches every other card, because contains("") is true.
                    boolean is_type_section = curr_card.getTranscription().equals("SECTION");
                    //if it is not a section and contains search text
                    if(!is_type_section && curr_card.getPhrase().toLowerCase().contains(search_text.toLowerCase())){
                        // Each card lands in exactly one of the two lists, so
                        // opened_elements.size() equals all_count minus hidden_elements.size().
                        opened_elements.add(offset);
                        opened_elements_ids.add(new CardIds(j,i,k));
                    }
                    else
                        hidden_elements.add(offset);
                }
            }
        }
        // Makes the ListView ask for getCount and getView again with the new filter.
        notifyDataSetChanged();
    }

    /**
     * Turns a list row into a flat offset. Example: if opened_elements is [4, 9], row 1 maps to
     * offset 9.
     */
    private int get_actual_position(int position) {
        return is_search_mode ?opened_elements.get(position) :position;
    }

    /**
     * Indices of a card inside the category, section and card lists, so it can be reached without
     * walking the tree.
     */
    private class CardIds {
        int category_id;
        int section_id;
        int card_id;

        public CardIds(int category_id, int section_id, int card_id) {
            this.category_id = category_id;
            this.section_id = section_id;
            this.card_id = card_id;
        }
    }

    /**
     * Mutable pair of a card and the index of its category, refilled on each lookup.
     */
    private class CardData {
        Card card;
        int category_id;

        public void set(Card new_card, int category_id) {
            this.card = new_card;
            this.category_id = category_id;
        }
    }

    /**
     * Finds the card at a list position by subtracting whole section sizes from its flat offset
     * until the remainder falls inside a section.
     */
    private CardData getCardFromPosition(int position) {

        int pos_copy = get_actual_position(position);

        //get index sections and pos in this section to create card

        int categories_count=all_categories.size();
        for (int j=0;j<categories_count;j++) {
            Category curr_category = all_categories.get(j);
            List<Section> all_sections = curr_category.getSections();
            int count_sections = all_sections.size();
            for (int i=0;i<count_sections;i++) {
                Section i_section = all_sections.get(i);
                // Example: with sections of 3 and 5 cards, offset 4 skips the first section
                // (4−3=1), and 1−5<0 picks card 1 of the second section.
                if (pos_copy - i_section.getCards().size() < 0) {
                    current_card_buf.set (i_section.getCards().get(pos_copy),j);
                    return current_card_buf;
                } else
                    pos_copy = pos_copy - i_section.getCards().size();
            }
        }
        // Reached only when the offset is at least the total number of cards.
        return null;
    }

    @Override
    public int getCount() {
        // This equals the number of matches after a search, and all_count before any search.
        return all_count -hidden_elements.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shared buffer, which the next lookup overwrites.
        return getCardFromPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The flat offset serves as the id, so it stays the same for a card across different
        // searches.
        return get_actual_position(position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CARD;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Caches the child views of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        LinearLayout category_card_layout;
        ImageView category_iv;
        TextView category_tv;
        TextView phraseTextView;
        ImageView favoriteImageView;
        TextView transcriptionTextView;
        TextView translationTextView;
        ImageView playImageView;

        LinearLayout linearLayout;
        LinearLayout linearLayout_2;
        RelativeLayout relativeLayoutFavorite;
        RelativeLayout relativeLayoutPlay;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This is read right away, before anything else uses the shared buffer.
        final CardData curr_card = getCardFromPosition(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.card_search_item, parent, false);

            viewHolder.category_card_layout = convertView.findViewById(R.id.category_card_layout);
            viewHolder.category_iv = convertView.findViewById(R.id.category_iv);
            viewHolder.category_tv = convertView.findViewById(R.id.category_tv);

            viewHolder.phraseTextView = convertView.findViewById(R.id.text_view_phrase);
            viewHolder.favoriteImageView = convertView.findViewById(R.id.image_view_favorite);
            viewHolder.transcriptionTextView = convertView.findViewById(R.id.text_view_transcription);
            viewHolder.translationTextView = convertView.findViewById(R.id.text_view_translation);
            viewHolder.playImageView = convertView.findViewById(R.id.image_view_play);

            viewHolder.linearLayout_2 = convertView.findViewById(R.id.linear_layout_2);
            viewHolder.linearLayout = convertView.findViewById(R.id.linear_layout);
            viewHolder.relativeLayoutPlay = convertView.findViewById(R.id.relative_layout_play);
            viewHolder.relativeLayoutFavorite = convertView.findViewById(R.id.relative_layout_favorite);
            // Font sizes are adjusted only when a row is inflated; recycled rows keep the size
            // already set.
            Utils.adjustFontSize(viewHolder.category_tv);
            Utils.adjustFontSize(viewHolder.phraseTextView);
            Utils.adjustFontSize(viewHolder.transcriptionTextView);
            Utils.adjustFontSize(viewHolder.translationTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Click listeners are set again on each bind because recycled rows would otherwise keep a
        // listener from another position.
        viewHolder.category_card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category name is read from child 1 of the clicked layout, which is expected
                // to be category_tv, and matched against the category names.
                String name_of_category = ((TextView) ((LinearLayout)v).getChildAt(1)).getText().toString();
                for (int i=0; i<all_categories.size();i++){
                    if(all_categories.get(i).getName().contentEquals(name_of_category)) {
                        if(!from_after_call_card) {
                            if (!MyApplication.getIsTablet()) {
                                Intent mIntent = new Intent(mContext.getApplicationContext(), CardActivity.class);
                                // Categories are passed one-based, as i + 1. The context must be a
                                // MainActivity on tablets, and an AfterCallCardActivity when
                                // from_after_call_card is set, for the casts to work.
                                mIntent.putExtra("category", i + 1);
                                mContext.startActivity(mIntent);
                            } else
                                ((MainActivity) mContext).select_category_from_tablet_from_search_adapter(i + 1);
                        }
                        else
                            ((AfterCallCardActivity) mContext).start_main_category(i + 1);
                    }
                }
            }
        });

        // The category index comes from the tree walk, so the header shows the category the card
        // belongs to.
        viewHolder.category_tv.setText(all_categories.get(curr_card.category_id).getName());
        viewHolder.category_iv.setImageResource(all_categories.get(curr_card.category_id).getThumbId());
        viewHolder.phraseTextView.setText(curr_card.card.getPhrase());
        viewHolder.transcriptionTextView.setText(curr_card.card.getTranscription());
        viewHolder.translationTextView.setText(curr_card.card.getTranslation());

        // Highlighting replaces the plain phrase text with a spannable only when there is a query.
        if(search_text.length()>0)
            check_highlight_text(curr_card.card,viewHolder);

        if(curr_card.category_id!=-1) {
            if (curr_card.card.getIsFavorite()) {
                viewHolder.favoriteImageView.setImageResource(R.drawable.favorite_on);
            } else {
                viewHolder.favoriteImageView.setImageResource(R.drawable.favorite_off);
            }
        }
        else
            viewHolder.relativeLayoutFavorite.setVisibility(View.GONE);

        // clicked and mPlaying hold list positions, not flat card offsets, so a new search resets
        // both to -1.
        if (position == clicked) {
            // Expanded row: the extra section is shown on an opaque cyan background; other rows
            // get a fully transparent one (alpha 00).
            viewHolder.linearLayout_2.setVisibility(View.VISIBLE);
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#ff00FFFF"));
        } else {
            viewHolder.linearLayout_2.setVisibility(View.GONE);
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (position == mPlaying) {
            viewHolder.playImageView.setImageResource(R.drawable.volume_yellow);
        } else {
            viewHolder.playImageView.setImageResource(R.drawable.volume_gray);
        }
        if (viewHolder.relativeLayoutPlay != null) {
            // The position is captured at bind time, so playback looks up the card through the
            // current mapping.
            viewHolder.relativeLayoutPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayerPlay(position, false);
                }
            });
        }
        if (viewHolder.relativeLayoutFavorite != null) {
            viewHolder.relativeLayoutFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Indexes opened_elements_ids by list position, so this path needs a search to
                    // have filled that list.
                    CardIds ids=opened_elements_ids.get(position);
                    // Changes the shared card in place and keeps the global favourites collection
                    // in step, using the same three indices.
                    Card tmpCard = MyApplication.getCategories().get(ids.category_id).getSections().get(ids.section_id).getCards().get(ids.card_id);
                    if (tmpCard.getIsFavorite()) {
                        tmpCard.setIsFavorite(false);
                        MyApplication.getFavorites().remove(new Favorite(ids.category_id, ids.section_id, ids.card_id));
                    } else {
                        tmpCard.setIsFavorite(true);
                        MyApplication.getFavorites().add(new Favorite(ids.category_id, ids.section_id, ids.card_id));
                    }
                    // Redraws rows so the star icon shows the new flag.
                    SearchFromAllAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Highlights the first case-insensitive match in the phrase with a green background. Example:
     * phrase "Good Morning" and query "morn" give startIndex 5 and stopIndex 9, so "Morn" is
     * marked.
     */
    private void check_highlight_text(Card card,ViewHolder curr_view){
        String phrase_text=card.getPhrase();
        if(phrase_text.toLowerCase().contains(search_text.toLowerCase())){
            int startIndex=phrase_text.toLowerCase().indexOf(search_text.toLowerCase());
            int stopIndex=startIndex+search_text.length();
            Spannable WordtoSpan = new SpannableString(phrase_text);
            WordtoSpan.setSpan(new BackgroundColorSpan(Color.GREEN), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            curr_view.phraseTextView.setText(WordtoSpan);
        }
        // Transcription and translation are set again with plain text, as getView already does.
        curr_view.transcriptionTextView.setText(card.getTranscription());
        curr_view.translationTextView.setText(card.getTranslation());
    }

    /**
     * At most one player is kept; starting a new sound releases the old one first.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Frees the native player and clears the playing row. It does nothing when no player exists,
     * so it is safe to call twice.
     */
    public void mediaPlayerStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlaying = -1;
        }
    }

    /**
     * The position is a list row, mapped to a card through getCardFromPosition.
     */
    public void mediaPlayerPlay(int position, boolean is_slow) {
        mediaPlayerStop();
        CardData curr_data = getCardFromPosition(position);
        // A sound id of 0 means the card has no audio; the list is only refreshed so a speaker
        // icon left from a stopped sound turns gray.
        if (curr_data.card.getSoundId() == 0) {
            notifyDataSetChanged();
        } else {
            // mPlaying is set before the refresh so the row turns yellow while the sound plays.
            mPlaying = position;
            notifyDataSetChanged();
            mMediaPlayer = MediaPlayer.create(mContext, curr_data.card.getSoundId());
            // When the sound ends, the player is released and the icon goes back to gray.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayerStop();
                    notifyDataSetChanged();
                }
            });
            mMediaPlayer.start();
        }
    }
}
