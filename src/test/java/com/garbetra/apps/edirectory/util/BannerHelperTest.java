/*
 * Robolectric tests of the banners that BannerHelper puts into a screen's bannerPlace. A banner is
 * shown, tapping its image opens its page in BrowserActivity, and its closer removes it. The login
 * screen gets no banner, and each new start of a screen shows a different banner. shown() counts a
 * banner only when its frame is visible and its image is loaded. page() taps the image and returns
 * the URL of the browser intent this started. BannerHelper keeps its ads in the static mAds, which
 * lasts across screens, so a test clears it by reflection to make the screen wait for fresh
 * banners.
 */
package com.garbetra.apps.edirectory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.ui.activities.BrowserActivity;
import com.garbetra.apps.edirectory.ui.activities.LoginActivity;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.zaltenix.R;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Banners at the foot of the screens. */
@RunWith(RobolectricTestRunner.class)
public class BannerHelperTest {

    @Test
    public void bannerOpensItsPageAndTheCloserClosesIt() throws Exception {
        StubServer.start();
        Activity map = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
        final ViewGroup place = (ViewGroup) map.findViewById(R.id.bannerPlace);
        // Banners come from the server asynchronously, so the test waits for one to be fully
        // shown.
        StubServer.waitFor(() -> shown(place));
        View frame = place.findViewById(R.id.bannerFrame);
        // Each banner opens a page on the example host.
        assertTrue(page(map, frame).matches("http://www\\.example\\.com/[a-z-]+"));
        ((ViewGroup) frame).getChildAt(1).performClick();
        // After the closer is pressed, the frame is gone from its place.
        assertNull(place.findViewById(R.id.bannerFrame));
    }

    @Test
    public void excludedScreensHaveNoBannerAndEachStartShowsTheNext() throws Exception {
        StubServer.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen has no banner frame anywhere in its window.
        assertNull(login.getWindow().getDecorView().findViewById(R.id.bannerFrame));

        // mAds is private and static, so it is reached through reflection.
        Field ads = BannerHelper.class.getDeclaredField("mAds");
        ads.setAccessible(true);
        ((Collection<?>) ads.get(null)).clear();
        // the screen is stopped before the banners arrive, which then wait in its place
        StubServer.loadSettings();
        ActivityController<MapSearchActivity> map = Robolectric.buildActivity(MapSearchActivity.class);
        // Holding the main looper's queue keeps any reply from being queued until the screen has
        // been set up, paused and stopped.
        synchronized (Looper.getMainLooper().getQueue()) {
            map.setup().pause().stop();
        }
        final ViewGroup place = (ViewGroup) map.get().findViewById(R.id.bannerPlace);
        // Even while stopped, the screen gets a frame in its place once the banners arrive.
        StubServer.waitFor(() -> place.findViewById(R.id.bannerFrame) != null);
        map.restart().resume();
        StubServer.waitFor(() -> shown(place));
        // Only one banner frame sits in the place after the restart.
        assertEquals(1, place.getChildCount());
        String first = page(map.get(), place.findViewById(R.id.bannerFrame));
        map.pause().stop();
        // Stopping the screen removes its banner.
        assertNull(place.findViewById(R.id.bannerFrame));
        map.restart().resume();
        // After the next start, a banner opens a different page from the one before.
        StubServer.waitFor(() -> shown(place) && !first.equals(page(map.get(), place.findViewById(R.id.bannerFrame))));
    }

    /** Whether the place holds a banner with its image. */
    private static boolean shown(ViewGroup place) {
        View frame = place.findViewById(R.id.bannerFrame);
        // A frame that has not yet loaded its image does not count as shown.
        return frame != null && frame.getVisibility() == View.VISIBLE
                && ((ImageView) frame.findViewById(R.id.bannerImage)).getDrawable() != null;
    }

    /** Taps the banner's image; returns the page it opened in the in-app browser. */
    private static String page(Activity activity, View frame) {
        frame.findViewById(R.id.bannerImage).performClick();
        // The tap only records the intent; this takes it off that record.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getDataString();
    }
}
