/*
 * Shows the cards of one category, or the saved favorites when the category id is -1, in a list
 * whose taps play card sounds, and lets the host toggle a play-all mode and a favorites edit mode.
 * Play state lives in the cards adapter's public clicked and playAll fields, which the click
 * listener, the data set observers and OnPlayAll all read and write. Edit mode swaps in an
 * EditFavoritesListViewAdapter, and a touch listener reorders its rows by dragging. The host
 * activity must implement CardFragmentListener, which onAttach checks, and OnPlayAll and
 * OnEditDone rely on onCreateView having already built the list, the button and the adapter.
 */
package com.alreno.english.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.adapter.CardsListViewAdapter;
import com.alreno.english.adapter.EditFavoritesListViewAdapter;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.model.Section;

import java.util.ArrayList;

/**
 * This class represents cards fragment that can be reused for all categories and favorites
 * Items are managed by {@link com.alreno.english.adapter.CardsListViewAdapter}
 *
 * @see Fragment
 */
public class CardFragment extends Fragment {

    /**
     * Assigned in onCreate, so it points to the most recently created CardFragment.
     */
    public static CardFragment THIS;

    /**
     * Holds callbacks that fragment can make to it's host activity
     */
    private CardFragmentListener listener;
    /**
     * Holds listview reference. Used to set listeners and adapters
     */
    private ListView mListView;
    /**
     * Holds $mCardsListViewAdapter instance
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     * @see CardsListViewAdapter
     */
    private CardsListViewAdapter mCardsListViewAdapter;
    /**
     * Holds $mEditFavoritesAdapter
     *
     * @see #OnEditDone()
     * @see EditFavoritesListViewAdapter
     */
    private EditFavoritesListViewAdapter mEditFavoritesAdapter;
    /**
     * Determines whether edit mode is active or not
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    private Boolean mEditing;
    /**
     * The fragment's button that is pressed to clear all Favorites in Edit Favorites mode
     */
    private Button mButton;
    /**
     * If mCategoryId contains some id of category than, there are listed all cards that belong to this category or
     * if mCategoryId  == -1, than in this list are displayed cards that marked as Favorites
     */
    private int mCategoryId;
    /**
     * Set while play all mode is active, so the play all icon can be restored once it ends
     *
     * @see #OnPlayAll()
     */
    private boolean mPlayAll;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * category id travels in the arguments Bundle instead of a constructor parameter.
     */
    public CardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId Category id.
     * @return A new instance of fragment CardFragment.
     */
    public static CardFragment newInstance(int categoryId) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, or the id falls back to the int default.
        args.putInt("Category ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mCategoryId keeps its default 0, which selects the first category
        // rather than Favorites.
        if (getArguments() != null) {
            // The argument counts Favorites as 0, so it is shifted down once here: Favorites is -1.
            mCategoryId = getArguments().getInt("Category ID") - 1;
        }

        // keep a static reference to the current instance
        THIS = this;
    }

