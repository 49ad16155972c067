// Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
// an Activity whose support action bar is the framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuInflater;
import android.widget.Toolbar;

/**
 * This extends Activity, while the support class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
    private MenuInflater mMenuInflater;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mMenuInflater = null;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Menus and their action views take the action bar's theme, as in the support library.
     */
    @Override
    public MenuInflater getMenuInflater() {
        if (mMenuInflater == null)
            mMenuInflater = new MenuInflater(getActionBar() != null ? getActionBar().getThemedContext() : this, this);
        return mMenuInflater;
    }
}
