/*
 * Opens the about screen under Robolectric and checks its version line, its three contact rows,
 * the absent directions row and the dialog behind the legal-notices button.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zaltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The about screen: the app's version, its contact rows and the legal notices.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionContactRowsAndLegalNotices() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        assertRow(about.findViewById(R.id.contact_url), "Visit web page", "http://www.directory-site.example");
        assertRow(about.findViewById(R.id.contact_email), "Send e-mail", "support@directory-site.example");
        assertRow(about.findViewById(R.id.contact_phone), "Call", "+1 555 0100");
        // no address, no directions row
        assertNull(about.findViewById(R.id.contact_directions));

        about.findViewById(R.id.buttonLegalNotices).performClick();
        // getLatestAlertDialog returns the most recent dialog, here the one the click just opened.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Legal notices", shadowOf(alert).getTitle().toString());
        // The expected text comes from the Play Services call itself, so the test follows whatever
        // license text that library returns for this context.
        assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(about),
                shadowOf(alert).getMessage().toString());
    }

    /**
     * Each contact row holds its label in the standard text1 view and its value in text2; a row
     * lacking either one fails the check.
     */
    private static void assertRow(View row, String label, String value) {
        assertEquals(label, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
