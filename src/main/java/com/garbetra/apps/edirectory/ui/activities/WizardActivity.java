/*
 * Shows an introductory pager of four image pages with a circle indicator, plus a button that
 * opens MapSearchActivity and ends the wizard. The button is shown, with a fade-in, only when the
 * last page is selected. Whether to show the wizard at all is kept in the "splash" shared
 * preferences. shouldShow returns true until markAsShown, which runs on every onResume, has
 * written the wizard_showed key.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.garbetra.apps.edirectory.ui.detail.ImageDetailFragment;
import com.garbetra.apps.edirectory.ui.widget.CirclePageIndicator;
import com.zaltenix.R;

public class WizardActivity extends FragmentActivity {

    /**
     * These entries set the page order and count; the adapter's size and the last-page test both
     * come from this array's length.
     */
    private static final Integer[] imageResIds = new Integer[] {
            R.drawable.wizard_1, R.drawable.wizard_2, R.drawable.wizard_3, R.drawable.wizard_4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard);

        final ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageResIds.length);

        Button openAppButton = (Button) findViewById(R.id.button);
        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WizardActivity.this, MapSearchActivity.class);
                startActivity(intent);
                // finish() removes the wizard, so Back from the map screen does not return here.
                finish();
            }
        });

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new PageChangeListener(openAppButton));
    }

    @Override
    protected void onResume() {
        super.onResume();

        markAsShown();

    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    private static final String WIZARD_SHOWED = "wizard_showed";

    public static boolean shouldShow(Context context) {
        // Only the presence of the key matters, not its stored value, so any write by markAsShown
        // turns this to false.
        return !prefs(context).contains(WIZARD_SHOWED);
    }

    public void markAsShown() {
        // commit() writes synchronously, so shouldShow sees the key as soon as this returns.
        prefs(this).edit()
                .putBoolean(WIZARD_SHOWED, true)
                .commit();
    }

    private static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final Button mOpenAppButton;
        private Animation mAnimation;

        public PageChangeListener(Button openAppButton) {
            mOpenAppButton = openAppButton;
            mAnimation = AnimationUtils.loadAnimation(
                    mOpenAppButton.getContext(),
                    android.R.anim.fade_in);
        }

        @Override
        public void onPageSelected(int position) {
            // The button is hidden first on every selection, so paging back from the end hides it
            // again. With four images, only position 3 makes position+1 equal 4 and shows it.
            mOpenAppButton.setVisibility(View.GONE);
            if(position+1 == imageResIds.length){
                mOpenAppButton.setVisibility(View.VISIBLE);
                mOpenAppButton.startAnimation(mAnimation);
            }
        }
    }

    /**
     * getItem indexes imageResIds directly, so mSize must not exceed the array length; onCreate
     * passes exactly that length.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(imageResIds[position]);
        }

        @Override
        public int getCount() {
            return mSize;
        }
    }
}
