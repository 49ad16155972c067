/*
 * Shows one phrase card (phrase, transcription, translation) from a chosen topic, with a topic
 * spinner in the top toolbar and previous, next, enable/disable and search actions in the bottom
 * toolbar. onCreate sets up both toolbars, then configure_card builds cardsFromTopic and restores
 * the saved position, then setListeners creates the search results adapter. The shared index
 * MyApplication.sAfterCallCard selects the card from cardsFromTopic and is stored under "After
 * Call Card", while the topic lives in MyApplication.sSelectedTopic and "Select Topic". The
 * have_any_touches_in_card flag stops the timed close in the "Auto" and "Fixed" modes, and
 * onDestroy advances the index so the next showing starts one card further on.
 */
package com.alreno.english.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.english.MyApplication;
import com.alreno.english.R;
import com.alreno.english.adapter.AfterCallCardSpinnerAdapter;
import com.alreno.english.adapter.SearchFromAllAdapter;
import com.alreno.english.model.Card;
import com.alreno.english.model.Category;
import com.alreno.english.model.Favorite;
import com.alreno.english.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AfterCallCardActivity extends AdBannerActivity {

    /**
     * Set to this in onCreate after the toolbars are configured; the listeners that read it only
     * run after onCreate returns.
     */
    private Context mContext;
    private Toolbar toolbar, toolbar_bottom;

    SearchView searchView;
    MenuItem searchMenuItem;
    ListView mListView;
    /**
     * Looked up in configure_card; the search open and close listeners and update_card rely on
     * them being set by then.
     */
    TextView translationTextView, phraseTextView, transcriptionTextView;
    LinearLayout card_layout;

    /**
     * Starts false; the toolbar, spinner, icon and card tap handlers set it to true, and the
     * delayed close runnables in configure_card skip finish() once it is true.
     */
    volatile boolean have_any_touches_in_card;

    /**
     * Default shared preferences, assigned in configure_card and used by update_card and onDestroy
     * to save the card index.
     */
    SharedPreferences sharedPrefs;
    Spinner categories_spinner;
    private ImageView mPlayImageView;
    /**
     * Card currently displayed, always cardsFromTopic.get(MyApplication.sAfterCallCard);
     * mediaPlayerPlay reads its sound id.
     */
    private Card mTmpCard;
    private MediaPlayer mMediaPlayer;
    /**
     * Cards of the selected topic in display order; set_new_topic refills this same list in place.
     */
    ArrayList<Card> cardsFromTopic;

    /**
     * Cleared in configure_card when a phone screen is narrower than 336 dp.
     */
    boolean showBanner;

    /**
     * Created in setListeners; its is_search_mode flag tells onKeyDown and the search listeners
     * whether the result list is showing.
     */
    SearchFromAllAdapter mSearchResultsAdapter;

    /**
     * Toolbars are configured before configure_card, so their listeners may refer to the text
     * views only because they run later, on user action.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_after_call_card );
        card_layout = (LinearLayout) findViewById( R.id.linear_layout_2 );

        toolbar = findViewById( R.id.toolbar );
        configure_action_bar();

        toolbar_bottom = findViewById( R.id.toolbar_bottom );
        configure_bottom_toolbar();

        mContext = this;
        have_any_touches_in_card = false;
        showBanner = true;

        configure_card();
        setListeners();

        MyApplication.setIsPromoValue();
    }
    /**
     * Only acts while the search view is expanded; iconifying it and collapsing the menu item
     * return the bottom toolbar to its normal state.
     */
    private void collapse_search_view() {
        if ( !searchView.isIconified() ) {
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * In search mode the back key closes the search and is consumed, so the activity stays open;
     * otherwise the default back handling runs.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        boolean result;
        if ( keyCode == KeyEvent.KEYCODE_BACK && mSearchResultsAdapter.is_search_mode ) {
            collapse_search_view();
            result = true;
        }
        else result = super.onKeyDown( keyCode, event );
        return result;
    }
    /**
     * Clicking a result plays that row's sound, records the row as clicked and redraws the list so
     * the adapter can show the new state.
     */
    private void setListeners() {
        mListView = findViewById( R.id.list_view_for_search_results );
        mSearchResultsAdapter = new SearchFromAllAdapter( this, true );
        mListView.setAdapter( mSearchResultsAdapter );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mSearchResultsAdapter.mediaPlayerPlay( position, false );
                mSearchResultsAdapter.clicked = position;
                mSearchResultsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.action_bar_after_call_card, menu );
        return true;
    }

    /**
     * The exit item marks the card as touched before finishing; every other item falls through to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result = true;
        int id = item.getItemId();

        switch ( id ) {
            case R.id.exit: catch_touch(); have_any_touches_in_card = true; finish(); break;

            default:
                result = super.onOptionsItemSelected( item );
                break;
        }
        return result;
    }

    /**
     * Configures the top toolbar: the icon returns to MainActivity, and the spinner switches
     * topics.
     */
    private void configure_action_bar() {
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        ImageView icon = (ImageView) toolbar.findViewById( R.id.icon_iv );
        icon.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View view ) {
                catch_touch();
                have_any_touches_in_card = true;
                start_main_activity();
            }
        });
        //puting spinner at action bar:
        CharSequence categories_names[] = getResources().getTextArray( R.array.categories );
        // Spinner entry 0 is Favorites, so entry n for n > 0 is categories entry n - 1;
        // set_new_topic uses the same offset.
        List<String> categories_names_list = new ArrayList<>();
        categories_names_list.add( getString( R.string.title_favorites ) );
        for ( CharSequence curr_string : categories_names ) {
            categories_names_list.add( curr_string.toString() );
        }
        categories_spinner = (AppCompatSpinner) toolbar.findViewById( R.id.spinner );
        ArrayAdapter<String> adapter = new AfterCallCardSpinnerAdapter( this, categories_names_list );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        categories_spinner.setAdapter( adapter );
        //adding callbacks for the spinner object:
        categories_spinner.setSelection( MyApplication.sSelectedTopic );
        categories_spinner.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                catch_touch();
                have_any_touches_in_card = true;
                return false;
            }
        } );

        // The selection listener is attached in a posted Runnable, so it is registered only after
        // this setup code and the preselection have run.
        categories_spinner.post(new Runnable() {
            public void run() {
                //adding callbacks for the spinner object:
                categories_spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( AdapterView<?> adapterView, View view, int pos, long id ) {
                        catch_touch();
                        have_any_touches_in_card = true;
                        // Choosing Favorites with no saved favorites shows a dialog and puts the
                        // spinner back on the stored topic instead of switching.
                        if ( pos == 0 && MyApplication.getFavorites().size() == 0 ) {
                            Utils.AlrenoSimpleDialog( AfterCallCardActivity.this, R.string.alert_title_no_saved_favorites, R.string.alert_message_no_saved_favorites );
                            categories_spinner.setSelection( MyApplication.sSelectedTopic );
                        } else {
                            // Read before set_new_topic overwrites "Select Topic"; if the topic
                            // changed the index restarts at 0, e.g. moving from topic 3 to 5
                            // resets it, while reselecting 3 keeps the current card.
                            int old_topic_num = PreferenceManager.getDefaultSharedPreferences( mContext ).getInt( "Select Topic", 1 );
                            set_new_topic( pos );
                            if ( old_topic_num != MyApplication.sSelectedTopic ) {
                                MyApplication.sAfterCallCard = 0;
                            }
                            update_card();
                            // Plays the new card only when automatic playback is on, unlike
                            // to_new_card which always plays.
                            if ( MyApplication.sPlayAutomatically ) {
                                mediaPlayerPlay();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected( AdapterView<?> adapterView ) {
                        catch_touch();
                    }
                } );
            }
        });
    }

    private void catch_touch() {

    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task; this activity then
     * finishes itself.
     */
    private void start_main_activity() {
        Intent intent = new Intent( mContext, MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        mContext.startActivity( intent );
        finish();
    }

    /**
     * Hands the category id to MainActivity through its static field before launching it.
     */
    public void start_main_category(int category_id) {
        MainActivity.from_after_call_card = category_id;
        start_main_activity();
    }

    /**
     * Steps the index with wraparound in both directions: with 10 cards, next from 9 gives 0 and
     * previous from 0 gives 9. The new card is then shown and its sound played.
     */
    private void to_new_card( boolean to_next ) {
        MyApplication.sAfterCallCard = to_next ? ( MyApplication.sAfterCallCard + 1 >= cardsFromTopic.size() ? 0 : MyApplication.sAfterCallCard + 1 ) : ( MyApplication.sAfterCallCard - 1 < 0 ? cardsFromTopic.size() - 1 : MyApplication.sAfterCallCard - 1 );
        update_card();
        mediaPlayerPlay();
    }

    /**
     * Saves the index on every change so a later configure_card restores the same card.
     */
    private void update_card() {
        mTmpCard = cardsFromTopic.get( MyApplication.sAfterCallCard );
        phraseTextView.setText( mTmpCard.getPhrase() );
        transcriptionTextView.setText( mTmpCard.getTranscription() );
        translationTextView.setText( mTmpCard.getTranslation() );
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt( "After Call Card", MyApplication.sAfterCallCard ); //chosen position
        prefsEditor.apply();
    }

    /**
     * Stores the topic in memory and in preferences, then rebuilds cardsFromTopic. Topic 0
     * resolves each favorite's category, section and card indexes into a card; topic n
     * concatenates the cards of every section of category n - 1 in order, e.g. topic 2 with
     * sections of 3 and 4 cards gives 7 cards from category index 1.
     */
    private void set_new_topic( int selectedOption ) {
        MyApplication.sSelectedTopic = selectedOption;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor sp_Editor = sharedPrefs.edit();
        sp_Editor.putInt( "Select Topic", MyApplication.sSelectedTopic );
        sp_Editor.apply();
        cardsFromTopic.clear();
        ArrayList<Category> categories = MyApplication.getCategories();
        if ( MyApplication.sSelectedTopic == 0 ) {
            ArrayList<Favorite> favorites = MyApplication.getFavorites();
            for ( int i = 0; i < favorites.size(); ++i ) {
                Favorite tmpFavorite = favorites.get( i );
                cardsFromTopic.add( categories.get( tmpFavorite.getCategoryId() ).getSections().get( tmpFavorite.getSectionId() ).getCards().get( tmpFavorite.getCardId() ) );
            }
        }
        else {
            for ( int i = 0; i < categories.get( MyApplication.sSelectedTopic - 1 ).getSections().size(); ++i ) {
                cardsFromTopic.addAll( categories.get( MyApplication.sSelectedTopic - 1 ).getSections().get( i ).getCards() );
            }
        }
    }

    /**
     * Sizes the card container, builds the card list, restores and shows the saved card, wires
     * card taps and sets up the closing rule chosen by MyApplication.sMode.
     */
    private void configure_card() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

        RelativeLayout mContainer = (RelativeLayout) findViewById( R.id.activity_container );
        int width_dp;
        // Tablets use a third of the screen width with a floor of 336 dp: 1280 dp gives 426, 900
        // dp gives 336.
        if ( MyApplication.getIsTablet() ) {
            width_dp = getResources().getConfiguration().screenWidthDp;
            int tmp = width_dp / 3;
            width_dp = tmp < 336 ? 336 : tmp;
        }
        else {
            // Phones narrower than 336 dp keep the full width and turn off the banner; wider ones
            // shrink to 95% only if that stays at least 336, so 400 dp gives 380 while 350 dp
            // stays 350.
            width_dp = getResources().getConfiguration().screenWidthDp;
            if ( width_dp < 336 ) {
                showBanner = false;
            }
            else if ( 0.95 * width_dp >= 336 ) {
                width_dp = (int) ( 0.95 * width_dp );
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( dpToPixels( width_dp, displayMetrics ), FrameLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.CENTER;
        mContainer.setLayoutParams( layoutParams );

        // displaying card: ================================================================================================================
        cardsFromTopic = new ArrayList<>();

        // Same list building as set_new_topic, using the topic already in
        // MyApplication.sSelectedTopic without writing it back to preferences.
        ArrayList<Category> categories = MyApplication.getCategories();
        if ( MyApplication.sSelectedTopic == 0 ) {
            ArrayList<Favorite> favorites = MyApplication.getFavorites();
            for ( int i = 0; i < favorites.size(); ++i ) {
                Favorite tmpFavorite = favorites.get( i );
                cardsFromTopic.add( categories.get( tmpFavorite.getCategoryId() ).getSections().get( tmpFavorite.getSectionId() ).getCards().get( tmpFavorite.getCardId() ) );
            }
        }
        else
            for ( int i = 0; i < categories.get( MyApplication.sSelectedTopic - 1 ).getSections().size(); ++i )
                cardsFromTopic.addAll( categories.get( MyApplication.sSelectedTopic - 1 ).getSections().get( i ).getCards() );

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );
        // For example a stored 12 with a 10-card list gives card 2.
        MyApplication.sAfterCallCard = sharedPrefs.getInt( "After Call Card", 0 ); //chosen position
        // the stored position may be beyond the current list, wrap it around
        MyApplication.sAfterCallCard = MyApplication.sAfterCallCard % cardsFromTopic.size();
        mTmpCard = cardsFromTopic.get( MyApplication.sAfterCallCard );

        phraseTextView = (TextView) findViewById( R.id.text_view_phrase );
        phraseTextView.setText( mTmpCard.getPhrase() );
        phraseTextView.setBackgroundColor( Color.CYAN );
        transcriptionTextView = (TextView) findViewById( R.id.text_view_transcription );
        transcriptionTextView.setText( mTmpCard.getTranscription() );
        translationTextView = (TextView) findViewById( R.id.text_view_translation );
        translationTextView.setText( mTmpCard.getTranslation() );
        mPlayImageView = (ImageView) findViewById( R.id.image_view_play );
        mPlayImageView.setImageResource( R.drawable.volume_gray );

        // The 750 ms delay lets the card appear before its sound starts.
        if ( MyApplication.sPlayAutomatically ) {
            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                public void run() {
                    mediaPlayerPlay();
                }
            }, 750 );
        }

        // Tapping the card area or the phrase text replays the sound and marks the card as
        // touched, which also stops the timed close.
        LinearLayout phrase_layout = (LinearLayout) findViewById( R.id.linear_layout_2 );
        phrase_layout.setOnClickListener( new View.OnClickListener() {   @Override
        public void onClick( View view ) { catch_touch(); have_any_touches_in_card = true; mediaPlayerPlay();  } } );
        TextView text_view_phrase = (TextView) findViewById( R.id.text_view_phrase );
        text_view_phrase.setOnClickListener( new View.OnClickListener() {   @Override
        public void onClick( View view ) { catch_touch(); have_any_touches_in_card = true; mediaPlayerPlay();  } } );


        //adjusting texts:
        Utils.adjustFontSize( phraseTextView );
        Utils.adjustFontSize( transcriptionTextView );
        Utils.adjustFontSize( translationTextView );

        //managing close conditions:
        switch ( MyApplication.sMode ) {
            case "Auto":
                Handler handler = new Handler();
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if ( !have_any_touches_in_card ) {
                            AfterCallCardActivity.this.finish();
                        }
                    }
                }, MyApplication.sAutoTimeout * mTmpCard.getPhrase().length() * 100 );
                break;

            case "Fixed":
                handler = new Handler();
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if ( !have_any_touches_in_card ) {
                            AfterCallCardActivity.this.finish();
                        }
                    }
                }, MyApplication.sFixedTimeout * 100 );
                break;

            case "Touch":
                RelativeLayout mainLayout = (RelativeLayout)findViewById( R.id.activity_container );
                mainLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch( View view, MotionEvent motionEvent ) {
                        AfterCallCardActivity.this.finish();
                        // Returning true consumes the touch that closes the card.
                        return true;
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Sets up the bottom toolbar: previous, next and enable/disable buttons, the title tap that
     * opens search, and the search view that swaps the card for the result list.
     */
    private void configure_bottom_toolbar() {
        toolbar_bottom.inflateMenu( R.menu.action_bar_after_call_card_bottom );
        toolbar_bottom.setTitle( "" );
        toolbar_bottom.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item ) {
                boolean handled = true;
                int button_id = item.getItemId();

                switch( button_id ) {

                    case R.id.left: catch_touch(); have_any_touches_in_card = true; to_new_card( false ); break;

                    case R.id.right: catch_touch(); have_any_touches_in_card = true; to_new_card( true ); break;

                    case R.id.disable: catch_touch(); have_any_touches_in_card = true; toggle_after_call_card_option(); break;

                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        } );
        // Finds the toolbar's title TextView by scanning its children; when none is found the
        // title tap listener is simply not added.
        TextView toolbar_tv = null;
        for ( int i = 0; i < toolbar_bottom.getChildCount(); ++i ) {
            View view = toolbar_bottom.getChildAt( i );
            if ( view instanceof TextView ) {
                toolbar_tv = (TextView) view;
                break;
            }
        }
        if ( toolbar_tv != null ) {
            toolbar_tv.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    Log.e( "TEST", "Title bottom click" );
                    catch_touch();
                    have_any_touches_in_card = true;
                    searchMenuItem.expandActionView();
                }
            } );
        }

        searchMenuItem = toolbar_bottom.getMenu().findItem( R.id.search );

        // The button shows the action it will take: "enable" while the option is off, "disable"
        // while it is on.
        MenuItem disable_enable_btn = toolbar_bottom.getMenu().findItem( R.id.disable );
        if ( !MyApplication.sAfterCallOption ) {
            Utils.set_text_color_menu_item( disable_enable_btn, getResources().getString( R.string.title_menu_item_enable ), Color.WHITE );
        }
        else {
            Utils.set_text_color_menu_item( disable_enable_btn, getResources().getString( R.string.title_menu_item_disable ), Color.WHITE );
        }

        searchView = (SearchView) toolbar_bottom.findViewById( R.id.search );

        // Undoes the search layout: the bottom toolbar goes back under the card, the top toolbar
        // and card reappear and the list is hidden. Returning false keeps SearchView's own close
        // handling.
        searchView.setOnCloseListener( new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //hide search view:
                RelativeLayout.LayoutParams toolbar_layoutParams = (RelativeLayout.LayoutParams) toolbar_bottom.getLayoutParams();
                toolbar_layoutParams.addRule(RelativeLayout.BELOW, R.id.linear_layout_2);
                toolbar_bottom.setLayoutParams( toolbar_layoutParams );
                AfterCallCardActivity.this.toolbar.setVisibility(View.VISIBLE);
                card_layout.setVisibility(View.VISIBLE);
                phraseTextView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mSearchResultsAdapter.is_search_mode = false;
                mSearchResultsAdapter.search_text = "";
                return false;
            }
        } );

        // Hides the top toolbar and card, moves the bottom toolbar under the result list and
        // starts the adapter with an empty query.
        searchView.setOnSearchClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                catch_touch();
                have_any_touches_in_card = true;
                //show search view:
                AfterCallCardActivity.this.toolbar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams toolbar_layoutParams = (RelativeLayout.LayoutParams) toolbar_bottom.getLayoutParams();
                toolbar_layoutParams.addRule(RelativeLayout.BELOW, R.id.list_view_for_search_results);
                toolbar_bottom.setLayoutParams( toolbar_layoutParams );
                card_layout.setVisibility(View.INVISIBLE);
                phraseTextView.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mSearchResultsAdapter.is_search_mode = true;
                mSearchResultsAdapter.set_new_search_string( "" );
            }
        } );

        // Each text change refilters the results; submit returns false, so the keyboard action
        // gets default handling.
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit( String s ) {
                return false;
            }

            @Override
            public boolean onQueryTextChange( String s ) {
                mSearchResultsAdapter.set_new_search_string( s );
                return false;
            }
        } );
    }

    /**
     * Flips the after-call option, relabels the button to match, then either posts the
     * notification or cancels notification id 1, showing a toast in both cases.
     */
    private void toggle_after_call_card_option() {
        MyApplication.sAfterCallOption = !MyApplication.sAfterCallOption;
        if ( !MyApplication.sAfterCallOption ) {
            Utils.set_text_color_menu_item( toolbar_bottom.getMenu().findItem( R.id.disable ), getResources().getString( R.string.title_menu_item_enable ), Color.WHITE );
        }
        else {
            Utils.set_text_color_menu_item( toolbar_bottom.getMenu().findItem( R.id.disable ), getResources().getString( R.string.title_menu_item_disable ), Color.WHITE );
        }

        if ( MyApplication.sAfterCallOption ) {
            Utils.setNotification( mContext );
            Utils.AlrenoToast( mContext, R.string.toast_after_call_enabled, Toast.LENGTH_SHORT );
        }
        else {
            NotificationManager manager = (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );
            manager.cancel( 1 );
            Utils.AlrenoToast( mContext, R.string.toast_after_call_disabled, Toast.LENGTH_SHORT );
        }
    }

    /**
     * Releasing and nulling the player makes repeat calls do nothing; the icon turns gray whenever
     * a player is released.
     */
    public void mediaPlayerStop() {
        if ( mMediaPlayer != null ) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayImageView.setImageResource( R.drawable.volume_gray );
        }
    }
    /**
     * Stops any current playback first so at most one player exists. A sound id of 0 means the
     * card has no sound and nothing plays; otherwise the icon stays yellow until completion
     * releases the player.
     */
    public void mediaPlayerPlay() {
        mediaPlayerStop();

        if ( mTmpCard.getSoundId() != 0 ) {
            mMediaPlayer = MediaPlayer.create( mContext, mTmpCard.getSoundId() );
            mMediaPlayer.start();
            mPlayImageView.setImageResource( R.drawable.volume_yellow );
            mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mediaPlayer ) {
                    mediaPlayerStop();
                }
            } );
        }
    }


    /**
     * Converts dp to pixels relative to the 160 dpi baseline, truncating: 336 dp at 480 dpi gives
     * 1008 px.
     */
    public static int dpToPixels( int width_dp, DisplayMetrics displayMetrics ) {
        return width_dp * displayMetrics.densityDpi / 160;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Advances the saved index by one with wraparound, so the next card shown is the following
        // one; with 10 cards, 9 becomes 0.
        MyApplication.sAfterCallCard = ( MyApplication.sAfterCallCard + 1 ) % cardsFromTopic.size();
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt( "After Call Card", MyApplication.sAfterCallCard ); //chosen position
        prefsEditor.apply();
        mediaPlayerStop();
    }
}
