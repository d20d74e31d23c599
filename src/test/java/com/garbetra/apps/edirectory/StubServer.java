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

    private static Process sProcess;
    private static String sPort = "0";

    /**
     * Starts the server unless this JVM already has one running; returns its base URL. After
     * {@link #stop()} it starts again on the same port, as the app keeps the URL it read first.
     */
    public static synchronized String start() throws Exception {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url != null && (sProcess == null || sProcess.isAlive())) {
            return url;
        }
        File script = new File("stubs/server/directory_server.py");
        Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", sPort)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
        if (sProcess == null) {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    sProcess.destroy();
                }
            });
        }
        sProcess = process;
        sPort = line.substring(5).trim();
        url = "http://127.0.0.1:" + sPort;
        System.setProperty(BASE_URL_PROPERTY, url);
        return url;
    }

    /** Stops the server this JVM started, so requests to it fail until the next start(). */
    public static synchronized void stop() throws Exception {
        sProcess.destroy();
        sProcess.waitFor();
    }

    /** Runs the main looper, giving background requests real time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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
