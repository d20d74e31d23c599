/*
 * Lets a pager adapter give an icon resource for each page.
 */
package com.garbetra.apps.edirectory.ui.widget;

public interface IconPagerAdapter {
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
