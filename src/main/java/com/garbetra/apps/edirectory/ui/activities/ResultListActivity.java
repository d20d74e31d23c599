/*
 * Shows one module's result list for a category, configured entirely from launch extras. onCreate
 * reads the title, module and category id, maps the module to an action bar icon and subtitle,
 * then inflates the layout and puts a ResultListFragment built from module and category into the
 * container. Items picked in the fragment come back through onAKObjectSelected and are handed to
 * the shared DefaultDetailOpenner.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.garbetra.apps.edirectory.DefaultDetailOpenner;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.OnAKObjectListener;
import com.garbetra.apps.edirectory.ui.detail.ResultListFragment;
import com.zaltenix.R;

public class ResultListActivity extends BaseActivity implements OnAKObjectListener {

	public static final String EXTRA_CATEGORY_ID = "";
	public static final String EXTRA_EDIRECTORY_MODULE = "module";
	public static final String EXTRA_TITLE = "title";
	private String mTitle;
	private int mModule;
	private long mCategoryId;

	private ResultListFragment mResultListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideProgressBar();

		Intent intent = getIntent();
		mTitle = intent.getStringExtra(EXTRA_TITLE);
		// A missing module extra yields -1, which matches no case below and so ends in the
		// UnsupportedOperationException.
		mModule = intent.getIntExtra(EXTRA_EDIRECTORY_MODULE, -1);
		// Without a category extra the fragment is built with category 0.
		mCategoryId = intent.getLongExtra(EXTRA_CATEGORY_ID, 0);
		int resIconId = 0;
		int resSubTitleId = 0;
		// Module ids: 1 articles, 2 classifieds, 3 deals, 4 events, 5 listings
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

		setupActionBarNavigationStandardMode(resIconId, R.string.menu_sections);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSubtitle(resSubTitleId);
		// When no title extra is given, the action bar keeps the title it already has and only the
		// subtitle names the module.
		if (!TextUtils.isEmpty(mTitle)) {
			actionBar.setTitle(mTitle);
		}

		setContentView(R.layout.main);
		setupFragment();
	}

	/**
	 * Uses replace rather than add, so whatever fragment sits in the container is swapped for the
	 * new one on every onCreate, including after recreation.
	 */
	private void setupFragment() {
		mResultListFragment = ResultListFragment.newInstance(mModule, mCategoryId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, mResultListFragment);
		ft.commit();
	}

	@Override
	public void onAKObjectSelected(AKObject object) {
		DefaultDetailOpenner.get(this).onAKObjectSelected(object);
	}

}
