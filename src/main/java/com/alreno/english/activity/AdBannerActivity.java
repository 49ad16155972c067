package com.alreno.english.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity of the app. Ads are handled by {@link com.alreno.english.util.adManager},
 * which does nothing, so no banner is shown here.
 */
public class AdBannerActivity extends AppCompatActivity {
}
