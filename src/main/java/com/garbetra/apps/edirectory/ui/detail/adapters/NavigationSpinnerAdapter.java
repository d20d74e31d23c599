/*
 * Supplies a fixed navigation menu to a spinner, each entry pairing an icon, a title, an optional
 * comment and the activity class it leads to. The closed spinner shows only the selected title,
 * while drop-down rows show the icon, the title and, where present, the comment. The option table
 * is static, so every instance shares it, and callers read the target activity from the public cls
 * field of getItem.
 */
package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.ui.activities.AboutActivity;
import com.garbetra.apps.edirectory.ui.activities.CategoriesActivity;
import com.garbetra.apps.edirectory.ui.activities.EventActivity;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.garbetra.apps.edirectory.ui.activities.MyFavoritesActivity;
import com.garbetra.apps.edirectory.ui.activities.SettingsActivity;
import com.zaltenix.R;

public class NavigationSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Six options in display order; a commentRes of -1 marks an entry with no second line, as the
     * events and about entries have.
     */
    private static final MenuOption[] mOptions = new MenuOption[]{
            new MenuOption(R.drawable.ic_action_map, R.string.menu_map, R.string.menu_map_comment, MapSearchActivity.class),
            new MenuOption(R.drawable.ic_action_categories_light, R.string.menu_sections, R.string.menu_sections_comment, CategoriesActivity.class),
            new MenuOption(R.drawable.ic_action_calendar, R.string.menu_events, -1, EventActivity.class),
            new MenuOption(R.drawable.ic_action_favourites_light, R.string.menu_favorites, R.string.menu_favorites_comment, MyFavoritesActivity.class),
            new MenuOption(R.drawable.ic_action_settings_light, R.string.menu_accounts, R.string.menu_accounts_comment, SettingsActivity.class),
            new MenuOption(R.drawable.ic_action_about_light, R.string.menu_about, -1, AboutActivity.class)};

    public NavigationSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mOptions.length;
    }

    @Override
    public MenuOption getItem(int position) {
        return mOptions[position];
    }

    @Override
    public long getItemId(int position) {
        // Every option reports id 0, so callers tell options apart by position or through getItem.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and each call inflates a new drop-down row.
        final View result = mInflater.inflate(R.layout.navigation_spinner_dropdown_item, parent, false);
        MenuOption opt = getItem(position);
        ((TextView) result.findViewById(android.R.id.text1)).setText(opt.titleRes);
        ((TextView) result.findViewById(android.R.id.text2)).setVisibility(View.VISIBLE);
        // text2 ends up visible with the comment text, or gone when commentRes is -1, as it is for
        // the events and about entries.
        if (opt.commentRes != -1) {
            ((TextView) result.findViewById(android.R.id.text2)).setText(opt.commentRes);
        } else {
            ((TextView) result.findViewById(android.R.id.text2)).setVisibility(View.GONE);
        }
        ((ImageView) result.findViewById(android.R.id.icon)).setImageResource(opt.iconRes);
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed spinner face shows only the title, with no icon or comment.
        final TextView result = (TextView) mInflater.inflate(R.layout.navigation_spinner_view_item, null);
        MenuOption opt = getItem(position);
        result.setText(opt.titleRes);
        return result;
    }

    /**
     * Holder for one menu entry; the resource fields are package-private and set only by the
     * four-argument constructor, while the empty one leaves them at 0 and cls at null.
     */
    public static class MenuOption {
        int iconRes;
        int titleRes;
        int commentRes;
        public Class<?> cls;

        public MenuOption() {
        }

        public MenuOption(int iconRes, int titleRes, int commentRes, Class<?> cls) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.commentRes = commentRes;
            this.cls = cls;
        }
    }
}
