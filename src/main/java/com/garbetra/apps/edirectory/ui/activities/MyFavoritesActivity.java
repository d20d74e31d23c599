/*
 * Shows the user's saved favorites in five swipeable tabs, one per content type, and opens the
 * matching detail screen when an item is picked. onCreate fills a private FragmentPagerAdapter
 * with tab descriptors that share one fragment class and differ in an upper-cased title and an
 * argument bundle carrying a provider content URI. The pager then builds each tab's fragment from
 * its descriptor when it is needed. The fragments report picks back through onFavoriteSelected,
 * which chooses the detail activity from the object's runtime type.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.provider.EdirectoryContract;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.MyFavoriteFragment;
import com.zaltenix.R;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Locale;

public class MyFavoritesActivity extends BaseActivity implements MyFavoriteFragment.OnFavoriteSelectionListener {

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs_strip);
		setSupportProgressBarVisibility(false);

		// All tabs are added before the adapter is attached, because addTab does not notify the
		// pager of a change; the call order here is the order of the tabs on screen.
		mAdapter = new PagerAdapter(getSupportFragmentManager(), this);
		mAdapter.addTab(MyFavoriteFragment.class, getString(R.string.articles).toUpperCase(Locale.getDefault()), createArguments(EdirectoryContract.Articles.CONTENT_URI));
		mAdapter.addTab(MyFavoriteFragment.class, getString(R.string.classifieds).toUpperCase(Locale.getDefault()), createArguments(EdirectoryContract.Classifieds.CONTENT_URI));
		mAdapter.addTab(MyFavoriteFragment.class, getString(R.string.deals).toUpperCase(Locale.getDefault()), createArguments(EdirectoryContract.Deals.CONTENT_URI));
		mAdapter.addTab(MyFavoriteFragment.class, getString(R.string.events).toUpperCase(Locale.getDefault()), createArguments(EdirectoryContract.Events.CONTENT_URI));
		mAdapter.addTab(MyFavoriteFragment.class, getString(R.string.businesses).toUpperCase(Locale.getDefault()), createArguments(EdirectoryContract.Listings.CONTENT_URI));

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.blue_10));
		pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		pagerTabStrip.setTextColor(Color.WHITE);

		hideProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupActionBarNavigationListMode();
	}

	/**
	 * Wraps the URI as the data of an otherwise empty Intent and passes it to
	 * intentToFragmentArguments, whose resulting bundle becomes the arguments of that tab's
	 * fragment.
	 */
	private Bundle createArguments(Uri uri) {
		Intent intent = new Intent().setData(uri);
		return intentToFragmentArguments(intent);
	}

	/**
	 * Dispatch is by instanceof, so an object of none of the five types starts nothing; each
	 * detail activity gets the object as an extra under its own key, and the result is false in
	 * every branch.
	 */
	@Override
	public boolean onFavoriteSelected(AKObject object) {
		if (object instanceof AKClassified) {
			Intent intent = new Intent(this, ClassifiedDetailActivity.class);
			intent.putExtra("classified", object);
			startActivity(intent);
		} else if (object instanceof AKListing) {
			Intent intent = new Intent(this, ListingDetailActivity.class);
			intent.putExtra("listing", object);
			startActivity(intent);
		} else if (object instanceof AKEvent) {
			Intent intent = new Intent(this, EventDetailActivity.class);
			intent.putExtra("event", object);
			startActivity(intent);
		} else if (object instanceof AKArticle) {
			Intent intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("article", object);
			startActivity(intent);
		} else if (object instanceof AKDeal) {
			Intent intent = new Intent(this, DealDetailActivity.class);
			intent.putExtra("deal", object);
			startActivity(intent);
		}
		return false;
	}

	/**
	 * Keeps tab descriptors in insertion order, so position n maps to the nth addTab call for the
	 * fragment, the title and the count.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		private final ArrayList<TabInfo> mTabs = Lists.newArrayList();
		private Context mContext;

		/**
		 * Holds everything getItem and getPageTitle need for one tab.
		 */
		private class TabInfo {
			private final Class<?> cls;
			private final Bundle args;
			private final String title;

			public TabInfo(Class<?> cls, String title, Bundle args) {
				this.cls = cls;
				this.title = title;
				this.args = args;
			}
		}

		public PagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}

		public void addTab(Class<?> cls, String title, Bundle args) {
			mTabs.add(new TabInfo(cls, title, args));
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.cls.getName(), info.args);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).title;
		}

	}

}
