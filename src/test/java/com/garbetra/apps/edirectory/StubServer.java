package com.garbetra.apps.edirectory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Starts the stub directory server (stubs/server) once per JVM on a free local port and points
 * the app's server setting at it; also lets the main looper run until the app has answered.
 */
public final class StubServer {

    public static final String BASE_URL_PROPERTY = "edirectory.base_url";

    private StubServer() {
    }

    /** Starts the server unless this JVM already has one; returns its base URL. */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url != null) {
            return url;
        }
        File script = new File("stubs/server/directory_server.py");
        final Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
            }
        });
        url = "http://127.0.0.1:" + line.substring(5).trim();
        System.setProperty(BASE_URL_PROPERTY, url);
        return url;
    }

    /** Runs the main looper, giving background requests real time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
}
