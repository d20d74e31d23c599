/*
 * Shows the photos of a listing, article, classified or event as pages in a ViewPager, with a
 * CirclePageIndicator beneath. onCreate reads the serialized object from the intent, picks its
 * gallery and action-bar branding by runtime type, and keeps only the photos whose image URL
 * passes URLUtil.isValidUrl. The starting page comes from the intent or from the saved index.
 * Landscape hides the action bar, and in landscape at creation the window also goes fullscreen.
 * The screen width read by readDimentions sizes each page's image in portrait through
 * setupImageView.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.widget.CirclePageIndicator;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Gallery to display pictures of an article, listing, event or classified
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Extra keys: the serialized object holding the gallery, and an optional starting page.
     */
    public static final String EXTRA_AKOBJECT = "pictures";
    public static final String EXTRA_POSITION = "position";

    private ViewPager mPager;

    private GalleryAdapter mAdapter;

    /**
     * Screen width in pixels, read again after each configuration change.
     */
    private int mWidth;

    /**
     * Portrait image height is width times this ratio; a 720-pixel width gives (int) 410.4 = 410.
     */
    private final float mRatio = 0.57f;

    private AKPhoto[] mGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check orientation
        int screenOrientation = getResources().getConfiguration().orientation;
        // The fullscreen flag is applied only when the activity is created in landscape;
        // onConfigurationChanged later toggles just the action bar.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_gallery);

        readDimentions();
        hideProgressBar();
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // retrieve object from bundle
        final Intent intent = getIntent();
        AKObject akobject = (AKObject) intent
                .getSerializableExtra(EXTRA_AKOBJECT);
        // finish() does not end onCreate; setup continues, and with mGallery still null the
        // empty-gallery check below finishes again.
        if (akobject == null) {
            finish();
        } else if (akobject instanceof AKListing) {
            AKListing listing = (AKListing) akobject;
            mGallery = listing.getGallery();
            bar.setIcon(R.drawable.ic_action_businesses_light);
            bar.setTitle(listing.getTitle());
            bar.setSubtitle(R.string.businesses);
        } else if (akobject instanceof AKArticle) {
            AKArticle article = (AKArticle) akobject;
            mGallery = article.getGallery();
            bar.setIcon(R.drawable.ic_action_articles_light);
            bar.setTitle(article.getTitle());
            bar.setSubtitle(R.string.articles);
        } else if (akobject instanceof AKClassified) {
            AKClassified classified = (AKClassified) akobject;
            mGallery = classified.getGallery();
            bar.setIcon(R.drawable.ic_action_classifieds_light);
            bar.setTitle(classified.getTitle());
            bar.setSubtitle(R.string.classifieds);
        } else if (akobject instanceof AKEvent) {
            AKEvent event = (AKEvent) akobject;
            mGallery = event.getGallery();
            bar.setIcon(R.drawable.ic_action_calendar);
            bar.setTitle(event.getTitle());
            bar.setSubtitle(R.string.events);
        } else {
            finish();
        }
        // Only non-null photos whose image URL URLUtil.isValidUrl accepts reach the adapter, so
        // page positions index this filtered list, not the original array.
        List<AKPhoto> gallery = Lists.newArrayList();
        if (mGallery != null) {
            for (AKPhoto photo : mGallery) {
                if (photo != null && URLUtil.isValidUrl(photo.getImageurl())) {
                    gallery.add(photo);
                }
            }
        }
        if (gallery.isEmpty()) {
            finish();
        }
        mAdapter = new GalleryAdapter(this, gallery);
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(mAdapter);
        // An explicit position extra wins; otherwise the saved "index" is used after recreation,
        // else page 0.
        int initPosition = intent.getIntExtra(EXTRA_POSITION, savedInstanceState != null ? savedInstanceState
                .getInt("index") : 0);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound to the pager and set to the starting page, so the pager itself is
        // not positioned separately here.
        indicator.setViewPager(mPager, initPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so recreation can return to the page being viewed.
        int index = mPager.getCurrentItem();
        outState.putInt("index", index);
    }

    /**
     * Display.getWidth is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void readDimentions() {
        Display display = getWindowManager().getDefaultDisplay();
        mWidth = display.getWidth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the action bar is toggled here; the width is re-read so pages created afterwards
        // use the new size.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }

        readDimentions();
    }

    private void setupImageView(ImageView image, TextView text) {
        int orienatation = getResources().getConfiguration().orientation;
        // Only portrait forces an explicit width and ratio-based height; in landscape the layout's
        // own sizes are kept.
        if (Configuration.ORIENTATION_PORTRAIT == orienatation) {
            image.getLayoutParams().width = mWidth;
            image.getLayoutParams().height = (int) (mWidth * mRatio);
        }
    }

    /**
     * Builds each page from the filtered photo list, using the host activity for inflation.
     */
    private class GalleryAdapter extends PagerAdapter {
        private List<AKPhoto> gallery;
        private Activity activity;

        public GalleryAdapter(Activity hostActivity, List<AKPhoto> gallery) {
            this.gallery = gallery;
            this.activity = hostActivity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(activity).inflate(
                    R.layout.gallery_view_item, container, false);

            final ImageView image = (ImageView) view.findViewById(R.id.image);

            // Each page binds its own image URL from the filtered list when the pager creates it.
            ImageViewUtil.bind(image, gallery.get(position).getImageurl());

            final String title = gallery.get(position).getTitle();

            boolean hasTitle = !TextUtils.isEmpty(title);

            // text view
            final TextView text = (TextView) view.findViewById(R.id.text);
            setupImageView(image, text);
            if (hasTitle) {
                text.setText(title);
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }

            ((ViewPager) container).addView(view, 0);

            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the photo title per page, or "" when there is no list.
            return gallery == null ? "" : gallery.get(position).getTitle();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return gallery == null ? 0 : gallery.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
