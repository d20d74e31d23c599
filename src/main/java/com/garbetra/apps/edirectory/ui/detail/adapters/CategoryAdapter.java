/*
 * Fills a category list from AKCategory items, letting ArrayAdapter inflate and recycle
 * simple_category_list_item rows and then setting the title and at most one count on each row. A
 * category with subcategories shows a pluralized subcategory count and a disclosure arrow.
 * Otherwise, if setHasItemCount has left counts on, it shows its active item count. A row with
 * neither shows only the title.
 */
package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.zaltenix.R;

import java.util.LinkedList;

public class CategoryAdapter extends ArrayAdapter<AKCategory> {

    /**
     * Defaults to true, so item counts show unless setHasItemCount(false) is called; getView reads
     * it on every bind, so a change applies when rows are next drawn.
     */
    private boolean mHasItemCount = true;

    public CategoryAdapter(Context context, LinkedList<AKCategory> categories) {
        super(context, R.layout.simple_category_list_item, R.id.categoryName, categories);
    }

    @Override
    public long getItemId(int position) {
        // The category's own id serves as the row id, and a null slot gets 0.
        return (getItem(position) == null) ? 0 : getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        AKCategory c = getItem(position);

        TextView subcategoryName = (TextView) v.findViewById(R.id.categoryName);

        // XXX: Replace "View All" by localized value.
        // FIXME: Language-dependent code must not be hard-coded!
        if (c.getTitle().equalsIgnoreCase("view all"))
            c.setTitle(getContext().getString(R.string.view_all));

        subcategoryName.setText(c.getTitle());

        TextView subcatItems = (TextView) v.findViewById(R.id.itemsCount);
        // All three optional views are hidden first because a recycled row may still show them
        // from another category; the branch below shows again only what applies.
        subcatItems.setVisibility(View.GONE);

        TextView subcatCount = (TextView) v.findViewById(R.id.subcategoriesCount);
        subcatCount.setVisibility(View.GONE);

        ImageView disclosure = (ImageView) v.findViewById(R.id.disclosureArrow);
        disclosure.setVisibility(View.GONE);

        int totalSubcat = c.getTotalSub();
        int itemsCount = c.getActiveItemsCount();

        // Subcategories take precedence over items: a category with 3 subcategories and 10 active
        // items shows only the subcategory text and the arrow.
        if (c.getTotalSub() > 0) {
            Resources res = getContext().getResources();
            String subcategoriesCount = res.getQuantityString(R.plurals.xxx_subcategories, totalSubcat, totalSubcat);
            subcatCount.setText(subcategoriesCount);
            subcatCount.setVisibility(View.VISIBLE);
            disclosure.setVisibility(View.VISIBLE);
        } else if (itemsCount > 0 && mHasItemCount) {
            subcatItems.setText(Integer.toString(itemsCount));
            subcatItems.setVisibility(View.VISIBLE);
        }

        return v;
    }
    
	/**
	 * Specify whether the number of items in the category will be shown in the listing.
	 */
    public void setHasItemCount(boolean hasItemCount) {
    	mHasItemCount = hasItemCount;
    }
    
    public boolean hasItemCount() {
    	return mHasItemCount;
    }
}
