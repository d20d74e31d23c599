/*
 * Runs the app's start-up under Robolectric, where the clock only moves when until() idles the
 * main looper forward. The first test follows a fresh install: the splash hands straight to the
 * wizard, the test pages through the wizard's four pages until its button appears, and the button
 * leads to the map search. A splash built after that waits 2500 ms before starting the map. The
 * second test checks that pausing the splash drops its pending start and that resuming starts the
 * whole wait again.
 */
package com.garbetra.apps.edirectory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.garbetra.apps.edirectory.ui.activities.WizardActivity;
import com.zaltenix.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash, the first-run wizard and the way on to the map. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheWizardThenLaterRunsWaitOnTheSplash() throws Exception {
        // as on a device, a splash that finishes while it is created is not shown
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertTrue(splash.get().isFinishing());
        splash.destroy();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());

        Activity wizard = Robolectric.buildActivity(WizardActivity.class, next).setup().get();
        final ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        View button = wizard.findViewById(R.id.button);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(View.GONE, button.getVisibility());
            pager.setCurrentItem(page);
            // Pages load their images without blocking, so each step waits until every page the
            // pager has attached shows a bitmap before the next page is chosen.
            StubServer.waitFor(() -> imagesShown(pager));
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(MapSearchActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // Taken before the splash is built; the clock stands still until the looper is idled, so
        // the deadlines below count from this moment.
        long start = SystemClock.uptimeMillis();
        Activity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(later.isFinishing());
        // One millisecond short of the 2500 ms wait nothing has started; the next step crosses the
        // deadline.
        until(start + 2499);
        assertNull(shadowOf(later).getNextStartedActivity());
        until(start + 2500);
        assertTrue(later.isFinishing());
        assertEquals(MapSearchActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wizardButtonOnlyOnLastPageAndSplashWaitRestartsAfterPause() throws Exception {
        ActivityController<WizardActivity> wizard = Robolectric.buildActivity(WizardActivity.class).setup();
        ViewPager pager = (ViewPager) wizard.get().findViewById(R.id.pager);
        pager.setCurrentItem(3);
        pager.setCurrentItem(2);
        assertEquals(View.GONE, wizard.get().findViewById(R.id.button).getVisibility());
        // seen once is enough, even without reaching the last page
        wizard.pause().stop().destroy();

        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The pause comes 2000 ms in and three more seconds pass, well beyond the 2500 ms
        // deadline, so the null below shows that pausing cancels the pending start.
        until(start + 2000);
        splash.pause();
        until(start + 5000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        start = SystemClock.uptimeMillis();
        splash.resume();
        // Counted from the resume: had the wait kept its remaining 500 ms, the map would already
        // have started by 2499, so resume restarts the full 2500 ms.
        until(start + 2499);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        until(start + 2500);
        assertEquals(MapSearchActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the clock run on to the given uptime. */
    private static void until(long uptime) {
        // Idles for the gap between the target and the current uptime and runs each task due in
        // it; e.g. at uptime 1000, until(3500) idles for 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    /** Whether each page the pager holds shows its image. */
    private static boolean imagesShown(ViewPager pager) {
        // Only the pages the pager currently holds as children are checked; with no children it
        // returns true.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }
}
