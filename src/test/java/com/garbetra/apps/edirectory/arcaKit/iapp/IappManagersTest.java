package com.garbetra.apps.edirectory.arcaKit.iapp;

import static com.garbetra.apps.edirectory.StubServer.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.zaltenix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The failure branches of the check-in, review and redeem posts. */
@RunWith(RobolectricTestRunner.class)
public class IappManagersTest {

    /**
     * What the managers reported back. The check-in and review tests expect nothing at all.
     */
    private final List<String> mCalls = new ArrayList<String>();

    /** The tip must have 1 to 140 characters; a check-in the server refuses shows the error and reports nothing. */
    @Test
    public void refusedCheckInShowsTheError() throws Exception {
        Activity host = ready();
        Profile p = new Profile();
        p.setId("1");
        p.setName("Demo User");
        // Check-in 999 is one the stub server refuses.
        new CheckInManager(host).post(999, p, () -> mCalls.add("complete"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText tip = (EditText) dialog.findViewById(R.id.comment);
        // 141 characters, one over the limit.
        tip.setText(new String(new char[141]).replace('\0', 'a'));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        tip.setText("Good coffee");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a dialog with this message is shown.
        waitForAlert("The check-in could not be sent.");
        assertTrue(mCalls.isEmpty());
    }

    /** Logged out (no login asked for by the settings) the form starts blank; a refused review shows the error. */
    @Test
    public void refusedReviewShowsTheError() throws Exception {
        Activity host = ready();
        // listing 8's level takes no reviews, so the server refuses it
        new ReviewManager(host).post(8, () -> mCalls.add("completed"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each field must be filled before the send button is enabled, so it stays disabled until
        // the last one.
        int[] fields = {R.id.name, R.id.location, R.id.email, R.id.title, R.id.comment};
        for (int id : fields) {
            EditText field = (EditText) dialog.findViewById(id);
            assertEquals("", field.getText().toString());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            // One value for every field, which is also a valid address for the email field.
            field.setText("x" + id + "@example.com");
        }
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("The review could not be sent.");
        assertTrue(mCalls.isEmpty());
    }

    /** A failed request (an unknown deal, answered 404), an unreadable reply and one without a result report 2, no code. */
    @Test
    public void failedRedeemReportsTwo() throws Exception {
        ready();
        RedeemManager manager = new RedeemManager();
        Profile p = new Profile();
        p.setUsername("demo@example.com");
        manager.redeem(p, 999, (result, code) -> mCalls.add(result + " " + code));
        // Waits for the report of the refused request for deal 999.
        StubServer.waitFor(() -> !mCalls.isEmpty());
        // Fed straight to the handler as successful replies. The HTML is unreadable. The JSON has
        // a code but no result, so it is still reported as a failure.
        manager.handleMessage(Message.obtain(null, HttpStatus.SUCCEED.getCode(), "<html>Busy</html>"));
        manager.handleMessage(Message.obtain(null, HttpStatus.SUCCEED.getCode(), "{\"redeem_code\":\"AB12CD34\"}"));
        // One report per failure, each with result 2 and no code.
        assertEquals("[2 null, 2 null, 2 null]", mCalls.toString());
    }

    private static Activity ready() throws Exception {
        StubServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings decide whether a login is asked for, so they load before any manager runs.
        StubServer.loadSettings(host);
        return host;
    }
}
