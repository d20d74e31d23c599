/*
 * Account screen for signing in with an app account or with Facebook, creating an account, and
 * signing out of whichever kind is active. Button state comes from the stored profile through
 * ProfileHelper and is redrawn in onResume and after each change. App login and signup run as
 * child activities whose RESULT_OK is checked in onActivityResult. The Facebook path opens an SDK
 * session, fetches the user into a Profile, and a local broadcast with the profile-state action,
 * listened for between onStart and onStop, triggers verifyAuthentication. When launched with
 * EXTRA_LOGIN, a successful sign-in ends the screen with RESULT_OK.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_LOGIN = "login";

	private static final int REQUEST_CODE_CREATEACCOUNT = 0x1111;
	private static final int REQUEST_CODE_LOGIN = 0x2222;

	// Widgets
	private Button loginButton;
	private Button facebookButton;
	private Button createAccoutButton;

	private Profile mProfile;
	private ProfileHelper mProfileHelper;

	/**
	 * True when the caller opened this screen to get a login; success then finishes with RESULT_OK
	 * instead of staying.
	 */
	private boolean mIsLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsLogin = getIntent().getBooleanExtra(EXTRA_LOGIN, false);

		setContentView(R.layout.activity_settings);

		mProfileHelper = new ProfileHelper(this);

		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);

		facebookButton = (Button) findViewById(R.id.facebookLoginButton);
		facebookButton.setOnClickListener(this);

		createAccoutButton = (Button) findViewById(R.id.createAccountButton);
		createAccoutButton.setOnClickListener(this);

		// Makes sure an active Facebook session exists, restoring it from saved state when there
		// is some and otherwise creating a new one, so later getActiveSession calls find a
		// session.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, null, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}

		hideProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupActionBarNavigationListMode();
		updateUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter facebookAuthentication = new IntentFilter("com.garbetra.apps.edirectory:ACTION_PROFILE_STATE_CHANGED");
		// The receiver lives only between onStart and onStop, so a broadcast sent while the screen
		// is stopped is missed; onResume still redraws the buttons from the stored profile.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverAuthentication, facebookAuthentication);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverAuthentication);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Pairs with the restoreSession call in onCreate so the session survives recreation.
		Session.saveSession(session, outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session session = Session.getActiveSession();
		if (session != null) {
			// The session sees every result first, so the Facebook login activity's result reaches
			// the SDK before our own request codes are checked.
			session.onActivityResult(this, requestCode, resultCode, data);
		}

		if (requestCode == REQUEST_CODE_CREATEACCOUNT || requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				if (mIsLogin) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginButton:
				// The same button signs out when authenticated and opens LoginActivity otherwise.
				if (mProfileHelper.isAuthenticated()) {
					mProfile = null;
					mProfileHelper.clearProfile();
					updateUI();
				} else {
					signIn();
				}
				break;
			case R.id.facebookLoginButton:
				if (mProfileHelper.isAuthenticated()) {
					mProfile = null;
					mProfileHelper.clearProfile();
					updateUI();
					Session session = Session.getActiveSession();
					if (!session.isClosed()) {
						// Closing also clears the stored token, so the next Facebook login starts
						// without it.
						session.closeAndClearTokenInformation();
					}
				} else {
					loginWithFacebook();
				}
				break;
			case R.id.createAccountButton:
				signUp();
				break;
		}
	}

	/**
	 * All buttons start disabled and only the ones that fit the state are enabled: with an app
	 * account only its logout, with a Facebook account only Facebook logout, and when signed out
	 * all three.
	 */
	private void updateUI() {
		loginButton.setText(R.string.edirection_login);
		loginButton.setEnabled(false);
		facebookButton.setText(R.string.facebook_login);
		facebookButton.setEnabled(false);
		createAccoutButton.setEnabled(false);
		Profile profile = mProfileHelper.loadProfile();
		if (mProfileHelper.isAuthenticated() && !profile.isFacebookAccoount()) {
			loginButton.setEnabled(true);
			loginButton.setText(R.string.logout_edirectory_account);
		} else if (mProfileHelper.isAuthenticated() && profile.isFacebookAccoount()) {
			facebookButton.setEnabled(true);
			facebookButton.setText(R.string.logout_facebook_account);
		} else {
			loginButton.setEnabled(true);
			facebookButton.setEnabled(true);
			createAccoutButton.setEnabled(true);
		}
	}

	private void signIn() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	private void signUp() {
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CREATEACCOUNT);
	}

	private void loginWithFacebook() {

		Session.StatusCallback statusCallback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Runs on every session state change; only once the session is open is the user
				// fetched and passed to Profile.login.
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							mProfile = new Profile();
							mProfile.login(SettingsActivity.this, user);
						}

					});
				}
			}
		};

		// A fresh session replaces the active one on every attempt; a new session is neither
		// opened nor closed, so normally the first branch asks for email and publish permissions
		// with single sign-on suppressed, logging in through a dialog instead of the installed
		// Facebook app.
		Session session = new Session(this);
		Session.setActiveSession(session);
		if (!session.isOpened() && !session.isClosed()) {
			session.openForPublish(new Session.OpenRequest(this).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setPermissions(Arrays.asList("email", "publish_actions")).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, false, statusCallback);
		}
	}

    private BroadcastReceiver receiverAuthentication = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            verifyAuthentication();
        }
    };

    /**
     * Reads the profile set by the Facebook callback: when logged in it is stored and the buttons
     * redrawn, otherwise an alert shows the profile's message.
     */
    private void verifyAuthentication() {
        if (mProfile.isLogged()) {
            mProfileHelper.storeProfile(mProfile);
            updateUI();
            if (mIsLogin) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            Dialogs.showAlert(this, null, getString(R.string.authentication_failed, mProfile.getMessage()));
        }
    }
}
