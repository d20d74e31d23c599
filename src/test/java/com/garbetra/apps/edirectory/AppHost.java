package com.garbetra.apps.edirectory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garbetra.apps.edirectory.ui.SplashActivity;
import com.garbetra.apps.edirectory.ui.activities.MapSearchActivity;
import com.garbetra.apps.edirectory.ui.activities.WizardActivity;
import com.zaltenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's host: starts the launcher activity as a device would, launches each activity the app
 * starts, lets time pass, taps through the first-run wizard, and writes a screenshot of each screen
 * under target/screens. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    private final File mScreens = new File("target/screens");
    private int mShot;

    @Test
    public void start() throws Exception {
        StubServer.start();
        mScreens.mkdirs();
        // the device's position: a fix in the directory's town
        StubServer.fixLocation();
        // Both launches run in the same process, so the second starts with whatever the first one
        // stored.
        run("first-run");
        run("later-run");
    }

    /** One launch of the app, from the launcher activity to the map screen. */
    private void run(String name) throws Exception {
        Activity activity = launch(new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Each screen must start another one until the map screen is reached. A screen that starts
        // nothing fails the run.
        while (!(activity instanceof MapSearchActivity)) {
            // An activity that finished in onCreate was destroyed by launch and has nothing to
            // draw.
            if (!activity.isDestroyed()) {
                shot(name, activity);
            }
            if (activity instanceof WizardActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                // Page 0 was already captured above, so the loop starts at page 1.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    pass(Duration.ofSeconds(1));
                    shot(name, activity);
                }
                activity.findViewById(R.id.button).performClick();
            } else {
                pass(Duration.ofSeconds(3));
            }
            // getNextStartedActivity removes the intent it returns, so each intent is followed
            // only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
            }
            activity = launch(next);
        }
        pass(Duration.ofSeconds(3));
        shot(name, activity);
    }

    /** As a device does, an activity that finishes while it is created is not shown. */
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // Only an activity still running after onCreate goes on to start, resume and become
        // visible.
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Lets clock time pass on the main looper while background requests get real time. */
    private void pass(Duration time) throws Exception {
        // Ten short real sleeps come between the clock steps. Work done on background threads can
        // then post its results before the clock moves on.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10));
        }
    }

    private void shot(String run, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mShot is never reset, so numbering goes on across both launches. An example name is
        // first-run-01-SplashActivity.png.
        File file = new File(mScreens, String.format("%s-%02d-%s.png", run, ++mShot,
                activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot " + file);
    }
}
