/*
 * Drives the sign-in screens against the stub server, which starts once for the whole class. Each
 * test opens its screens through the same launch helper, fills forms with submit, and waits for
 * the server's replies with waitFor or alertAfter. It then reads the stored profile through
 * ProfileHelper and the buttons of a fresh settings screen. The Facebook user is set through
 * system properties, and the After hook closes launched screens and clears those properties so
 * that one test's account does not carry into the next.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts through the settings screen: sign in, sign up and Facebook sign-in against the stub
 * server, sign out, and the checks of the login and sign-up forms.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Screens left open would keep their profile receivers registered for the next test. */
    @After
    public void closeScreens() {
        StubServer.closeLaunched();
        facebookUser(null, null, null, null);
    }

    @Test
    public void loginFromSettingsStoresTheAccountAndLogoutClearsIt() throws Exception {
        // Opened with the login extra set to true, the settings screen acts as a login step and
        // finishes with the login screen's result.
        ActivityController<SettingsActivity> controller = settings(true);
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.loginButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // Settings is paused and stopped as it would be when the login screen covers it.
        controller.pause().stop();
        LoginActivity login = open(LoginActivity.class, started.intent);
        submit(login, R.id.loginButton, R.id.username, "demo@example.com", R.id.password, "demo123");
        // The reply comes back later, so the test waits for the login screen to finish instead of
        // checking right after the click.
        StubServer.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Profile profile = new ProfileHelper(login).loadProfile();
        assertEquals("1", profile.getId());
        assertEquals("Demo User", profile.getName());
        assertEquals("demo@example.com", profile.getUsername());
        assertFalse(profile.isFacebookAccoount());
        // the login screen's result closes a settings screen opened to log in
        controller.restart();
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        settings = settings(false).get();
        // Signed in with an account: the login button turns into sign-out and stays enabled, while
        // Facebook sign-in and account creation are disabled.
        assertButtons(settings, "Sign out of your account", true, false, false);
        settings.findViewById(R.id.loginButton).performClick();
        assertNull(new ProfileHelper(settings).loadProfile());
        // After sign-out all three buttons are enabled again.
        assertButtons(settings, "Sign in with your account", true, true, true);
    }

    @Test
    public void signUpFromSettingsStoresTheNewAccount() throws Exception {
        ActivityController<SettingsActivity> controller = settings(false);
        controller.get().findViewById(R.id.createAccountButton).performClick();
        controller.pause().stop();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        SignUpActivity signUp = open(SignUpActivity.class, started);
        signUp(signUp, "Sam", "Rivers", "sam.rivers@example.com", "river5", "river5");
        StubServer.waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        Profile profile = new ProfileHelper(signUp).loadProfile();
        assertEquals("Sam Rivers", profile.getName());
        assertEquals("sam.rivers@example.com", profile.getUsername());
        assertTrue(profile.isLogged());
        // a settings screen not opened to log in stays, now offering to sign out
        controller.restart();
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, null);
        // Resume completes the return to the front before the buttons are checked.
        controller.resume();
        assertFalse(controller.get().isFinishing());
        assertButtons(controller.get(), "Sign out of your account", true, false, false);
    }

    @Test
    public void facebookLoginFromSettingsStoresAFacebookAccountAndLogoutClearsIt() throws Exception {
        // Sets the user the Facebook sign-in will report; the After hook clears it again.
        facebookUser("5550001", "Fay", "Booker", "fay.booker@example.com");
        SettingsActivity settings = settings(true).get();
        settings.findViewById(R.id.facebookLoginButton).performClick();
        // A settings screen opened to log in finishes by itself once the server accepts the
        // Facebook user.
        StubServer.waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Profile profile = new ProfileHelper(settings).loadProfile();
        assertTrue(profile.isFacebookAccoount());
        assertEquals("Fay Booker", profile.getName());
        assertEquals("fay.booker@example.com", profile.getEmail());

        settings = settings(false).get();
        // With a Facebook account the account login button is disabled and keeps its sign-in text,
        // and only the Facebook button, now reading sign-out, stays enabled.
        assertButtons(settings, "Sign in with your account", false, true, false);
        assertEquals("Sign out of Facebook",
                ((Button) settings.findViewById(R.id.facebookLoginButton)).getText().toString());
        settings.findViewById(R.id.facebookLoginButton).performClick();
        assertNull(new ProfileHelper(settings).loadProfile());
        // Signing out also closes the active Facebook SDK session, not only the stored profile.
        assertTrue(com.facebook.Session.getActiveSession().isClosed());
        assertButtons(settings, "Sign in with your account", true, true, true);
        assertEquals("Sign in with Facebook",
                ((Button) settings.findViewById(R.id.facebookLoginButton)).getText().toString());
    }

    @Test
    public void facebookLoginRefusedByTheServerShowsItsMessage() throws Exception {
        // An empty e-mail makes the server refuse this user, and its message appears in an alert
        // after the sign-in prefix.
        facebookUser("5550002", "Noel", "Mailless", "");
        SettingsActivity settings = settings(true).get();
        settings.findViewById(R.id.facebookLoginButton).performClick();
        // alertAfter(null) waits for any alert, which here can only be the refusal.
        assertEquals("Sign-in failed: The Facebook user has no name or e-mail.", alertAfter(null));
        assertFalse(settings.isFinishing());
        assertNull(new ProfileHelper(settings).loadProfile());
    }

    @Test
    public void loginFormChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // The form checks the e-mail before the password, and an empty field gives a toast without
        // any alert.
        submit(login, R.id.loginButton, R.id.username, "", R.id.password, "demo123");
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        submit(login, R.id.loginButton, R.id.username, "demo@example.com", R.id.password, "");
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        // A wrong password passes the local checks and is refused in an alert, leaving the screen
        // open and no profile stored.
        submit(login, R.id.loginButton, R.id.username, "demo@example.com", R.id.password, "wrong");
        assertEquals("Sign-in failed: Wrong e-mail or password.", alertAfter(null));
        assertFalse(login.isFinishing());
        assertNull(new ProfileHelper(login).loadProfile());
    }

    @Test
    public void signUpFormChecksItsFieldsAndShowsTheServersRefusals() throws Exception {
        SignUpActivity signUp = open(SignUpActivity.class, new Intent());
        // Empty fields are reported in the order first name, last name, e-mail, password, each as
        // a toast.
        signUp(signUp, "", "Rivers", "a@example.com", "pw", "pw");
        assertEquals("Please enter your first name.", ShadowToast.getTextOfLatestToast());
        signUp(signUp, "Sam", "", "a@example.com", "pw", "pw");
        assertEquals("Please enter your last name.", ShadowToast.getTextOfLatestToast());
        signUp(signUp, "Sam", "Rivers", "", "pw", "pw");
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        signUp(signUp, "Sam", "Rivers", "a@example.com", "", "");
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        // Kept before each alert case so that alertAfter waits for a new dialog instead of
        // returning the previous one.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A mismatched confirmation and an invalid address come back as alerts with the sign-in
        // prefix, not as toasts.
        signUp(signUp, "Sam", "Rivers", "a@example.com", "pw", "pv");
        assertEquals("Sign-in failed: The password and its confirmation do not match.", alertAfter(last));
        last = ShadowAlertDialog.getLatestAlertDialog();
        signUp(signUp, "Sam", "Rivers", "not-an-address", "pw", "pw");
        assertEquals("Sign-in failed: The e-mail address is not valid.", alertAfter(last));
        last = ShadowAlertDialog.getLatestAlertDialog();
        // An address that already has an account is refused, so the form stays open and nothing is
        // stored.
        signUp(signUp, "Jane", "Roe", "jane.roe@example.com", "pw", "pw");
        assertEquals("Sign-in failed: This e-mail is already in use.", alertAfter(last));
        assertFalse(signUp.isFinishing());
        assertNull(new ProfileHelper(signUp).loadProfile());
    }

    private ActivityController<SettingsActivity> settings(boolean login) {
        return launch(SettingsActivity.class, new Intent().putExtra(SettingsActivity.EXTRA_LOGIN, login));
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    /** The user the Facebook stand-in signs in; nulls put back its default user. */
    private static void facebookUser(String... values) {
        // The keys follow the order of the values, so a call passes id, first name, last name and
        // e-mail; fewer than four values would index past the array.
        String[] keys = {"id", "first_name", "last_name", "email"};
        for (int i = 0; i < keys.length; i++) {
            // A null clears the property so the default user comes back, which is what the After
            // hook uses.
            if (values[i] == null) {
                System.clearProperty("facebook.user." + keys[i]);
            } else {
                System.setProperty("facebook.user." + keys[i], values[i]);
            }
        }
    }

    /**
     * Checks the login button's text and the enabled states of the login, Facebook and
     * create-account buttons, in the order of the arguments.
     */
    private static void assertButtons(Activity settings, String loginText, boolean login, boolean facebook,
            boolean create) {
        Button loginButton = (Button) settings.findViewById(R.id.loginButton);
        assertEquals(loginText, loginButton.getText().toString());
        assertEquals(login, loginButton.isEnabled());
        assertEquals(facebook, settings.findViewById(R.id.facebookLoginButton).isEnabled());
        assertEquals(create, settings.findViewById(R.id.createAccountButton).isEnabled());
    }

    private static void signUp(Activity signUp, String first, String last, String email, String password,
            String confirm) {
        submit(signUp, R.id.saveButton, R.id.first_name, first, R.id.last_name, last, R.id.email, email,
                R.id.password, password, R.id.confirm_password, confirm);
    }

    /** Fills the fields (id, text pairs), taps the button and lets the screen answer. */
    private static void submit(Activity activity, int button, Object... fields) {
        // Fields come as id and text pairs, hence the step of two; an odd count would read past
        // the end.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) activity.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        activity.findViewById(button).performClick();
        // Running the main looper's pending tasks makes local results such as toasts visible
        // before the caller asserts; server replies may still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the first alert shown after the given one. */
    private static String alertAfter(final AlertDialog last) throws Exception {
        // Compares by identity, so the wait ends as soon as another dialog is the latest; with
        // null it ends on the first alert.
        StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
