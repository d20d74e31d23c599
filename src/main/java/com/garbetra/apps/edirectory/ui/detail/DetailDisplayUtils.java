/*
 * Keeps a favorite menu item's icon, checked state and title in step from one flag. True gives the
 * "on" icon, a checked item and the remove title; false gives the "off" icon, an unchecked item
 * and the add title.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.zaltenix.R;

public class DetailDisplayUtils {
    
    public static void configureFavoritedMenuItem(MenuItem favoritedMenuItem, boolean isFavorited) {
        Log.d("ListingDetailDisplayUtils", "configureFavoritedMenuItem: "+isFavorited);
        
        int resId = isFavorited ? R.drawable.ic_menu_favorite_on : R.drawable.ic_menu_favorite_off;
        
        favoritedMenuItem.setIcon(resId);
        favoritedMenuItem.setChecked(isFavorited);
        favoritedMenuItem.setTitle(isFavorited ? R.string.remove_from_favorite : R.string.add_to_favorite);
    }
}
