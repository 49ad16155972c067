/*
 * Holds fixed configuration values for the app: language codes, purchase and promo names, the
 * push-service key, ad unit ids and test device ids. It also holds the ordered list of category
 * icon resources, which MyApplication.readData pairs with category names by position.
 */
package com.alreno.english;

public class Constants {
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String target_language = "en";
    public static final String in_app_purchace_name = "english_ad_free";


    public static final String batch_lang_name = "English";                            // display name of the language
    public static final String batch_promo_value = "YOUR_PROMO_VALUE";

    // Batch
    public static final String batch_api_key = "YOUR_BATCH_API_KEY";


    // Developer's devices Id
    public static final String ad_test_device_1 = "YOUR_TEST_DEVICE_ID_1";
    public static final String ad_test_device_2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String ad_test_device_3 = "YOUR_TEST_DEVICE_ID_3";

    public static final String in_app_banner_unit_id = "YOUR_IN_APP_BANNER_UNIT_ID";
    public static final String after_call_banner_unit_id = "YOUR_AFTER_CALL_BANNER_UNIT_ID";
    public static final String interstitial_unit_id = "YOUR_INTERSTITIAL_UNIT_ID";


    /**
     * Icon for each category, in the same order as the categories string array. readData gives
     * category i the icon at index i, and categories past the 24th get no icon, so reordering
     * either list mismatches the icons.
     */
    private static Integer[] sThumbIds = {
            R.mipmap.common_phrases_icon,
            R.mipmap.greetings_icon,
            R.mipmap.body_icon,
            R.mipmap.family_icon,
            R.mipmap.activities_icon,
            R.mipmap.dating_icon,
            R.mipmap.eating_icon,
            R.mipmap.food_drink_icon,
            R.mipmap.shopping_icon,
            R.mipmap.hobbies_icon,
            R.mipmap.date_icon,
            R.mipmap.numbers_icon,
            R.mipmap.animal_icon,
            R.mipmap.time_icon,
            R.mipmap.weather_icon,
            R.mipmap.fruits_vegetables_icon,
            R.mipmap.study_icon,
            R.mipmap.jobs_occupations_icon,
            R.mipmap.color_icon,
            R.mipmap.directions_icon,
            R.mipmap.places_icon,
            R.mipmap.travel_icon,
            R.mipmap.hotel_icon,
            R.mipmap.transport_icon
    };

    /**
     * Returns the shared array itself, so a caller that writes into it changes the icons for every
     * later readData call.
     */
    public static Integer[] getThumbIds(){
        return sThumbIds;
    }
}
