package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Ties a TabHost to a ViewPager: each tab is one page, choosing a tab shows its page and swiping
 * to a page chooses its tab. The TabHost only draws the tabs; its content is an empty view and
 * the fragments live in the pager.
 * <p/>
 * The page shown is given setMenuVisibility(true) and the others false (by FragmentPagerAdapter),
 * which fragments may use to know when they are the visible one.
 */
public class TabsAdapter extends FragmentPagerAdapter implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    private OnTabChangeListener mListener;

    /**
     * Interface definition for a callback to be invoked when the chosen tab changes, by a tap on
     * the tab or a swipe of the pager.
     */
    public interface OnTabChangeListener {
        public void onTabChanged(String tag);
    }

    /**
     * A tab's fragment class and the arguments it is created with. The same Bundle is handed to
     * the fragment, so later changes to it are seen by the fragment.
     */
    private static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Gives the TabHost an empty view as each tab's content.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * The TabHost must already be set up (TabHost.setup()).
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // The fragments are kept by the activity's support FragmentManager, so getItem runs only
        // when no fragment is kept yet for a position.
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        // Each side's change is passed to the other. The loop stops because choosing the tab or
        // page that is already current reports no change.
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        // A pager keeps only one such listener, so a later setOnPageChangeListener call on this
        // pager replaces this adapter.
        mViewPager.setOnPageChangeListener(this);
    }

    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    /**
     * Adds a tab whose page is a fragment of the given class, created with the given arguments
     * (which may be null).
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost.addTab throws when a spec has no content, so every tab gets an empty view from
        // its own factory.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        // Tabs and pages are added in the same order, so an index in mTabs is both the tab index
        // and the page position.
        mTabs.add(info);
        // The pager learns of the new page before the TabHost, which chooses its first tab (and
        // so calls onTabChanged) as soon as that tab is added.
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // The class needs a public no-argument constructor, since Fragment.instantiate creates it
        // by reflection and throws otherwise.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used directly as the page position; this holds because of the shared
        // order set up in addTab.
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
        if (mListener != null) {
            mListener.onTabChanged(tabId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Choosing a tab moves the focus to the tab widget; the focus is kept where it was so a
        // swipe does not pull it away from the page.
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // This calls onTabChanged, which sets the same page again (no change) and tells the
        // listener.
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
