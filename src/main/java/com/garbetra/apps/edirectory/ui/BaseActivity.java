/*
 * Base activity for the app's screens, shared through inheritance. It sets up the action bar in
 * one of two ways: a drop-down list that switches between the main screens, or a standard bar with
 * an up button. It also wires a share menu item to a share provider, and starts and stops a banner
 * helper with the activity's lifecycle. Back and up first pop the fragment back stack, and on the
 * map screen leaving asks for confirmation. Two static helpers turn an intent into fragment
 * arguments and back again, using the key "_uri" to carry the intent's data.
 */
package com.garbetra.apps.edirectory.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.garbetra.apps.edirectory.ui.activities.AboutActivity;
import com.garbetra.apps.edirectory.ui.activities.CategoriesActivity;
import com.garbetra.apps.edirectory.ui.activities.EventActivity;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.garbetra.apps.edirectory.ui.activities.MyFavoritesActivity;
import com.garbetra.apps.edirectory.ui.activities.SettingsActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.NavigationSpinnerAdapter;
import com.garbetra.apps.edirectory.util.BannerHelper;
import com.garbetra.apps.edirectory.util.UIUtils;
import com.zaltenix.R;

public class BaseActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, ShareActionProvider.OnShareTargetSelectedListener {

    /**
     * Created only by setupActionBarNavigationListMode, which is also the only place this activity
     * is registered as the navigation listener, so onNavigationItemSelected always finds it set.
     */
    private NavigationSpinnerAdapter mAdapter;

    /**
     * Set in onPrepareOptionsMenu only when the menu has a share item; until then setShareIntent
     * just stores the intent.
     */
    private ShareActionProvider mShareActionProvider;

    /**
     * Stays null on screens whose menu has no share item, so the show and hide helpers do nothing
     * there.
     */
    private MenuItem mShareItem;

    /** The intent this screen shares, given to the provider again each time the screen resumes. */
    private Intent mShareIntent;

