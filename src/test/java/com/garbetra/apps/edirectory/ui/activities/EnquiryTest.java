/*
 * Tests the enquiry form through Robolectric and the stub server. enquiryFromListing opens a
 * listing's detail screen and taps its e-mail row to get the form's intent, form launches the form
 * from that intent, and send fills the four fields, presses a button and runs the main looper.
 * Sending by site ends with the form finishing and a toast; failed checks and refusals leave it
 * open; sending by e-mail app starts a chooser for a result.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.launch;
import static com.garbetra.apps.edirectory.StubServer.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The enquiry form, opened from a listing's e-mail row: its checks, sending through the site to
 * the stub server, and handing the message to an e-mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

    /**
     * Contact address of listing 3, the expected recipient of the e-mail app's message.
     */
    private static final String BISTRO_EMAIL = "info@riversidebistro.example.com";

    /**
     * One server for the whole class, started before the first test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void closeScreens() {
        // Paired with the launch calls that open every screen in this class, after each test.
        StubServer.closeLaunched();
    }

    @Test
    public void enquiriesAboutAListingAndToTheSiteAreSentBySite() throws Exception {
        EnquireFormActivity form = form(enquiryFromListing(3));
        // The form's enquiry field starts with the listing's title.
        assertEquals("Riverside Bistro", text(form, R.id.enquiryText));
        send(form, R.id.sendSiteButton, "Pat Doe", "pat@example.com", "Table for six", "Riverside Bistro");
        // Sending by site waits on the server; the form finishing is the sign it is done before
        // the toast is read.
        StubServer.waitFor(form::isFinishing);
        assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());

        // the About screen's e-mail row writes to the site's own contact, which is no item
        Activity about = launch(AboutActivity.class, new Intent()).get();
        // The About screen's e-mail row starts a form with no listing behind it.
        about.findViewById(R.id.contact_email).performClick();
        EnquireFormActivity toSite = form(shadowOf(about).getNextStartedActivity());
        send(toSite, R.id.sendSiteButton, "Pat Doe", "pat@example.com", "App feedback", "Works well.");
        StubServer.waitFor(toSite::isFinishing);
        assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enquiryFormChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        EnquireFormActivity form = form(enquiryFromListing(3));
        // Each bad field gets its own toast; the fields are tried here in form order, one fault at
        // a time.
        send(form, R.id.sendSiteButton, "", "pat@example.com", "Hello", "A question");
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        // The failing field gets the focus.
        assertTrue(form.findViewById(R.id.name).isFocused());
        send(form, R.id.sendSiteButton, "Pat Doe", "", "Hello", "A question");
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        send(form, R.id.sendSiteButton, "Pat Doe", "pat@example", "Hello", "A question");
        assertEquals("Please enter a valid e-mail.", ShadowToast.getTextOfLatestToast());
        send(form, R.id.sendSiteButton, "Pat Doe", "pat@example.com", "", "A question");
        assertEquals("Please enter a subject.", ShadowToast.getTextOfLatestToast());
        // The e-mail button runs the same checks as the site button.
        send(form, R.id.sendEmailButton, "Pat Doe", "pat@example.com", "Hello", "");
        assertEquals("Please enter your enquiry.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.enquiryText).isFocused());
        // No failed check started an activity.
        assertNull(shadowOf(form).getNextStartedActivity());
        // a blank subject passes the form's check; the server refuses it
        send(form, R.id.sendSiteButton, "Pat Doe", "pat@example.com", "   ", "A question");
        StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Directory", shadowOf(alert).getTitle().toString());
        assertEquals("The subject field is empty.", shadowOf(alert).getMessage().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void enquiryByEmailAppGoesToTheContactsAddress() throws Exception {
        // A stored profile fills the form's name and e-mail when it opens.
        Profile profile = new Profile();
        profile.setName("Demo User");
        profile.setUsername("demo@example.com");
        profile.setEmail("demo@example.com");
        new ProfileHelper(RuntimeEnvironment.getApplication()).storeProfile(profile);
        Intent enquiry = enquiryFromListing(3);
        EnquireFormActivity form = form(enquiry);
        assertEquals("Demo User", text(form, R.id.name));
        assertEquals("demo@example.com", text(form, R.id.emailText));
        send(form, R.id.sendEmailButton, "Demo User", "demo@example.com", "Opening hours", "When do you open?");
        // The chooser is started for a result and wraps the ACTION_SEND intent for the mail apps.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {BISTRO_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Opening hours", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("When do you open?", mail.getStringExtra(Intent.EXTRA_TEXT));
        // whatever the e-mail app answers, the form closes
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());

        // a device where nothing can send it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The same listing intent opens a fresh form.
        form = form(enquiry);
        send(form, R.id.sendEmailButton, "Demo User", "demo@example.com", "Opening hours", "When do you open?");
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** Opens listing id's detail screen and taps its e-mail row; returns the form's intent. */
    private Intent enquiryFromListing(long id) throws Exception {
        // The detail screen needs the settings loaded before it opens.
        StubServer.loadSettings();
        final ActivityController<ListingDetailActivity> detail = launch(ListingDetailActivity.class,
                new Intent().putExtra(ListingDetailActivity.EXTRA_LISTING_ID, id));
        // Waits for the e-mail row, built only once the listing is shown, before tapping it.
        StubServer.waitFor(() -> detail.get().findViewById(R.id.contact_email) != null);
        detail.get().findViewById(R.id.contact_email).performClick();
        // The detail screen is paused and stopped as it would be behind the form.
        detail.pause().stop();
        return shadowOf(detail.get()).getNextStartedActivity();
    }

    private EnquireFormActivity form(Intent intent) {
        return launch(EnquireFormActivity.class, intent).get();
    }

    private static void send(Activity form, int button, String name, String email, String subject,
            String enquiry) {
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.emailText)).setText(email);
        ((TextView) form.findViewById(R.id.subjectText)).setText(subject);
        ((TextView) form.findViewById(R.id.enquiryText)).setText(enquiry);
        // Every field is set, empty ones too, so each call fully defines the form's input.
        form.findViewById(button).performClick();
        // idle runs the click's posted work, such as toasts and focus changes, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
