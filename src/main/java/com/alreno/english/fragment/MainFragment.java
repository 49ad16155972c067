/*
 * Builds a single-choice list over CategoriesGridViewAdapter and checks the position passed in
 * through newInstance. Taps and calls from outside both go through item_click_implementation,
 * which records the position, checks its row and reports it to the host. onAttach makes sure the
 * host implements MainFragmentListener before any view exists.
 */
package com.alreno.english.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alreno.english.R;
import com.alreno.english.adapter.CategoriesGridViewAdapter;

/**
 * Tablet list of topics, shown beside {@link CardFragment}: Favorites at position 0, then
 * category i at position i + 1. The selected position is marked and handed on to the host.
 */
public class MainFragment extends Fragment {

    private MainFragmentListener listener;
    private ListView mListView;
    /**
     * A list position, not a category index: 0 is Favorites and i + 1 is category i.
     */
    private int mCategoryId;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance(int categoryId) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        // The same key is read back in onCreate. Keeping the value in the arguments Bundle lets it
        // reach a fragment that the framework recreates through the empty constructor.
        args.putInt("Category ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mCategoryId stays 0, so the Favorites row is checked.
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("Category ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(new CategoriesGridViewAdapter(getActivity()));
        // Single choice mode lets setItemChecked keep exactly one row marked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(mCategoryId, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                item_click_implementation(position);
            }
        });
        return view;
    }

    /**
     * Selects the topic at position and tells the host, as a tap on it does.
     */
    public void item_click_implementation(int position) {
        // Uses mListView and listener directly, so it must run after onAttach and onCreateView;
        // before onCreateView, mListView is still null.
        mCategoryId = position;
        mListView.setItemChecked(position, true);
        listener.OnCategoryItemSelected(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time reports a host without the interface at once, not at the first
        // tap.
        if (activity instanceof MainFragmentListener) {
            listener = (MainFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement MainFragmentListener methods!");
        }
    }

    public interface MainFragmentListener {

        /**
         * position counts as the list does: 0 for Favorites, i + 1 for category i.
         */
        void OnCategoryItemSelected(int position);
    }
}