    /**
     * Created in onCreate and driven by onStart and onStop, so a subclass must call super in all
     * three.
     */
    private BannerHelper mBannerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set, so subclasses must
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Starts with the indeterminate spinner hidden, so a screen shows it only while it loads
        // something.
        hideProgressBar();
        mBannerHelper = new BannerHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBannerHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share provider keeps one intent per history file, which every screen shares, so
        // without this the screen opened last would decide what this one shares.
        if (mShareIntent != null) {
            setShareIntent(mShareIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBannerHelper.onStop();
    }

    @SuppressWarnings("deprecation")
    protected void setupActionBarNavigationListMode() {
        // A new adapter is built on each call, and AboutActivity calls this from onResume.
        mAdapter = new NavigationSpinnerAdapter(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mAdapter, this);
        // Selecting the current screen's position calls back into onNavigationItemSelected. There
        // the item's class equals this class, so nothing is started. This holds only while
        // positions 0 to 5 match the adapter's order; for example CategoriesActivity selects 1,
        // which must be the categories entry. Screens not in this chain select no item here.
        if (this instanceof MapSearchActivity) {
            actionBar.setSelectedNavigationItem(0);
            actionBar.setIcon(R.drawable.ic_action_map);
        } else if (this instanceof CategoriesActivity) {
            actionBar.setSelectedNavigationItem(1);
            actionBar.setIcon(R.drawable.ic_action_categories_light);
        } else if (this instanceof EventActivity) {
            actionBar.setSelectedNavigationItem(2);
            actionBar.setIcon(R.drawable.ic_action_calendar);
        } else if (this instanceof MyFavoritesActivity) {
            actionBar.setSelectedNavigationItem(3);
            actionBar.setIcon(R.drawable.ic_action_favourites_light);
        } else if (this instanceof SettingsActivity) {
            actionBar.setSelectedNavigationItem(4);
            actionBar.setIcon(R.drawable.ic_action_settings_light);
        } else if (this instanceof AboutActivity) {
            actionBar.setSelectedNavigationItem(5);
            actionBar.setIcon(R.drawable.ic_action_about_light);
        }
    }

    @SuppressWarnings("deprecation")
    protected void setupActionBarNavigationStandardMode(int resIconId, int resTitleId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setIcon(resIconId);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A title id of -1 means keep whatever title the bar already has.
        if (resTitleId != -1)
            actionBar.setTitle(resTitleId);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean selected;
        // Compares exact classes, so a subclass of a listed screen would count as a different
        // screen and be started again.
        Class<?> clss = mAdapter.getItem(itemPosition).cls;
        if (getClass().equals(clss)) {
            selected = false;
        } else {
            Intent intent = new Intent(this, clss);
            // CLEAR_TOP finishes any activities above an existing instance of the target rather
            // than stacking another copy, and NO_ANIMATION makes the switch look like it happens
            // in place.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            selected = true;
        }
        return selected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation, so the provider, history file and listener are set again
        // each time.
        mShareItem = menu.findItem(R.id.menu_share);
        if (mShareItem != null) {
            mShareActionProvider = (ShareActionProvider) mShareItem.getActionProvider();
            mShareActionProvider.setShareHistoryFileName("share_history.xml");
            mShareActionProvider.setOnShareTargetSelectedListener(this);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getSupportFragmentManager();
                // Up behaves like back: it pops a fragment back stack entry when there is one,
                // else it closes this screen rather than going to a parent.
                if (fm.getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    finish();
                }
                break;

            case R.id.menu_search:
                // Before Honeycomb the framework search dialog opens with no initial query and
                // empty app data. From Honeycomb on the item is reported as not handled here.
                if (!UIUtils.hasHoneycomb()) {
                    startSearch(null, false, Bundle.EMPTY, false);
                    return true;
                } else {
                    consumed = false;
                }
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Helper that builds {@link Bundle} equivalent of the given intent.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle fragmentArgs = new Bundle();
        // A null intent yields an empty bundle rather than null.
        if (intent == null) {
            return fragmentArgs;
        }

        Uri data = intent.getData();
        if (data != null) {
            // A bundle has no data slot, so the URI goes under "_uri", the key
            // fragmentArgumentsToIntent reads back.
            fragmentArgs.putParcelable("_uri", data);
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Extras are merged after the URI, so an extra that is itself named "_uri" replaces
            // it.
            fragmentArgs.putAll(intent.getExtras());
        }

        return fragmentArgs;
    }

    /**
     * Helper that builds equivalent of the given {@link Bundle} fragment
     * argument.
     */
    public static Intent fragmentArgumentsToIntent(Bundle fragmentArgs) {
        Intent intent = new Intent();
        // A null bundle yields an empty intent.
        if (fragmentArgs == null) {
            return intent;
        }

        Uri data = fragmentArgs.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        // Everything is copied, and then "_uri" is dropped so the URI lives only in the data.
        // Round trip: data U with extra id=5 becomes {_uri:U, id:5}, then data U with extras
        // {id:5}.
        intent.putExtras(fragmentArgs);
        intent.removeExtra("_uri");
        return intent;
    }

    protected void setShareIntent(Intent shareIntent) {
        // Stored first so that onResume can hand it to the provider again later, even if no
        // provider exists yet.
        mShareIntent = shareIntent;
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // User has chosen the target, start it directly.
        startActivity(intent);

        return true;
    }
    
    @Override
    public void onBackPressed() {
        // Fragment back stack entries are popped before the screen itself is left.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (stackCount > 0) {
            super.onBackPressed();
        } else if (this instanceof MapSearchActivity) {
            // Falls back to the old dialog theme, and uses Holo from Honeycomb on.
            ContextThemeWrapper contextTheme = new ContextThemeWrapper(this, android.R.style.Theme_Dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                contextTheme = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);
            AlertDialog alert = new AlertDialog.Builder(contextTheme)
                    .setMessage(R.string.confirm_leave_app)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalizeApp();
                        }
                    }).create();
            alert.show();
        } else {        
            super.onBackPressed();
        }
    }
    
    /**
     * Finishes this activity and then kills this app's own process, which ends every other
     * component running in it too.
     */
    public void finalizeApp() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void hideProgressBar() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    public void showProgressBar() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    /**
     * Does nothing until the menu has been prepared with a share item.
     */
    protected void hideShareMenuItem() {
        if (mShareItem != null) {
            mShareItem.setVisible(false);
        }
    }

    protected void showShareMenuItem() {
        if (mShareItem != null) {
            mShareItem.setVisible(true);
        }
    }
}
