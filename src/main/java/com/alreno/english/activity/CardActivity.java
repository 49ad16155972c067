/*
 * Shows the word cards of one category, or of the favorites when the "category" extra is 0, by
 * adding a CardFragment and steering it from the toolbar. The second menu item plays all cards for
 * a category, or toggles edit/done for favorites. The search view switches the fragment adapter's
 * is_search_mode and feeds it each query change. Back and Up collapse an open search before they
 * close the screen. The fragment calls back through CardFragmentListener to swap menu icons or
 * finish, and the static THIS exposes the live instance.
 */
package com.alreno.english.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.fragment.CardFragment;

public class CardActivity extends AdBannerActivity implements CardFragment.CardFragmentListener {

    /**
     * Created in onCreate; every menu, key and search handler reaches the adapter through it, so
     * it must exist before they run.
     */
    private CardFragment mCardFragment;
    /**
     * 0 means favorites; any other value is a 1-based category index, e.g. 3 reads
     * getCategories().get(2).
     */
    private int mCategoryId;
    /**
     * Kept so the icon callbacks can reach item 1 after inflation; it stays null until
     * onCreateOptionsMenu runs, hence their null checks.
     */
    private Menu mMenu;

    /**
     * Static handle to the most recently created instance; onDestroy clears it only if it still
     * points here, so an older instance being destroyed cannot wipe a newer one's reference.
     */
    public static CardActivity THIS;

    public Toolbar toolbar;

    MenuItem play_all;
    MenuItem searchMenuItem;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.setActivityOrientation(this);
        setContentView(R.layout.activity_card);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        THIS = this;

        // A missing extra falls back to 0 and so opens the favorites.
        mCategoryId = getIntent().getIntExtra("category", 0);
        MyApplication.sInterstitialShow = false;

        // Category ids are offset by one against the list, e.g. id 1 takes its title from element
        // 0.
        if (mCategoryId == 0)
            getSupportActionBar().setTitle(R.string.title_favorites);
        else
            getSupportActionBar().setTitle(MyApplication.getCategories().get(mCategoryId - 1).getName());

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The fragment receives the category id itself, so both sides agree on favorites versus
        // category.
        mCardFragment = CardFragment.newInstance(mCategoryId);
        fragmentTransaction.add(R.id.card_container, mCardFragment);
        fragmentTransaction.commit();

        MyApplication.setIsPromoValue();
    }

    @Override// SPIKE: thanks to this method I can know when I click  "Back" button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While searching, Back only collapses the search; returning true consumes the key so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mCardFragment.get_adapter().is_search_mode)
            {
                collapse_search_view();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_category, menu);

        play_all = menu.findItem(R.id.play_all);
        mMenu = menu;
        // The second menu item doubles as play-all or edit, depending on whether favorites are
        // shown; ChangeIconEdit and ChangeIconDone later swap the same item.
        if (mCategoryId == 0)
            mMenu.getItem(1).setIcon(R.drawable.ic_edit_large);
        else
            mMenu.getItem(1).setIcon(R.drawable.play_all);

        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Leaving search resets the adapter; returning false lets the SearchView carry out its
        // default close.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hide_search_view();
                Log.e("TEST", "Close of SearchView");
                return false;
            }
        });
        // Expanding the search puts the adapter into search mode with an empty filter.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_search_view();
                Log.e("TEST", "onClick of SearchView");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("TEST", "Search text (onQueryTextSubmit) :" +  query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("TEST", "Search text : (onQueryTextChange)" + newText);
                mCardFragment.get_adapter().set_new_search_string(newText);
                return false;
            }
        });

        return true;
    }

    private void collapse_search_view() {
        // Acts only on an expanded view; it collapses both the view and its menu item so they stay
        // in step.
        if(!searchView.isIconified())
        {
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up behaves like Back: it ends the search first, and a second press finishes.
                if(mCardFragment.get_adapter().is_search_mode)
                    collapse_search_view();
                else
                    finish();
                return true;

            case R.id.play_all:
                // For favorites this item is edit/done; with no saved favorites (null or empty
                // list) an alert is shown instead of entering edit mode.
                if (mCategoryId == 0) {
                    if (MyApplication.sFavorites != null && MyApplication.sFavorites.size() > 0) {
                        mCardFragment.OnEditDone();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.alert_title_no_saved_favorites)
                                .setMessage(R.string.alert_message_no_saved_favorites)
                                .setNeutralButton(R.string.button_ok_name, null)
                                .show();
                    }
                } else {
                    mCardFragment.OnPlayAll();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void open_search_view() {
        // Opening and hiding both reset the filter to empty text, so each search starts without a
        // query.
        mCardFragment.get_adapter().is_search_mode = true;
        mCardFragment.get_adapter().set_new_search_string("");

    }

    private void hide_search_view() {
        mCardFragment.get_adapter().is_search_mode = false;
        mCardFragment.get_adapter().set_new_search_string("");
    }

    /**
     * Called by the fragment through the listener interface; the null check covers calls made
     * before the menu exists.
     */
    @Override
    public void ChangeIconPause() {
        if (play_all != null)
            play_all.setIcon(R.drawable.pause);
    }

    @Override
    public void ChangeIconPlayAll() {
        if (play_all != null)
            play_all.setIcon(R.drawable.play_all);
    }

    @Override
    public void ChangeIconEdit() {
        if (mMenu != null)
            mMenu.getItem(1).setIcon(R.drawable.ic_edit_large);
    }

    @Override
    public void ChangeIconDone() {
        if (mMenu != null)
            mMenu.getItem(1).setIcon(R.drawable.ic_done_large);
    }

    @Override
    public void ClearFavorites() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (THIS == this) THIS = null;
    }
}
