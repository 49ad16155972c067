// Stand-in for the Android support library's SearchView, which no registry here serves: the
// framework SearchView under the support name.
package android.support.v7.widget;

import android.content.Context;

/**
 * This extends the framework SearchView, unlike the support class, which does not.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
