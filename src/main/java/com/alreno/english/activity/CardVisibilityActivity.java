/*
 * Lets the user pick how cards are shown and set two timeouts, all kept in static MyApplication
 * fields that change as soon as a control is touched. On open, checkRadioButton marks the radio
 * button for the current sMode and the text views show each timeout divided by 10. The radio
 * handler writes "Auto", "Fixed" or "Touch" to sMode. The plus/minus handlers step the timeouts
 * within fixed limits and refresh their text.
 */
package com.alreno.english.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alreno.english.MyApplication;
import com.alreno.english.R;

public class CardVisibilityActivity extends AdBannerActivity {

    /**
     * Shows sFixedTimeout as a tenth of its stored value.
     */
    private TextView textViewFixed;
    private TextView textViewAuto;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.setActivityOrientation(this);
        setContentView(R.layout.activity_card_visibility);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_card_visibility);
        // Runs before the text views are looked up, since it needs only the radio buttons.
        checkRadioButton();

        textViewFixed = (TextView) findViewById(R.id.text_view_fixed);
        // Values are stored in tenths, e.g. 15 is shown as "1.5".
        textViewFixed.setText(Double.toString(MyApplication.sFixedTimeout / 10.0));

        textViewAuto = (TextView) findViewById(R.id.text_view_auto);
        textViewAuto.setText(Double.toString(MyApplication.sAutoTimeout / 10.0));

        MyApplication.setIsPromoValue();
    }

    /**
     * Public with a single View parameter, the shape Android needs for click handlers declared in
     * a layout; the choice takes effect at once, with no save step.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_auto:
                MyApplication.sMode = "Auto";
                break;
            case R.id.radio_fixed:
                MyApplication.sMode = "Fixed";
                break;
            case R.id.radio_touch:
                MyApplication.sMode = "Touch";
                break;
        }
    }

    private void checkRadioButton() {
        RadioButton radioButton;
        // An unrecognised mode checks the Auto button but leaves sMode itself unchanged.
        switch (MyApplication.sMode) {
            case "Auto":
                radioButton = (RadioButton) findViewById(R.id.radio_auto);
                break;
            case "Fixed":
                radioButton = (RadioButton) findViewById(R.id.radio_fixed);
                break;
            case "Touch":
                radioButton = (RadioButton) findViewById(R.id.radio_touch);
                break;
            default:
                radioButton = (RadioButton) findViewById(R.id.radio_auto);
                break;
        }
        radioButton.setChecked(true);
    }

    public void onButtonFixedMinus(View view) {
        // Steps of 5 between 0 and 100, e.g. 50 goes to 45 and shows "4.5"; at 0 the press is
        // ignored.
        if (MyApplication.sFixedTimeout != 0) {
            MyApplication.sFixedTimeout -= 5;
            textViewFixed.setText(Double.toString(MyApplication.sFixedTimeout / 10.0));
        }
    }

    public void onButtonFixedPlus(View view) {
        // The 100 limit is the counterpart of the 0 check in onButtonFixedMinus.
        if (MyApplication.sFixedTimeout != 100) {
            MyApplication.sFixedTimeout += 5;
            textViewFixed.setText(Double.toString(MyApplication.sFixedTimeout / 10.0));
        }
    }

    public void onButtonAutoMinus(View view) {
        // Steps of 1 between 0 and 10, e.g. 7 goes to 6 and shows "0.6".
        if (MyApplication.sAutoTimeout != 0) {
            MyApplication.sAutoTimeout -= 1;
            textViewAuto.setText(Double.toString(MyApplication.sAutoTimeout / 10.0));
        }
    }

    public void onButtonAutoPlus(View view) {
        // At 10, which shows as "1.0", further presses are ignored.
        if (MyApplication.sAutoTimeout != 10) {
            MyApplication.sAutoTimeout += 1;
            textViewAuto.setText(Double.toString(MyApplication.sAutoTimeout / 10.0));
        }
    }
}
