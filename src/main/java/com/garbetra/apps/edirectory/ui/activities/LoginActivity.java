package com.garbetra.apps.edirectory.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;
import com.google.common.base.Preconditions;

/**
 * Login screen for a directory account. It reports RESULT_OK to its caller once the profile
 * broadcast shows the account is logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameView;
    private EditText passwordView;

    private Profile mProfile;
    private ProfileHelper mProfileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_settings_light, R.string.edirection_login);
        getSupportActionBar().setSubtitle(R.string.settings);

        setContentView(R.layout.activity_login);

        mProfileHelper = new ProfileHelper(this);
        // An already authenticated user skips the form, as on the sign-up screen.
        if (mProfileHelper.isAuthenticated()) {
            setResult(RESULT_OK);
            finish();
        }

        usernameView = (EditText)findViewById(R.id.username);
        passwordView = (EditText)findViewById(R.id.password);

        findViewById(R.id.loginButton).setOnClickListener(this);

        hideProgressBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, like the sign-up screen.
        IntentFilter intentFilter = new IntentFilter("com.garbetra.apps.edirectory:ACTION_PROFILE_STATE_CHANGED");
        // Local broadcasts stay within this app's process. Because the receiver is removed in
        // onStop, a result that arrives while the screen is stopped is not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Every profile state broadcast triggers a check; mProfile is set by login() before any
     * broadcast of this screen's request can come.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            verifyAuthentication();
        }
    };

    private void login() {
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();

        // The first empty field is shown as a toast and nothing is sent.
        try {
            // The username is checked first, so when both fields are empty only the email message
            // is shown.
            Preconditions.checkArgument(!TextUtils.isEmpty(username), getString(R.string.email_empty));
            Preconditions.checkArgument(!TextUtils.isEmpty(password), getString(R.string.password_empty));
        } catch (Exception e) {
            Dialogs.showToast(this, e.getMessage(), Gravity.CENTER);
            return;
        }

        // The result comes back through the ACTION_PROFILE_STATE_CHANGED broadcast.
        mProfile = new Profile();
        mProfile.login(this, username, password);
    }

    private void verifyAuthentication() {
        if (mProfile.isLogged()) {
            // The profile is stored before RESULT_OK, so the caller finds the account
            // authenticated when it gets the result.
            mProfileHelper.storeProfile(mProfile);
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the screen stays open, with mProfile's message in the alert, and the
            // fields keep their text for another try.
            Dialogs.showAlert(this, null, getString(R.string.authentication_failed, mProfile.getMessage()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener.
        if (v.getId() == R.id.loginButton) {
            login();
        }
    }

}
