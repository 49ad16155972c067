/*
 * Static ad hooks that take views, layout containers and contexts; in the code here, check_ads
 * returns true for every context and the other methods return without touching their arguments.
 */
package com.alreno.english.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class adManager {
    public static boolean check_ads(Context activity_context) {
        return true;
    }

    public static void alloc_space_for_banner(View blue_line, View ad_view)
    {

    }

    public static void requestNewInter(Context activity_ctx)
    {

    }

    public static void delete_global_banner(View blue_line, View ad_view)
    {

    }
    public static void update_main_menu_banner(Context activity_context, RelativeLayout adContainer)
    {

    }
    public static void update_after_call_banner(Context activity_context, RelativeLayout adContainer)
    {

    }
}
