/*
 * Runs the app's home screen: on phones a grid of categories that opens CardActivity, on tablets a
 * MainFragment beside a CardFragment that is swapped whenever a category is picked. A search field
 * in the toolbar hides the grid or tablet layout and shows a results list fed by
 * SearchFromAllAdapter, and the back key leaves search before leaving the screen. Fragment
 * callbacks switch toolbar icons and rebuild the card pane, while static fields (mSettings,
 * from_after_call_card, mContext and the two fragments) carry state across instances and into
 * onResume. Batch lifecycle calls are forwarded, an automatic offer marks the app as promo, and
 * onDestroy writes the user's settings to shared preferences.
 */
package com.alreno.english.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.google.gson.Gson;
import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.adapter.CategoriesGridViewAdapter;
import com.alreno.english.adapter.SearchFromAllAdapter;
import com.alreno.english.fragment.CardFragment;
import com.alreno.english.fragment.MainFragment;
import com.alreno.english.util.Utils;
import com.alreno.english.util.adManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Implements the Batch unlock listener and the callbacks of both fragments, so the fragments reach
 * the toolbar and each other only through this activity.
 */
public class MainActivity extends AdBannerActivity implements
        BatchUnlockListener,
        MainFragment.MainFragmentListener,
        CardFragment.CardFragmentListener
{
    /**
     * Language captured at creation; onResume compares it with MyApplication.sLocalLanguage and
     * recreates the activity when they differ, so a change made in settings takes effect on
     * return.
     */
    private String mLocalLanguage;
    GridView mGridView;
    ListView mListView;
    /**
     * Menu from the last onCreateOptionsMenu; null until the menu is first built, which
     * ChangeIconPlayAll checks for.
     */
    private Menu mMenu;
    /**
     * Selected category, restored under the key "Category ID" and 0 on a fresh start; 0 picks the
     * favorites toolbar on tablets.
     */
    private int mCategoryId;
    /**
     * Static references that are overwritten with each new fragment instance this activity
     * commits, so a held reference can go stale after any card pane rebuild.
     */
    public static MainFragment mMainFragment;
    public static CardFragment mCardFragment;
    SearchFromAllAdapter mSearchResultsAdapter;
    // search view
    private MenuItem searchMenuItem;
    /**
     * Both search fields are set in onCreateOptionsMenu and stay null until the menu is built.
     */
    private SearchView searchView;

    /**
     * Chooses which tablet menu resource onCreateOptionsMenu inflates; phones ignore it.
     */
    private enum Tablet_Toolbar_State {
        ORDINARY, FAVORITE
    }
    Tablet_Toolbar_State tablet_toolbar_state;
    public  Toolbar toolbar;

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this instance as unlock listener on every start, so a redeemed automatic offer
        // ends in checkPromoVersion.
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        checkPromoVersion();
    }

    /**
     * Locks phones to portrait and tablets to landscape from MyApplication.sIsTablet; static so
     * any AppCompatActivity can apply the same rule.
     */
    public static void setActivityOrientation(AppCompatActivity activity){
        if(!MyApplication.sIsTablet)activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityOrientation(this);

        setContentView(R.layout.activity_main);

        adManager.requestNewInter(this);
        configureToolbar();

        mLocalLanguage = MyApplication.sLocalLanguage;
        // Clears the settings flag, so a recreated instance does not add a second card fragment in
        // onResume.
        mSettings = false;
        MyApplication.sInterstitialShow = false;

        // Static context that onResume uses to start CardActivity; onDestroy clears it only while
        // it still points at this instance.
        mContext = this;

        if (null != savedInstanceState) {
            mCategoryId = savedInstanceState.getInt("Category ID");
        } else {
            mCategoryId = 0;
        }
        MyApplication.setIsPromoValue();
        if (!MyApplication.getIsTablet()) {
            mGridView = (GridView) findViewById(R.id.grid_view);
            mGridView.setAdapter(new CategoriesGridViewAdapter(this));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 24 open CardActivity with the position as "category", e.g. a
                    // tap on position 3 sends category 3; position 25 and above only shows the
                    // new-topics dialog.
                    if (position <= 24) {
                        Intent mIntent = new Intent(getApplicationContext(), CardActivity.class);
                        mIntent.putExtra("category", position);
                        startActivity(mIntent);
                    } else {
                        new AlertDialog.Builder(mContext)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(getString(R.string.alert_title_new_topics))
                                .setMessage(getString(R.string.alert_message_new_toppics))
                                .setNeutralButton(getString(R.string.button_ok_name), null)
                                .show();
                    }
                }
            });
        } else { // Tablet
            // Tablets show both panes; two separate transactions put MainFragment and
            // CardFragment, both built for mCategoryId, into their containers, replacing any
            // restored instances.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mMainFragment = MainFragment.newInstance(mCategoryId);
            fragmentTransaction.replace(R.id.main_container, mMainFragment);
            fragmentTransaction.commit();
            fragmentTransaction = getFragmentManager().beginTransaction();
            mCardFragment = CardFragment.newInstance(mCategoryId);
            fragmentTransaction.replace(R.id.card_container, mCardFragment);
            fragmentTransaction.commit();
        }

        mListView = (ListView) findViewById(R.id.list_view_for_search_results);
        mSearchResultsAdapter = new SearchFromAllAdapter(this, false);
        mListView.setAdapter(mSearchResultsAdapter);
        // A tap on a search result plays it, then records the clicked row and redraws the list so
        // the adapter can mark it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchResultsAdapter.mediaPlayerPlay(position, false);
                mSearchResultsAdapter.clicked = position;
                mSearchResultsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void configureToolbar() {
        // Starts in ORDINARY, so the first tablet menu is the main one.
        tablet_toolbar_state = Tablet_Toolbar_State.ORDINARY;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(null);
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    private void set_favorite_toolbar(){
        tablet_toolbar_state = Tablet_Toolbar_State.FAVORITE;
        // Invalidating the menu makes the framework call onCreateOptionsMenu again, which inflates
        // the menu for the new state.
        getSupportActionBar().invalidateOptionsMenu();
    }
    private void set_ordinary_toolbar(){
        tablet_toolbar_state = Tablet_Toolbar_State.ORDINARY;
        getSupportActionBar().invalidateOptionsMenu();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tablets pick the menu by tablet_toolbar_state; phones always use the main menu.
        if (MyApplication.getIsTablet()){
            if (tablet_toolbar_state == Tablet_Toolbar_State.ORDINARY){
                getMenuInflater().inflate(R.menu.action_bar_main_tablet, menu);
            }
            else {
                getMenuInflater().inflate(R.menu.action_bar_favorite_tablet, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.action_bar_main, menu);
        }
        // Kept so the ChangeIcon callbacks can change item icons by position.
        mMenu = menu;
        // Settings
        MenuItem settings = mMenu.findItem(R.id.settings);
        Utils.set_text_color_menu_item(settings,  getResources().getString(R.string.title_activity_settings),  Color.WHITE);
        // find the search menu item by its id
        searchMenuItem = menu.findItem(R.id.search);
        // get the action view of the search item
        searchView = (SearchView) searchMenuItem.getActionView();
        // when the close button is pressed
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // hide listview
                mListView.setVisibility(View.INVISIBLE);
                // Restores whichever view search hid: the grid on phones, the whole tablet layout
                // on tablets.
                if(!MyApplication.getIsTablet())mGridView.setVisibility(View.VISIBLE);
                else findViewById(R.id.tablet_main_layout).setVisibility(View.VISIBLE);

                // exit from search mode
                mSearchResultsAdapter.is_search_mode = false;
                // Clearing the text keeps an old query from returning when search is reopened;
                // false lets the SearchView run its own close handling.
                mSearchResultsAdapter.search_text = "";
                return false;
            }
        });
        // when the search button is pressed
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show listview
                mListView.setVisibility(View.VISIBLE);
                if(!MyApplication.getIsTablet())mGridView.setVisibility(View.INVISIBLE);
                else findViewById(R.id.tablet_main_layout).setVisibility(View.INVISIBLE);

                // enter in search mode
                mSearchResultsAdapter.is_search_mode = true;
                // Every search session starts with an empty query.
                mSearchResultsAdapter.set_new_search_string("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing; results follow each text change, and false leaves
                // default handling to the SearchView.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // handle this String
                mSearchResultsAdapter.set_new_search_string(s);
                return false;
            }
        });

        // SHOWING ICONS FORCIBLY
        if(menu.getClass().getSimpleName().equals("MenuBuilder")){
            // Runs only when the menu's class is named MenuBuilder; its setOptionalIconsVisible is
            // called by reflection so overflow items show icons. A missing method is only logged,
            // while any other failure is rethrown unchecked.
            try{
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e){
                Log.e("TEST", "onMenuOpened", e);
            }
            catch(Exception e){
                throw new RuntimeException(e);
            }
        }

        // Returning true displays the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();    boolean sub_res;
        // play_all and edit go to the current static card fragment; every other id falls to the
        // superclass.
        switch (id){
            case R.id.play_all:
                mCardFragment.OnPlayAll();      sub_res = true;     break;
            case R.id.edit:
                mCardFragment.OnEditDone();     sub_res = true;     break;
            case R.id.settings:
                start_settings_activity();      sub_res = true;     break;
            default:
                sub_res = super.onOptionsItemSelected(item);    break;
        }
        return sub_res;
    }

    /**
     * Opens settings; on tablets it also removes the card fragment and sets mSettings, and
     * onResume adds a fresh one for mCategoryId on return.
     */
    private void start_settings_activity(){
        Intent mIntent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(mIntent);
        if (MyApplication.getIsTablet()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(mCardFragment);
            fragmentTransaction.commit();
            mSettings = true;
        }
    }
    /**
     * Static flag linking start_settings_activity to onResume; true only while a tablet card
     * fragment is removed for settings.
     */
    public static boolean mSettings;

    @Override
    protected void onResume() {
        super.onResume();
        // A language change made while away restarts the activity; the tablet card pane is then
        // rebuilt by the new onCreate instead of the branch below.
        if(!MyApplication.sLocalLanguage.equals(mLocalLanguage)) {
            recreate();
        }
        else if (MyApplication.getIsTablet() && (mSettings == true)) {
            // add rather than replace because start_settings_activity removed the previous card
            // fragment, leaving the container empty.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mCardFragment = CardFragment.newInstance(mCategoryId);
            fragmentTransaction.add(R.id.card_container, mCardFragment);
            fragmentTransaction.commit();
            mSettings = false;
        }
        //-----------After Call-------------
        if(from_after_call_card != null){
            if(!MyApplication.getIsTablet()) {
                Intent mIntent = new Intent(MainActivity.mContext.getApplicationContext(), CardActivity.class);
                mIntent.putExtra("category", from_after_call_card);
                MainActivity.mContext.startActivity(mIntent);
            }
            else mMainFragment.item_click_implementation(from_after_call_card);
            from_after_call_card = null;
        }
        //----------------------------------
    }
    //-----------After Call-------------
    public static Integer from_after_call_card = null;
    public static Context mContext;
    //-----------------------

    public void select_category_from_tablet_from_search_adapter(int category_id){
        // Leaves search mode and brings back the tablet layout before handing category_id to the
        // main fragment's item click handling.
        mListView.setVisibility(View.INVISIBLE);
        mSearchResultsAdapter.is_search_mode = false;
        mSearchResultsAdapter.set_new_search_string("");
        collapse_search_view();
        findViewById(R.id.tablet_main_layout).setVisibility(View.VISIBLE);
        mMainFragment.item_click_implementation(category_id);
    }




    @Override
    protected void onDestroy() {
        // Batch is told before the framework tears the activity down.
        Batch.onDestroy(this);
        super.onDestroy();
        if (mContext == this) mContext = null;

        // Saves every user setting on each destroy, the favorites as JSON built by Gson; apply()
        // writes in the background, so destroy is not blocked by disk work.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(MyApplication.getFavorites());
        editor.putString("Favorites", json);
        editor.putString("Local Language", MyApplication.sLocalLanguage);
        editor.putString("Font Size", MyApplication.sFontSize);
        editor.putBoolean("Play Automatically", MyApplication.sPlayAutomatically);
        editor.putBoolean("After Call Option", MyApplication.sAfterCallOption);
        editor.putInt("Select Topic", MyApplication.sSelectedTopic);
        editor.putInt("After Call Card", MyApplication.sAfterCallCard);
        editor.putString("Mode", MyApplication.sMode);
        editor.putInt("Fixed Timeout", MyApplication.sFixedTimeout);
        editor.putInt("Auto Timeout", MyApplication.sAutoTimeout);

        editor.apply();
    }

    private void collapse_search_view(){
        // Does nothing when the search view is already iconified; otherwise iconifies it and
        // collapses its menu item.
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sub_res;
        // Back while searching closes the search instead of leaving the activity; any other key
        // goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && mSearchResultsAdapter.is_search_mode){
            collapse_search_view();
            sub_res = true;
        }
        else sub_res = super.onKeyDown(keyCode, event);
        return sub_res;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same key that onCreate reads, so the selected category survives rotation or recreation.
        savedInstanceState.putInt("Category ID", mCategoryId);
    }

    @Override
    public void OnCategoryItemSelected(int position) {
        // Category 0 selects the favorites menu and every other category the ordinary one; then a
        // new card fragment for the category replaces the old.
        mCategoryId = position;
        // this for tablets only
        if(mCategoryId == 0)set_favorite_toolbar();
        else set_ordinary_toolbar();
        // replace card fragment
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        mCardFragment = CardFragment.newInstance(mCategoryId);
        fragmentTransaction.replace(R.id.card_container, mCardFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void ChangeIconPlayAll() {
        // A restored card fragment replaced in onCreate detaches before the menu is built.
        if (mCategoryId != 0 && mMenu != null) {
            // The play/pause item sits at index 1 in the tablet menus and index 0 in the phone
            // menu.
            if(MyApplication.getIsTablet()) mMenu.getItem(1).setIcon(R.drawable.play_all);
            else  mMenu.getItem(0).setIcon(R.drawable.play_all);
        }
    }

    @Override
    public void ChangeIconPause() {
        // Uses the same indexes as ChangeIconPlayAll.
        if(MyApplication.getIsTablet()) mMenu.getItem(1).setIcon(R.drawable.pause);
        else  mMenu.getItem(0).setIcon(R.drawable.pause);
    }

    @Override
    public void ChangeIconDone() {
        // Edit and done icons always go to item index 1.
        mMenu.getItem(1).setIcon(R.drawable.ic_done_large);

    }

    @Override
    public void ChangeIconEdit() {
            mMenu.getItem(1).setIcon(R.drawable.ic_edit_large);
    }

    @Override
    public void ClearFavorites() {
        // Replaces the card fragment with a new one for the same category, so the pane is redrawn
        // after favorites are cleared.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        mCardFragment = CardFragment.newInstance(mCategoryId);
        fragmentTransaction.replace(R.id.card_container, mCardFragment);
        fragmentTransaction.commit();
    }

/**
 * Sets the promo flag when the key directory exists on external storage; it never sets the flag
 * back to false.
 */
public static void setIsPromoValue(){
    String path = Environment.getExternalStorageDirectory().getPath();
    File dir = new File(path + "/.langSettings/English/key/");
    if (dir.exists()){
        MyApplication.isPromoVersion = true;
    }
}

    /**
     * Called on an automatic offer; isPromoVersion ends true whether or not the key directory
     * exists. Only when the directory is missing does it create it, write key.txt and show the
     * congratulation dialog, so the dialog appears once until that directory is removed.
     */
    void checkPromoVersion(){
        String path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(path + "/.langSettings/English/key/");
        if (!dir.exists()){
            Calendar calend = Calendar.getInstance();
            int month = calend.get(Calendar.DAY_OF_MONTH);
                dir.mkdirs();
                MyApplication.isPromoVersion = true;
            File gpxfile = new File(dir, "key.txt");
            try {
                FileWriter writer = new FileWriter(gpxfile);
                writer.append("PROMO_KEY_PLACEHOLDER");
                writer.flush();
                writer.close();
            } catch (IOException e){}

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.app_name));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage("Congrats! You have full version (ads removed), thanks to the AppGratis");
            // The OK button only dismisses the dialog.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                } });
            alert.show();
        }
        else {
            MyApplication.isPromoVersion = true;
        }
    }


}