    /**
     * Returns whichever cards adapter is current; OnEditDone replaces it when edit mode ends, and
     * it is null until onCreateView runs.
     */
    public CardsListViewAdapter get_adapter(){
        return mCardsListViewAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mCardsListViewAdapter = new CardsListViewAdapter(getActivity(), mCategoryId);

        // Every new view starts outside edit mode and play-all, with the clear button hidden.
        mEditing = false;
        mButton = (Button) view.findViewById(R.id.button);
        mButton.setVisibility(View.GONE);
        mPlayAll = false;

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mEditing) {
                    // Only rows of view type 0 react to taps; rows of other types are ignored.
                    if (mCardsListViewAdapter.getItemViewType(position) == 0) {
                        Log.e("playFragment", "phone");

                        // Without automatic playback, the first tap only selects a row and a
                        // second tap on the same row plays it; for example, with clicked -1,
                        // tapping row 3 selects it, and tapping row 3 again stops any sound and
                        // plays row 3.
                        if (MyApplication.sPlayAutomatically || mCardsListViewAdapter.clicked == position) {
                            mCardsListViewAdapter.mediaPlayerStop();
                            mCardsListViewAdapter.mediaPlayerPlay(position, false);
                        }

                        mCardsListViewAdapter.clicked = position;
                        // Redraws the rows so the newly selected one is shown, which also fires
                        // the data set observer.
                        mCardsListViewAdapter.notifyDataSetChanged();

                        // A manual tap ends play-all and tells the host to show the play-all state
                        // again.
                        if (mCardsListViewAdapter.playAll) {
                            mCardsListViewAdapter.playAll = false;
                            listener.ChangeIconPlayAll();
                        }
                    }
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mEditing) {
                    // Touches are handled here only while a drag is active in edit mode; otherwise
                    // false lets the list scroll normally.
                    if (mEditFavoritesAdapter.sortable) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                // pointToPosition returns -1 when the point is not over a row, so
                                // such moves are left to the list.
                                int tempPosition = mListView.pointToPosition(x, y);
                                if (tempPosition >= 0) {
                                    //correct scroll of our listview to the item we've reached
                                    if (tempPosition != mEditFavoritesAdapter.position) {
                                        // Scrolls one row past the target in the drag direction so
                                        // the next row comes into view; for example, dragging from
                                        // row 2 to row 3 in a list of 10 scrolls to row 4, while
                                        // at the last row it scrolls to the row itself.
                                        if (mEditFavoritesAdapter.position < tempPosition && mEditFavoritesAdapter.getCount() > tempPosition + 1)
                                            mListView.smoothScrollToPosition(tempPosition + 1);
                                        else if (mEditFavoritesAdapter.position > tempPosition && tempPosition - 1 >= 0)
                                            mListView.smoothScrollToPosition(tempPosition - 1);
                                        else
                                            mListView.smoothScrollToPosition(tempPosition);

                                        mEditFavoritesAdapter.position = tempPosition;

                                        // Moving the dragged favorite is done by removing it and
                                        // inserting it again at the new position.
                                        mEditFavoritesAdapter.remove(mEditFavoritesAdapter.dragFavorite);
                                        mEditFavoritesAdapter.insert(mEditFavoritesAdapter.dragFavorite, mEditFavoritesAdapter.position);

                                    }
                                    // Consuming the move keeps the list from scrolling while the
                                    // drag continues.
                                    return true;
                                }
                                break;

                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_UP:
                                // Ends the drag when the finger lifts or the touch leaves the
                                // list.
                                mEditFavoritesAdapter.stopDrag();
                                return true;
                        }
                    }
                }
                return false;
            }
        });

        mListView.setAdapter(mCardsListViewAdapter);

        // Runs on each notifyDataSetChanged: while play-all is on, it scrolls to the card being
        // played and remembers that play-all was active; the first change after play-all turns off
        // restores the play-all icon once and resets the flag.
        mCardsListViewAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mCardsListViewAdapter.playAll) {
                    mListView.smoothScrollToPosition(mCardsListViewAdapter.clicked);
                    mPlayAll = true;
                }
                else if (mPlayAll) {
                    listener.ChangeIconPlayAll();
                    mPlayAll = false;
                }
            }
        });

        // Asks for confirmation before clearing every favorite.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_title_clear_all_favorites)
                        .setNegativeButton(R.string.button_no_name, null)
                        .setPositiveButton(R.string.button_yes_name, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<Favorite> favorites = MyApplication.getFavorites();
                                ArrayList<Category> categories = MyApplication.getCategories();

                                // Each favorite's stored ids are used as list indexes into
                                // categories, sections and cards to clear that card's favorite
                                // flag, so they must be valid positions.
                                for (int i = 0; i < favorites.size(); ++i) {
                                    Favorite mTmpFavorite = favorites.get(i);
                                    categories.get(mTmpFavorite.getCategoryId())
                                            .getSections()
                                            .get(mTmpFavorite.getSectionId())
                                            .getCards()
                                            .get(mTmpFavorite.getCardId())
                                            .setIsFavorite(false);
                                }
                                // The list is cleared only after the loop has used every entry.
                                favorites.clear();

                                mCardsListViewAdapter.notifyDataSetChanged();
                                // Tells the host that the favorites were cleared, after the list
                                // has been refreshed.
                                listener.ClearFavorites();
                            }
                        })
                        .show();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement CardFragmentListener, rather than
        // later on the first callback.
        if (activity instanceof CardFragmentListener) {
            listener = (CardFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement CardFragmentListener methods!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any playing sound and restores the play-all icon when the fragment leaves its
        // activity.
        mCardsListViewAdapter.mediaPlayerStop();
        listener.ChangeIconPlayAll();
    }

    /**
     * Toggles playing all cards' sounds in a row
     */
    public void OnPlayAll() {
        // Ignored in edit mode, and in the favorites list when there are no favorites, so play-all
        // never starts over an empty list.
        if (!mEditing && (mCategoryId != -1 || MyApplication.getFavorites().size() != 0)) {
            mCardsListViewAdapter.playAll = !mCardsListViewAdapter.playAll;
            if (mCardsListViewAdapter.playAll) {
                listener.ChangeIconPause();
                // Play-all starts from the selected card, or from the first card when none has
                // been selected.
                if (mCardsListViewAdapter.clicked == -1)
                    mCardsListViewAdapter.clicked = 0;
                mCardsListViewAdapter.mediaPlayerPlay(mCardsListViewAdapter.clicked, false);
            } else
                listener.ChangeIconPlayAll();
        }
    }

    /**
     * Toggles the favorites edit mode. Shows an alert instead if there are no saved favorites
     */
    public void OnEditDone() {
        // The alert appears only when entering edit mode with no favorites; leaving edit mode is
        // always allowed.
        if (MyApplication.getFavorites().size() == 0 && !mEditing) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_title_no_saved_favorites)
                    .setMessage(R.string.alert_message_no_saved_favorites)
                    .setNeutralButton(R.string.button_ok_name, null)
                    .show();
        } else {
            mEditing = !mEditing;
            if (mEditing) {
                // Any running play-all is stopped before the list switches to the edit adapter.
                if (mCardsListViewAdapter.playAll) {
                    mCardsListViewAdapter.playAll = false;
                    mCardsListViewAdapter.mediaPlayerStop();
                    listener.ChangeIconPlayAll();
                }
                listener.ChangeIconDone();
                // A new edit adapter is built on each entry, so it starts from the current
                // favorites.
                mEditFavoritesAdapter = new EditFavoritesListViewAdapter(getActivity());
                mListView.setAdapter(mEditFavoritesAdapter);
                mButton.setVisibility(View.VISIBLE);
            } else {
                listener.ChangeIconEdit();
                // A fresh cards adapter is built on leaving edit mode so reordered or cleared
                // favorites are shown; it needs its own observer because the earlier one watches
                // the old adapter.
                mCardsListViewAdapter = new CardsListViewAdapter(getActivity(), mCategoryId);
                mCardsListViewAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // Unlike the first observer, this one calls ChangeIconPlayAll on every
                        // change while play-all is off, without the mPlayAll flag.
                        if (mCardsListViewAdapter.playAll)
                            mListView.smoothScrollToPosition(mCardsListViewAdapter.clicked);
                        else
                            listener.ChangeIconPlayAll();
                    }
                });
                mListView.setAdapter(mCardsListViewAdapter);
                mButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The host activity must implement these; the fragment calls ChangeIconPause when play-all
     * starts, ChangeIconPlayAll when it stops, ChangeIconDone and ChangeIconEdit when edit mode
     * starts and ends, and ClearFavorites after all favorites are removed.
     */
    public interface CardFragmentListener {

        void ChangeIconPause();

        void ChangeIconPlayAll();

        void ChangeIconDone();

        void ChangeIconEdit();

        void ClearFavorites();
    }

}
