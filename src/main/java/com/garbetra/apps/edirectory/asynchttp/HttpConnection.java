package com.garbetra.apps.edirectory.asynchttp;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP GET or form POST at a time on its own thread and reports each step to the
 * Handler given to the constructor. Message.what is an HttpStatus code: START first, then
 * SUCCEED with the body String as obj, ERROR with the exception as obj (an answer other than
 * 2xx is an error too), or CANCELLED when cancel() stopped it.
 */
public class HttpConnection {

    /** Header that marks a request as coming from the app, sent when setMobileHeader(true). */
    public static final String MOBILE_HEADER = "X-Edirectory-Mobile";
    public static final String MOBILE_HEADER_VALUE = "android";

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String CHARSET = "UTF-8";

    private final Handler mHandler;
    private boolean mMobileHeader = false;

    /** The request started last; cancel() stops this one. */
    private Request mRequest;

    public HttpConnection(Handler handler) {
        mHandler = handler;
    }

    public void setMobileHeader(boolean mobileHeader) {
        mMobileHeader = mobileHeader;
    }

    /**
     * Starts a GET of url.
     */
    public void get(String url) {
        start(new HttpGet(url));
    }

    /**
     * Starts a POST of data to url. data is already form-encoded and is sent as it is.
     */
    public void post(String url, String data) {
        HttpPost post = new HttpPost(url);
        try {
            // Null data posts an empty body rather than failing.
            StringEntity entity = new StringEntity(data != null ? data : "", CHARSET);
            entity.setContentType(FORM_CONTENT_TYPE);
            post.setEntity(entity);
        } catch (Exception e) {
            // UTF-8 is always supported; the request then goes without a body.
        }
        start(post);
    }

    /**
     * Stops the running request; its Handler gets CANCELLED instead of SUCCEED or ERROR. Does
     * nothing when no request is running.
     */
    public void cancel() {
        Request request;
        // Only the reference is read under the lock. abort() runs outside it, so the lock is never
        // held across network work.
        synchronized (this) {
            request = mRequest;
        }
        if (request != null) {
            request.cancel();
        }
    }

    private void start(HttpRequestBase method) {
        if (mMobileHeader) {
            method.setHeader(MOBILE_HEADER, MOBILE_HEADER_VALUE);
        }
        // Only the newest request is tracked. An earlier one keeps running and still reports to
        // the same Handler.
        Request request = new Request(method);
        synchronized (this) {
            mRequest = request;
        }
        // Each request gets its own thread, and the Handler carries its messages back to the
        // Handler's own thread.
        new Thread(request, "HttpConnection").start();
    }

    private void send(HttpStatus status, Object obj) {
        // what is the status code, and obj is the body, the exception, or null.
        Message msg = Message.obtain(mHandler, status.getCode(), obj);
        mHandler.sendMessage(msg);
    }

    /**
     * One request on its own thread. The cancelled flag decides the last message, so a
     * cancelled request never reports SUCCEED or ERROR.
     */
    private class Request implements Runnable {

        private final HttpRequestBase mMethod;
        /**
         * This is volatile because cancel() sets it on the caller's thread and run() reads it on
         * the request thread.
         */
        private volatile boolean mCancelled = false;

        Request(HttpRequestBase method) {
            mMethod = method;
        }

        void cancel() {
            mCancelled = true;
            mMethod.abort();
        }

        @Override
        public void run() {
            // START is sent before the network call, so it always comes ahead of the final
            // message.
            send(HttpStatus.START, null);

            // A fresh client is made per request. The finally block shuts down its connection
            // manager whether execute worked or threw.
            DefaultHttpClient client = new DefaultHttpClient();
            String body = null;
            Exception error = null;
            try {
                HttpResponse response = client.execute(mMethod);
                StatusLine statusLine = response.getStatusLine();
                HttpEntity entity = response.getEntity();
                // The body is read before the status check, so it is consumed even on a non-2xx
                // answer. A missing entity reads as "".
                body = entity != null ? EntityUtils.toString(entity, CHARSET) : "";
                int code = statusLine.getStatusCode();
                // Any code outside 200..299 becomes ERROR, for example 404 or 304.
                if (code < 200 || code >= 300) {
                    throw new HttpResponseException(code, statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                error = e;
            } finally {
                client.getConnectionManager().shutdown();
            }

            // The slot is cleared only if no newer request has replaced this one, so cancel()
            // still reaches the newest.
            synchronized (HttpConnection.this) {
                if (mRequest == this) {
                    mRequest = null;
                }
            }

            // abort() can make execute throw. Checking the flag first turns that into CANCELLED
            // rather than ERROR.
            if (mCancelled) {
                send(HttpStatus.CANCELLED, null);
            } else if (error != null) {
                send(HttpStatus.ERROR, error);
            } else {
                send(HttpStatus.SUCCEED, body);
            }
        }
    }
}
