// Stand-in for the Facebook SDK (com.facebook.Session); not the real library.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook sign-in session. Opening one signs in at once, with no login screen, and calls the
 * status callback with the opened session. A sign-in is remembered in the app's preferences until
 * {@link #closeAndClearTokenInformation()}, so a later {@link #openActiveSession} can open without
 * asking.
 */
public class Session {

    /**
     * Called when the session's state changes.
     */
    public interface StatusCallback {
        public void call(Session session, SessionState state, Exception exception);
    }

    /**
     * How to open a session: the login behaviour, the permissions and the callback.
     */
    public static final class OpenRequest {

        private SessionLoginBehavior mLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        private List<String> mPermissions = Collections.emptyList();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            mLoginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static final String PREFS_NAME = "com.facebook.Session";
    private static final String PREF_SIGNED_IN = "signed_in";
    private static final String KEY_STATE = "com.facebook.Session.state";

    private static Session sActiveSession;

    private final Context mContext;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState;

    public Session(Context context) {
        mContext = context.getApplicationContext();
        mState = isSignInSaved(mContext) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Makes a new session and opens it when a sign-in is remembered or when login UI is allowed;
     * the opened session becomes the active one and is returned. Otherwise returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (allowLoginUI || session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            setActiveSession(session);
            session.open(callback);
            return session;
        }
        return null;
    }

    /**
     * Keeps the session's state in the bundle, for {@link #restoreSession}.
     */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(KEY_STATE, session.mState.name());
        }
    }

    /**
     * The session kept by {@link #saveSession}, or null when the bundle holds none.
     */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
            Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_STATE)) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(bundle.getString(KEY_STATE));
        if (callback != null) {
            session.mCallbacks.add(callback);
        }
        return session;
    }

    /**
     * Permissions and login behaviour are ignored here, and the session opens at once; the SDK
     * would show a login asking for them.
     */
    public void openForPublish(OpenRequest openRequest) {
        open(openRequest.mCallback);
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * The stand-in starts no login activity, so no result is ever its own: returns false.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Closes the session and forgets the remembered sign-in.
     */
    public void closeAndClearTokenInformation() {
        getPreferences(mContext).edit().remove(PREF_SIGNED_IN).commit();
        if (mState != SessionState.CLOSED) {
            setState(SessionState.CLOSED);
        }
    }

    /**
     * Opening an opened session here just calls back again; the SDK throws
     * UnsupportedOperationException. Callbacks also run before open returns, not posted to a
     * handler.
     */
    private void open(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        getPreferences(mContext).edit().putBoolean(PREF_SIGNED_IN, true).commit();
        setState(SessionState.OPENED);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, mState, null);
        }
    }

    private static boolean isSignInSaved(Context context) {
        return getPreferences(context).getBoolean(PREF_SIGNED_IN, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
