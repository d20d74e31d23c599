/*
 * Lists the categories of one module and drills down through them. The module, an optional parent
 * category id and an optional title arrive as intent extras. The module chooses the action bar
 * icon and subtitle, and a non-empty title replaces the bar title. CategoryListFragment is given
 * the module and the id, and it reports taps back through onCategorySelected. A category with
 * subcategories opens another instance of this activity, and a category with active items opens
 * ResultListActivity.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.CategoryListFragment;
import com.zaltenix.R;

public class CategoryListActivity extends BaseActivity implements CategoryListFragment.OnCategorySelectionListener {

    public static final String EXTRA_CATEGORY_ID = "";
    /**
     * Matches the literal "module" key that CategoriesActivity puts on its intents.
     */
    public static final String EXTRA_MODULE = "module";
    public static final String EXTRA_TITLE = "title";
    private CategoryListFragment mCategoryListFragment;
    /**
     * Stays 0 when the intent carries no id, which is the case for entries started from
     * CategoriesActivity.
     */
    private long mCategoryId = 0;
    private String mTitle;
    private int mModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideProgressBar();
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        // A missing module gives -1, which reaches the default branch and throws. Every caller
        // must therefore supply one of the five modules handled below.
        mModule = intent.getIntExtra(EXTRA_MODULE, -1);
        mCategoryId = intent.getLongExtra(EXTRA_CATEGORY_ID, 0);
        int resIconId = -1;
        int resSubTitleId = 0;
        switch (mModule) {
            case AKModule.ARTICLE:
                resIconId = R.drawable.ic_action_articles_light;
                resSubTitleId = R.string.articles;
                break;
            case AKModule.CLASSIFIED:
                resIconId = R.drawable.ic_action_classifieds_light;
                resSubTitleId = R.string.classifieds;
                break;
            case AKModule.DEAL:
                resIconId = R.drawable.ic_action_deal_light;
                resSubTitleId = R.string.deals;
                break;
            case AKModule.EVENT:
                resIconId = R.drawable.ic_action_calendar;
                resSubTitleId = R.string.events;
                break;
            case AKModule.LISTING:
                resIconId = R.drawable.ic_action_businesses_light;
                resSubTitleId = R.string.businesses;
                break;
            default:
                throw new UnsupportedOperationException("Unknown module");
        }
        // Sets the module's icon first. The subtitle names the module, and a non-empty title from
        // the parent category then replaces the bar title.
        setupActionBarNavigationStandardMode(resIconId, R.string.menu_sections);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(resSubTitleId);
        if(!TextUtils.isEmpty(mTitle)) {
            actionBar.setTitle(mTitle);
        }
        // The layout must be set before setupFragment, because the transaction targets
        // fragment_container inside it.
        setContentView(R.layout.main);
        setupFragment();
    }

    private void setupFragment() {
        mCategoryListFragment = CategoryListFragment.newInstance(mModule, mCategoryId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Using replace means the container holds only the newest fragment, even when onCreate
        // runs again and builds another one.
        ft.replace(R.id.fragment_container, mCategoryListFragment);
        ft.commit();
    }

    @Override
    public void onCategorySelected(AKCategory category) {
        // Subcategories take precedence over items. A category that has neither is ignored on tap.
        // The module is passed on so the next screen keeps the same icon and subtitle.
        if (category.getTotalSub() > 0) {
            Intent intent = new Intent(this, getClass());
            intent.putExtra(EXTRA_CATEGORY_ID, category.getId());
            intent.putExtra(EXTRA_TITLE, category.getTitle());
            intent.putExtra(EXTRA_MODULE, mModule);
            startActivity(intent);
        } else if (category.getActiveItemsCount() > 0){
            Intent intent = new Intent(this, ResultListActivity.class);
            intent.putExtra(EXTRA_MODULE, mModule);
            intent.putExtra(EXTRA_TITLE, category.getTitle());
            intent.putExtra(EXTRA_CATEGORY_ID, category.getId());
            startActivity(intent);
        }
    }
}
