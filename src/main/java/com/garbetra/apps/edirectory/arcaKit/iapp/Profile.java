/*
 * Keeps the sign-in state and account details of one directory member. Each login or create call
 * records the context, builds form parameters and posts them to an account page. Every reply comes
 * back as a Message to the one main-thread Handler, which fills the fields from the JSON answer or
 * from the error and then broadcasts. All requests share these fields, so when two are in flight
 * the one answered last decides what isLogged() and getMessage() report.
 */
package com.garbetra.apps.edirectory.arcaKit.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.model.GraphUser;
import com.garbetra.apps.edirectory.Config;
import com.garbetra.apps.edirectory.asynchttp.HttpConnection;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.zaltenix.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory account the app holds. login and create post to the server's account pages and
 * answer through the local broadcast ACTION_PROFILE_STATE_CHANGED; by then either isLogged() is
 * true and the account fields are filled, or getMessage() says why not.
 */
public class Profile {

    /**
     * Receivers get an Intent with no extras and read the outcome back from this object.
     */
    public static final String ACTION_PROFILE_STATE_CHANGED = "com.garbetra.apps.edirectory:ACTION_PROFILE_STATE_CHANGED";

    private static final String PATH_LOGIN = "/account/login.php";
    private static final String PATH_CREATE = "/account/create.php";
    private static final String PATH_FACEBOOK = "/account/facebook.php";

    private String id;
    private String name;
    private String first_name;
    private String last_name;
    private String username;
    private String email;
    private boolean logged;
    private boolean facebookAccoount;
    private String message;

    /**
     * The context of the latest login or create call; stateChanged() uses it, so an answer to an
     * earlier request is broadcast through the newest context.
     */
    private Context mContext;

    /**
     * Server answers arrive on the main thread, where the receivers of the broadcast run too.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A code that maps to no status is dropped without a broadcast, as is any status other
            // than SUCCEED and ERROR below.
            HttpStatus status = HttpStatus.getInstancy(msg.what);
            if (status == null) {
                return;
            }
            switch (status) {
                case SUCCEED:
                    readAnswer((String) msg.obj);
                    stateChanged();
                    break;
                case ERROR:
                    Exception e = (Exception) msg.obj;
                    logged = false;
                    // An exception without a message falls back to its toString(), so receivers
                    // still get some text.
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                    stateChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Signs in with a Facebook account: the server finds or makes the directory account for
     * that Facebook id.
     */
    public void login(Context context, GraphUser user) {
        mContext = context;
        // Set before the request goes out, so it tells which way of signing in was tried last,
        // whether or not the server accepts it.
        facebookAccoount = true;

        Object userEmail = user.getProperty("email");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("facebook_id", user.getId()));
        params.add(new BasicNameValuePair("first_name", user.getFirstName()));
        params.add(new BasicNameValuePair("last_name", user.getLastName()));
        // A Facebook user without an email property is sent with an empty email value, while the
        // email field below stays null.
        params.add(new BasicNameValuePair("email", userEmail != null ? userEmail.toString() : ""));

        // These come from Facebook and hold until the answer arrives; a successful answer
        // overwrites them with the server's values, a failed one leaves them in place.
        first_name = user.getFirstName();
        last_name = user.getLastName();
        name = user.getName();
        email = userEmail != null ? userEmail.toString() : null;

        post(PATH_FACEBOOK, params);
    }

    /**
     * Signs in with a directory account.
     */
    public void login(Context context, String username, String password) {
        mContext = context;
        facebookAccoount = false;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));

        post(PATH_LOGIN, params);
    }

    /**
     * Creates a directory account and signs in with it. A password and confirmation that differ
     * are refused here, without asking the server.
     */
    public void create(Context context, String firstName, String lastName, String email,
            String password, String confirmPassword) {
        mContext = context;
        facebookAccoount = false;

        // A null password, or a confirmation that is null or differs by any character, ends here:
        // the broadcast goes out at once and no request is made.
        if (password == null || !password.equals(confirmPassword)) {
            logged = false;
            message = context.getString(R.string.password_mismatch);
            stateChanged();
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("first_name", firstName));
        params.add(new BasicNameValuePair("last_name", lastName));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));

        post(PATH_CREATE, params);
    }

    private void post(String path, List<NameValuePair> params) {
        HttpConnection conn = new HttpConnection(mHandler);
        conn.setMobileHeader(true);
        conn.post(Config.IAPP_PATH + path, URLEncodedUtils.format(params, "UTF-8"));
    }

    /**
     * Reads {"success": true, "account": {...}} or {"success": false, "message": "..."}.
     */
    private void readAnswer(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            // A missing "success" key counts as a failed answer.
            if (answer.optBoolean("success", false)) {
                // getJSONObject throws when "account" is missing or not an object; the catch below
                // then marks the profile signed out.
                JSONObject account = answer.getJSONObject("account");
                // optString gives "" for a missing key, so absent account values replace earlier
                // ones with empty text rather than null.
                id = account.optString("id");
                name = account.optString("name");
                first_name = account.optString("first_name");
                last_name = account.optString("last_name");
                username = account.optString("username");
                email = account.optString("email");
                message = null;
                logged = true;
            } else {
                logged = false;
                // Without a "message" key this becomes an empty string.
                message = answer.optString("message");
            }
        } catch (Exception e) {
            // Text that is not JSON also lands here; the exception's own message, which may be
            // null, becomes getMessage().
            logged = false;
            message = e.getMessage();
        }
    }

    private void stateChanged() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_PROFILE_STATE_CHANGED));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public boolean isFacebookAccoount() {
        return facebookAccoount;
    }

    public void setFacebookAccoount(boolean facebookAccoount) {
        this.facebookAccoount = facebookAccoount;
    }

    public String getMessage() {
        return message;
    }
}
