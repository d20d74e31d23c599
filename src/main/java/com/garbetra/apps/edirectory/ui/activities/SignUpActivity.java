/*
 * Registers a new account from five text fields and closes with RESULT_OK once the account is
 * logged in. save() checks that first name, last name, email and password are non-empty, then
 * hands all five values to Profile.create. The result is not returned; it arrives as a local
 * broadcast with the profile-state-changed action. The receiver for that broadcast is registered
 * only between onStart and onStop and calls verifyAuthentication. That method stores the profile
 * through ProfileHelper on success, or shows an alert with the profile's message.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private EditText firstNameView;
    private EditText lastNameView;
    private EditText emailView;
    private EditText passwordView;
    private EditText confirmPasswordView;

    private Profile mProfile;
    private ProfileHelper mProfileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_settings_light, R.string.add_new_account);
        getSupportActionBar().setSubtitle(R.string.settings);

        setContentView(R.layout.activity_sign_up);

        mProfileHelper = new ProfileHelper(this);
        // An already authenticated user needs no sign-up, so the activity reports RESULT_OK and
        // finishes.
        if (mProfileHelper.isAuthenticated()) {
            setResult(RESULT_OK);
            finish();
        }

        firstNameView = (EditText)findViewById(R.id.first_name);
        lastNameView = (EditText)findViewById(R.id.last_name);
        emailView = (EditText)findViewById(R.id.email);
        passwordView = (EditText)findViewById(R.id.password);
        confirmPasswordView = (EditText)findViewById(R.id.confirm_password);

        findViewById(R.id.saveButton).setOnClickListener(this);

        hideProgressBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the receiver is registered in onStart and unregistered in onStop, broadcasts
        // sent while the activity is stopped are not delivered here.
        IntentFilter intentFilter = new IntentFilter("com.garbetra.apps.edirectory:ACTION_PROFILE_STATE_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            verifyAuthentication();
        }
    };

    private void save() {
        String firstName = firstNameView.getText().toString();
        String lastName = lastNameView.getText().toString();
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();

        try {
            // Check Parameters
            Preconditions.checkArgument(!TextUtils.isEmpty(firstName), getString(R.string.firstname_empty));
            Preconditions.checkArgument(!TextUtils.isEmpty(lastName), getString(R.string.lastname_empty));
            Preconditions.checkArgument(!TextUtils.isEmpty(email), getString(R.string.email_empty));
            Preconditions.checkArgument(!TextUtils.isEmpty(password), getString(R.string.password_empty));
        } catch (Exception e) {
            Dialogs.showToast(this, e.getMessage(), Gravity.CENTER);
            return;
        }

        // A fresh Profile is made on each tap, and verifyAuthentication later reads this same
        // instance.
        mProfile = new Profile();
        mProfile.create(this, firstName, lastName, email, password, confirmPassword);
    }

    private void verifyAuthentication() {
        // Reached from the broadcast. isLogged chooses between storing the profile and finishing,
        // or an alert that leaves the form open for another try.
        if (mProfile.isLogged()) {
            mProfileHelper.storeProfile(mProfile);
            setResult(RESULT_OK);
            finish();
        } else {
            Dialogs.showAlert(this, null, getString(R.string.authentication_failed, mProfile.getMessage()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton) {
            save();
        }
    }

}
