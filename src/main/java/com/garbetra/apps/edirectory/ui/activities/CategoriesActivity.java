/*
 * Shows a fixed four-row menu of directory sections and opens a category browser for the section
 * the user taps. Each row gets a title, a description and an icon. The adapter draws each row by
 * its position, and onItemClick maps the same position to an AKModule, so both switches key off
 * the same four constants. onCreate builds the list once, and onResume puts the action bar back
 * into list navigation mode every time the screen comes to the front.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.zaltenix.R;

public class CategoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Row positions from top to bottom are businesses 0, deals 1, classifieds 2 and articles 3.
     * getView and onItemClick both switch on these values, so the label a row shows and the module
     * it opens stay paired.
     */
    private static final int ARTICLE = 3;
    private static final int CLASSIFIED = 2;
    private static final int DEAL = 1;
    private static final int BUSINESSES = 0;

    private CategoriesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_list_view);
        setProgressBarIndeterminateVisibility(false);
        // A grey ColorDrawable replaces the default divider. The explicit height of 2 is needed
        // because a ColorDrawable has no intrinsic height of its own.
        final int color = getResources().getColor(R.color.grey_30);
        ColorDrawable drawable = new ColorDrawable(color);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setDivider(drawable);
        list.setDividerHeight(2);
        mAdapter = new CategoriesAdapter(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // The rows come from local resources, so nothing is loading and the progress indicator can
        // be hidden right away.
        hideProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so list navigation mode comes back
        // after the user returns from a screen that set another mode.
        setupActionBarNavigationListMode();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // Each branch opens CategoryListActivity with the matching AKModule under "module", the
        // key that screen reads as EXTRA_MODULE. Businesses map to AKModule.LISTING, and a
        // position outside 0 to 3 opens nothing.
        if (position == ARTICLE) {
            Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("module", AKModule.ARTICLE);
            startActivity(intent);
        } else if (position == CLASSIFIED) {
            Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("module", AKModule.CLASSIFIED);
            startActivity(intent);
        } else if (position == DEAL) {
            Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("module", AKModule.DEAL);
            startActivity(intent);
        } else if (position == BUSINESSES) {
            Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("module", AKModule.LISTING);
            startActivity(intent);
        }
    }

    private static class CategoriesAdapter extends ArrayAdapter<Integer> {

        /**
         * These four entries set the row count. ArrayAdapter writes each Integer's string form
         * into text1, and getView then overwrites that text, so the order here does not decide
         * what a row displays.
         */
        private static final Integer[] mResIds = {
                R.string.articles,
                R.string.classifieds,
                R.string.deals,
                R.string.businesses
        };

        public CategoriesAdapter(Context context) {
            super(context, R.layout.simple_list_iconized_item, android.R.id.text1, mResIds);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView when one is given, and a reused row still shows its
            // old texts and icon. For that reason each case sets all three views.
            View v = super.getView(position, convertView, parent);
            TextView text1 = (TextView) v.findViewById(android.R.id.text1);
            TextView text2 = (TextView) v.findViewById(android.R.id.text2);
            ImageView icon = (ImageView) v.findViewById(android.R.id.icon);
            switch (position) {
                case ARTICLE:
                    text1.setText(R.string.articles);
                    text2.setText(R.string.articles_description);
                    icon.setImageResource(R.drawable.icon_section_articles);
                    break;
                case CLASSIFIED:
                    text1.setText(R.string.classifieds);
                    text2.setText(R.string.classifieds_description);
                    icon.setImageResource(R.drawable.icon_section_classifieds);
                    break;
                case DEAL:
                    text1.setText(R.string.deals);
                    text2.setText(R.string.deals_description);
                    icon.setImageResource(R.drawable.icon_section_deals);
                    break;
                case BUSINESSES:
                    text1.setText(R.string.businesses);
                    text2.setText(R.string.businesses_description);
                    icon.setImageResource(R.drawable.icon_section_businesses);
                    break;
            }
            return v;
        }
    }
}
