// Stand-in for the Facebook SDK (com.facebook.Request); not the real library.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Graph request. Nothing goes over the network: the "me" request answers on the main thread with
 * a user made from the system properties facebook.user.id, facebook.user.first_name,
 * facebook.user.last_name and facebook.user.email, and other requests are not sent anywhere.
 */
public class Request {

    /**
     * Called with the answer to {@link #executeMeRequestAsync}.
     */
    public interface GraphUserCallback {
        public void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
    }

    /**
     * Does nothing: the request is not sent anywhere and has no callback to answer.
     */
    public void executeAsync() {
    }

    /**
     * Answers on the main thread with the signed-in user, or with a null user when the session is
     * not open.
     */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        // A session that is not open gives a null user and a Response with no error here; the
        // SDK's Response would carry the error.
        final GraphUser user = (session != null && session.isOpened()) ? new MeUser() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }

    private static class MeUser implements GraphUser {

        private final Map<String, Object> mProperties = new HashMap<String, Object>();

        MeUser() {
            String firstName = System.getProperty("facebook.user.first_name", "Test");
            String lastName = System.getProperty("facebook.user.last_name", "User");
            mProperties.put("id", System.getProperty("facebook.user.id", "100000000000001"));
            mProperties.put("first_name", firstName);
            mProperties.put("last_name", lastName);
            mProperties.put("name", firstName + " " + lastName);
            mProperties.put("email", System.getProperty("facebook.user.email", "test.user@example.com"));
        }

        @Override
        public String getId() {
            return (String) mProperties.get("id");
        }

        @Override
        public String getName() {
            return (String) mProperties.get("name");
        }

        @Override
        public String getFirstName() {
            return (String) mProperties.get("first_name");
        }

        @Override
        public String getLastName() {
            return (String) mProperties.get("last_name");
        }

        @Override
        public Object getProperty(String propertyName) {
            return mProperties.get(propertyName);
        }
    }
}
