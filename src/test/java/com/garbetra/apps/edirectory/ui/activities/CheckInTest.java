package com.garbetra.apps.edirectory.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.arcaKit.model.AKCheckin;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

import java.net.HttpURLConnection;
import java.net.URL;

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
        int before = Integer.parseInt(text(detail, R.id.checkin_count));

        detail.findViewById(R.id.check_in).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        String tip = "Great soup " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.comment)).setText(tip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> "Check-in sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(before + 1), text(detail, R.id.checkin_count));
        assertEquals("Check-ins", text(detail, R.id.check_in_label));

        detail.findViewById(R.id.check_in_list).performClick();
        final ListView list = list(open(detail));
        StubServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals(before + 1, list.getCount());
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
        assertTrue(login.getBooleanExtra("login", false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        store();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.comment) instanceof EditText);
    }

    /** The check-in list asks for the next page as it is scrolled to its end, page after page. */
    @Test
    public void checkInListPagesOnScroll() throws Exception {
        String base = ready(true);
        for (int i = 0; i < 22; i++) {
            post(base + "/iapp/m6400/checkin/checkinadd.php",
                    "item_id=9&account_id=2&checkin_name=Jane+Roe&quick_tip=Tip+" + i);
        }
        Activity detail = listing(9);
        final int total = Integer.parseInt(text(detail, R.id.checkin_count));
        detail.findViewById(R.id.check_in_list).performClick();
        final ListView list = list(open(detail));
        for (final int shown : new int[] {10, 20, total}) {
            StubServer.waitFor(() -> list.getCount() >= shown);
            list.setSelection(list.getCount() - 1);
        }
        assertEquals(total, list.getCount());
        assertEquals("Tip 21", ((AKCheckin) list.getItemAtPosition(0)).getQuickTip());
        assertEquals("Tip 0", ((AKCheckin) list.getItemAtPosition(21)).getQuickTip());
    }

    /** Starts the server, loads the settings as the map screen does and stores the demo login or none. */
    private static String ready(boolean loggedIn) throws Exception {
        String base = StubServer.start();
        if (Session.getInstace().getGeneralConf() == null) {
            final boolean[] loaded = new boolean[1];
            Session.getInstace().loadConf(Robolectric.buildActivity(Activity.class).setup().get(),
                    (isLoaded, error) -> loaded[0] = isLoaded);
            StubServer.waitFor(() -> loaded[0]);
        }
        if (loggedIn) {
            store();
        }
        return base;
    }

    private static void store() {
        Profile p = new Profile();
        p.setId("1");
        p.setName("Demo User");
        p.setUsername("demo@example.com");
        p.setEmail("demo@example.com");
        p.setLogged(true);
        new ProfileHelper(RuntimeEnvironment.getApplication()).storeProfile(p);
    }

    private static Activity listing(long id) throws Exception {
        final Activity a = Robolectric.buildActivity(ListingDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ListingDetailActivity.class).putExtra("listing_id", id))
                .setup().get();
        StubServer.waitFor(() -> text(a, R.id.title).length() > 0);
        return a;
    }

    private static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CheckinListActivity.class, next).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }
}
