package com.garbetra.apps.edirectory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.util.ProfileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the stub directory server (stubs/server) once per JVM on a free local port and points
 * the app's server setting at it; also lets the main looper run until the app has answered, and
 * holds the helpers the tests share.
 */
public final class StubServer {

    public static final String BASE_URL_PROPERTY = "edirectory.base_url";

    private StubServer() {
    }

    private static Process sProcess;
    /**
     * "0" lets the script pick any free port. After the first start it holds the real port, so a
     * restart binds the same one.
     */
    private static String sPort = "0";
    private static final List<ActivityController<?>> sLaunched = new ArrayList<ActivityController<?>>();

    /**
     * Starts the server unless this JVM already has one running; returns its base URL. After
     * {@link #stop()} it starts again on the same port, as the app keeps the URL it read first.
     */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(BASE_URL_PROPERTY);
        // Nothing is started when the property is set and either no process was started here or
        // ours is still alive. A URL set from outside is then used as it is.
        if (url != null && (sProcess == null || sProcess.isAlive())) {
            return url;
        }
        File script = new File("stubs/server/directory_server.py");
        Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", sPort)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        // The script's first output line must be "PORT <n>". Anything else, or no output at all,
        // stops the process and fails.
        String line = reader.readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
        // The hook is added only once, and at exit it destroys whichever process sProcess holds
        // then.
        if (sProcess == null) {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    sProcess.destroy();
                }
            });
        }
        sProcess = process;
        // substring(5) drops "PORT ", so "PORT 54321" gives "54321".
        sPort = line.substring(5).trim();
        url = "http://127.0.0.1:" + sPort;
        System.setProperty(BASE_URL_PROPERTY, url);
        return url;
    }

    /** Stops the server this JVM started, so requests to it fail until the next start(). */
    public static synchronized void stop() throws Exception {
        // Must follow a start() call, since sProcess is null before one.
        sProcess.destroy();
        // Waiting for the process to exit lets the port be released before the next start() binds
        // it again.
        sProcess.waitFor();
    }

    /** Runs the main looper, giving background requests real time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs what is queued on the main looper. The sleep below then gives background
            // threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Gives the device a GPS fix in the directory's town (40.0, -75.0). */
    public static void fixLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(-75.0);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Loads the app's settings into Session as the map screen does, from a new screen, unless loaded. */
    public static void loadSettings() throws Exception {
        // A null general conf is taken to mean the settings are not loaded yet.
        if (Session.getInstace().getGeneralConf() == null) {
            // setup() takes a bare Activity through create, start and resume to serve as the host.
            loadSettings(Robolectric.buildActivity(Activity.class).setup().get());
        }
    }

    /** Loads the app's settings into Session as the map screen does, from the given screen, unless loaded. */
    public static void loadSettings(Activity host) throws Exception {
        if (Session.getInstace().getGeneralConf() == null) {
            // A one-element array, because a lambda can only capture effectively final locals.
            final boolean[] loaded = new boolean[1];
            // The error is ignored. A load that reports false leaves the flag unset, and waitFor
            // then times out.
            Session.getInstace().loadConf(host, (isLoaded, error) -> loaded[0] = isLoaded);
            waitFor(() -> loaded[0]);
        }
    }

    /** Stores the account as logged in, as the app's login does. */
    public static void login(String id, String name, String email) {
        Profile p = new Profile();
        p.setId(id);
        p.setName(name);
        // The email is used as the username too.
        p.setUsername(email);
        p.setEmail(email);
        p.setLogged(true);
        new ProfileHelper(RuntimeEnvironment.getApplication()).storeProfile(p);
    }

    /** Sets up the activity and keeps it to be closed by closeLaunched(). */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sLaunched.add(controller);
        return controller;
    }

    /** Closes the activities launch() set up since the last call. */
    public static void closeLaunched() {
        for (ActivityController<?> controller : sLaunched) {
            controller.close();
        }
        sLaunched.clear();
    }

    /** The screen's list, android.R.id.list. */
    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The text of the TextView with the id in the parent, an Activity or a View. */
    public static String text(Object parent, int id) {
        // Any other parent type throws ClassCastException, and a missing id gives a
        // NullPointerException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Waits until the latest alert is showing with the message. */
    public static void waitForAlert(final String message) throws Exception {
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", so it can still be compared without
            // throwing.
            return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
        });
    }

    /** Posts the form body to the URL and asserts that the server answered 200. */
    public static void post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // getResponseCode completes the request. Any status other than 200 fails with an
        // AssertionError.
        assertEquals(200, c.getResponseCode());
    }
}
