/*
 * Starts the shared stub server and a second HTTP server on a loopback port, then points each
 * AKRequester at that second server by swapping its connection for one that rewrites the base URL.
 * send() sets the status and body the server should give, runs or posts the request, and waits for
 * the start callback plus one ending callback. The server thread records each request into a
 * queue, and the tests poll that queue to check method, path and parameters. The volatile sStatus
 * and sBody are written by the test thread before each request and read by the server thread while
 * it answers.
 */
package com.garbetra.apps.edirectory.arcaKit;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import com.garbetra.apps.edirectory.Config;
import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.asynchttp.HttpConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What AKRequester sends and how it reports each outcome. Its requests go to a small HTTP server
 * in this test, which records each request (method, target, body) and gives the answer set for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AKRequesterTest {

    /**
     * Bound once for the class; its port goes into the base URL that send() substitutes.
     */
    private static ServerSocket sSocket;
    /**
     * Each entry is method, request target and body text. The server thread fills it, and send()
     * clears it before each request.
     */
    private static final BlockingQueue<String[]> sRequests = new LinkedBlockingQueue<String[]>();
    /**
     * Written by the test thread and read by the accept thread; volatile so the server sees the
     * value set for the current request.
     */
    private static volatile int sStatus;
    /** null holds the request open until the client gives up. */
    private static volatile String sBody;

    @BeforeClass
    public static void startServers() throws Exception {
        // Config takes the stub server's address once, for every test of this JVM
        StubServer.start();
        // Port 0 lets the system pick a free port, with a backlog of 10, bound to loopback only.
        sSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Requests are answered one at a time on this thread; the loop ends only when
                    // accept() throws, and that exception is dropped.
                    while (true) {
                        answer(sSocket.accept());
                    }
                } catch (Exception closed) {
                }
            }
        };
        // Daemon, so this endless thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void queryCarriesKeyDeviceLanguageResourceAndSearch() throws Exception {
        Locale locale = Locale.getDefault();
        // decimal comma, Arabic-Indic digits and dotless i: the query must not depend on the
        // device's language
        Locale.setDefault(Locale.forLanguageTag("tr-TR-u-nu-arab"));
        try {
            // The rect and position carry more decimals than the query keeps: 40.0123456789 is
            // expected back as 40.012345679, rounded to nine places, and 40.5f as 40.500000000.
            send(false, builder(AKEvent.class).setSearchBy(AKSearchBy.CALENDAR_LIST).setYear(2027).setMonth(3)
                    .setDay(7).setType(AKType.LISTING).setRect(40.0123456789, -75.5, 39.25, -74.000000001).setMyPosition(40.5f, -75.25f), 200, "{}");
        } finally {
            // Restored in finally, so an exception from send() does not leave the Turkish locale
            // for the tests that follow.
            Locale.setDefault(locale);
        }
        // send() has already seen the callbacks, and the server queues a request before answering
        // it, so the request is recorded by now.
        String[] request = sRequests.poll(10, TimeUnit.SECONDS);
        URI uri = URI.create(request[1]);
        // Only the path is compared here; the query is checked as a map below, so parameter order
        // does not matter.
        assertEquals("GET " + URI.create(Config.API_PATH).getPath(), request[0] + " " + uri.getPath());
        // Month and day are padded to two digits (3 becomes 03), edir_lang stays en under a
        // Turkish default locale, and the resource comes from the AKEvent class.
        assertEquals(map("key", Config.API_KEY, "device", "android", "edir_lang", "en", "resource", "event",
                "searchBy", "calendar_list", "type", "listing", "year", "2027", "month", "03", "day", "07",
                "drawLat0", "40.012345679", "drawLong0", "-75.500000000", "drawLat1", "39.250000000",
                "drawLong1", "-74.000000001", "myLat", "40.500000000", "myLong", "-75.250000000"),
                params(uri.getRawQuery()));

        // post() sends the query as the form body; setResource replaces the entity's resource
        send(true, builder(AKCategory.class).setResource("event_category").setKeyword("jazz & blues"), 200, "{}");
        request = sRequests.poll(10, TimeUnit.SECONDS);
        // The whole target is compared, so a POST carries no query string: every parameter is in
        // the body.
        assertEquals("POST " + URI.create(Config.API_PATH).getPath(), request[0] + " " + request[1]);
        // The body is decoded like a query, so the keyword is compared as plain text with its
        // ampersand and spaces restored.
        assertEquals(map("key", Config.API_KEY, "device", "android", "edir_lang", "en",
                "resource", "event_category", "keyword", "jazz & blues"), params(request[2]));
    }

    @Test
    public void eachOutcomeReachesItsCallback() throws Exception {
        // One builder serves all five requests; send() calls create() on it each time.
        AKRequester.Builder<AKEvent> builder = builder(AKEvent.class);
        assertEquals("started completed 3", send(false, builder, 200, "{\"total_results\":3,\"results\":[]}"));
        // A 200 with an empty body ends in onRequestError with UnsupportedOperationException, not
        // in completion.
        assertEquals("started error UnsupportedOperationException", send(false, builder, 200, ""));
        assertEquals("started error JSONException", send(false, builder, 200, "<html><body>Busy</body></html>"));
        // A 500 reports HttpResponseException even though the body is valid JSON.
        assertEquals("started error HttpResponseException", send(false, builder, 500, "{\"success\":false}"));
        // A null body makes the server hold the connection open, so only cancel() ends this
        // request.
        assertEquals("started cancelled", send(false, builder, 200, null));
    }

    /**
     * Runs or posts the request to the test server, which answers with status and body (or, for a
     * null body, holds it until cancel()); returns the callbacks the request got.
     */
    private static <T extends AKObject> String send(boolean post, AKRequester.Builder<T> builder, int status,
            String body) throws Exception {
        // Set before the request starts, so the server thread reads this call's answer.
        sStatus = status;
        sBody = body;
        // Emptied so that a later poll sees only this call's request.
        sRequests.clear();
        final AKRequester<T> requester = builder.create();
        final String base = "http://127.0.0.1:" + sSocket.getLocalPort();
        // The private mHttpConnection is replaced by reflection with a connection that sends to
        // this test's server instead of Config.BASE_URL.
        Field connection = AKRequester.class.getDeclaredField("mHttpConnection");
        connection.setAccessible(true);
        connection.set(requester, new HttpConnection(requester) {
            @Override
            public void get(String url) {
                // Only the base is swapped; the path and query the requester built stay as they
                // are.
                super.get(url.replace(Config.BASE_URL, base));
            }

            @Override
            public void post(String url, String data) {
                super.post(url.replace(Config.BASE_URL, base), data);
            }
        });
        Events<T> events = new Events<T>();
        if (post) {
            requester.post(events);
        } else {
            requester.run(events);
        }
        // Cancels only once the server has recorded the request, so the cancel meets a request
        // already in flight.
        if (body == null) {
            sRequests.poll(10, TimeUnit.SECONDS);
            requester.cancel();
        }
        // Returns once started and one ending callback have arrived.
        events.waitForEnd();
        return events.toString();
    }

    private static void answer(Socket client) throws Exception {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            // Request line split into method, target and protocol version; only the first two are
            // recorded.
            String[] line = in.readLine().split(" ");
            int length = 0;
            // Headers end at the blank line; isEmpty also stops on null at the end of the stream.
            for (String header = in.readLine(); !TextUtils.isEmpty(header); header = in.readLine()) {
                if (header.toLowerCase(Locale.US).startsWith("content-length:")) {
                    // 15 is the length of "content-length:", so the rest of the header is the
                    // number.
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            char[] body = new char[length];
            // read() may return fewer chars than asked for, so the loop continues until length
            // chars are in.
            for (int read = 0; read < length; read += in.read(body, read, length - read)) {
            }
            // Queued before any answer is written, so a test that has seen its callbacks finds the
            // request already here.
            sRequests.add(new String[] {line[0], line[1], new String(body)});
            // No answer for a null body: read until the client ends the stream, then close without
            // a response.
            if (sBody == null) {
                while (in.read() != -1) {
                }
                return;
            }
            byte[] bytes = sBody.getBytes("UTF-8");
            // Content-Length counts the UTF-8 bytes, not the chars, and Connection: close marks
            // the socket as ending after this answer.
            client.getOutputStream().write(("HTTP/1.1 " + sStatus + " Status\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n" + sBody).getBytes("UTF-8"));
        } catch (Exception gone) {
        } finally {
            // Closed on every path, whether answered or not.
            client.close();
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        // Decodes percent and plus escapes; a repeated name keeps its last value.
        for (NameValuePair pair : URLEncodedUtils.parse(query, Charset.forName("UTF-8"))) {
            params.put(pair.getName(), pair.getValue());
        }
        return params;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments alternate key and value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static <T extends AKObject> AKRequester.Builder<T> builder(Class<T> cls) {
        // Built on Robolectric's application context.
        return new AKRequester.Builder<T>(RuntimeEnvironment.getApplication(), cls);
    }

    /** The callbacks in the order they came; waitForEnd waits for the last one. */
    static class Events<T extends AKObject> implements AKRequester.Callback<T> {
        /**
         * Callback names in arrival order, with the total for a completion and the exception's
         * simple class name for an error.
         */
        private final List<String> mEvents = new ArrayList<String>();
        /**
         * Set only by onRequestCompleted; AKResultTest.fetch reads it and treats null as a failed
         * request.
         */
        AKResult<T> mResult;

        public void onRequestStarted() {
            mEvents.add("started");
        }

        public void onRequestCompleted(AKResult<T> result) {
            mResult = result;
            mEvents.add("completed " + result.getTotalResults());
        }

        public void onRequestError(Throwable e) {
            mEvents.add("error " + e.getClass().getSimpleName());
        }

        public void onRequestCancelled() {
            mEvents.add("cancelled");
        }

        void waitForEnd() throws Exception {
            StubServer.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // More than one entry means started plus an ending callback.
                    return mEvents.size() > 1;
                }
            });
        }

        @Override
        public String toString() {
            // Space-joined, for example "started completed 3".
            return TextUtils.join(" ", mEvents);
        }
    }
}
