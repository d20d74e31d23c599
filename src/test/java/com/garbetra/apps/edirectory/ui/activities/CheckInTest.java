/*
 * Checks check-ins on a listing's detail screen against the stub server: sending a tip from the
 * check-in dialog, being sent to log in first when signed out, and paging through a long check-in
 * list. ready() starts the server, loads the settings and stores a login or none. listing() opens
 * a detail screen and waits for its title, and open() builds the check-in list from the intent the
 * detail screen started.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.list;
import static com.garbetra.apps.edirectory.StubServer.login;
import static com.garbetra.apps.edirectory.StubServer.post;
import static com.garbetra.apps.edirectory.StubServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.model.AKCheckin;
import com.zaltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** A logged-in user checks in at a listing and finds the tip on top of the check-in list. */
    @Test
    public void checkInShowsInTheList() throws Exception {
        ready(true);
        final Activity detail = listing(3);
        // The count shown before the check-in, so the test does not depend on how many check-ins
        // the server already holds for this listing.
        int before = Integer.parseInt(text(detail, R.id.checkin_count));

        detail.findViewById(R.id.check_in).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The send button starts disabled while the comment is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // nanoTime makes the tip differ from any sent before, so finding it on top shows it is
        // this check-in.
        String tip = "Great soup " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.comment)).setText(tip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A toast confirms the send; the count then reads one more, e.g. 4 before gives 5.
        StubServer.waitFor(() -> "Check-in sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before + 1), text(detail, R.id.checkin_count));
        assertEquals("Check-ins", text(detail, R.id.check_in_label));

        detail.findViewById(R.id.check_in_list).performClick();
        final ListView list = list(open(detail));
        StubServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals(before + 1, list.getCount());
        // The newest check-in comes first, with the sender's name after "by".
        assertEquals(tip, text(list.getChildAt(0), R.id.quickTip));
        assertEquals("by Demo User", text(list.getChildAt(0), R.id.checkinName));
    }

    /** Logged out, check-in opens the login screen first; once logged in it goes on to the tip dialog. */
    @Test
    public void checkInAsksToLogInFirst() throws Exception {
        ready(false);
        Activity detail = listing(2);
        detail.findViewById(R.id.check_in).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), login.getComponent().getClassName());
        // Settings is opened with its login extra, so it serves as a login step.
        assertTrue(login.getBooleanExtra("login", false));
        // No tip dialog appears until the login result arrives.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        login("1", "Demo User", "demo@example.com");
        // With a profile stored, the OK result makes the detail screen go on to the check-in
        // dialog.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.comment) instanceof EditText);
    }

    /** The check-in list asks for the next page as it is scrolled to its end, page after page. */
    @Test
    public void checkInListPagesOnScroll() throws Exception {
        String base = ready(true);
        // Twenty-two tips are posted straight to the server for listing 9, enough for three pages
        // of ten.
        for (int i = 0; i < 22; i++) {
            post(base + "/iapp/m6400/checkin/checkinadd.php",
                    "item_id=9&account_id=2&checkin_name=Jane+Roe&quick_tip=Tip+" + i);
        }
        Activity detail = listing(9);
        final int total = Integer.parseInt(text(detail, R.id.checkin_count));
        detail.findViewById(R.id.check_in_list).performClick();
        final ListView list = list(open(detail));
        // Each round waits for the next page (10, then 20, then all) and selects the last row,
        // which is what asks for the following page.
        for (final int shown : new int[] {10, 20, total}) {
            StubServer.waitFor(() -> list.getCount() >= shown);
            list.setSelection(list.getCount() - 1);
        }
        assertEquals(total, list.getCount());
        // Newest first: the last tip posted heads the list and the first one sits at position 21.
        assertEquals("Tip 21", ((AKCheckin) list.getItemAtPosition(0)).getQuickTip());
        assertEquals("Tip 0", ((AKCheckin) list.getItemAtPosition(21)).getQuickTip());
    }

    /** Starts the server, loads the settings as the map screen does and stores the demo login or none. */
    private static String ready(boolean loggedIn) throws Exception {
        String base = StubServer.start();
        StubServer.loadSettings();
        if (loggedIn) {
            login("1", "Demo User", "demo@example.com");
        }
        return base;
    }

    private static Activity listing(long id) throws Exception {
        final Activity a = Robolectric.buildActivity(ListingDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ListingDetailActivity.class).putExtra("listing_id", id))
                .setup().get();
        // The title fills in once the listing has loaded, so later reads see its counts.
        StubServer.waitFor(() -> text(a, R.id.title).length() > 0);
        return a;
    }

    private static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CheckinListActivity.class, next).setup().get();
    }
}
