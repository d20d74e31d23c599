/*
 * Drives the deal detail screen through redeeming against the stub server under Robolectric. Each
 * test starts the server and loads settings with ready, opens a deal by id with deal, which waits
 * until the server's title is shown, and then taps the redeem button. The redeem screen is reached
 * through the intent the detail screen starts, which open checks and builds. Login state is set
 * with StubServer.login before a tap, and results are read from button labels, started intents and
 * the server's alert.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.login;
import static com.garbetra.apps.edirectory.StubServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.zaltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DealRedeemTest {

    /**
     * A logged-in user redeems a deal, leaves the app before the reply, comes back to see the code
     * and forwards it by e-mail.
     */
    @Test
    public void redeemShowsTheCode() throws Exception {
        ready();
        login("1", "Demo User", "demo@example.com");
        ActivityController<DealDetailActivity> screen = deal(22);
        final Activity detail = screen.get();
        assertEquals("Redeem", text(detail, R.id.redeemButton));

        // Holding the main looper queue's lock keeps the server's reply out of the queue until the
        // click has sent the request and the screen is paused and stopped, so the reply reaches a
        // screen the user has left.
        synchronized (Looper.getMainLooper().getQueue()) {
            detail.findViewById(R.id.redeemButton).performClick();
            screen.pause().stop();
        }
        // peek leaves the started intent in place for open to take later; a non-null value means
        // the reply came in and the redeem screen was started while the detail screen was stopped.
        StubServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        screen.restart().resume();
        assertEquals("View my redeem code", text(detail, R.id.redeemButton));
        Activity redeem = open(detail);
        String code = text(redeem, R.id.redeemCode);
        // Eight capitals or digits; the code is passed as the failure message so a mismatch shows
        // it.
        assertTrue(code, code.matches("[A-Z0-9]{8}"));
        assertEquals("Coffee and a pastry for $4", text(redeem, R.id.title));

        redeem.findViewById(R.id.forwardEmailButton).performClick();
        Intent mail = shadowOf(redeem).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        // The subject carries the deal's title in capitals.
        assertEquals("Redeem code for COFFEE AND A PASTRY FOR $4", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Business: COPPER KETTLE CAFE") && body.contains("Redeem code: " + code));
    }

    /**
     * Logged out, redeem asks to log in first and then tries; a deal with none left is refused; a
     * deal already redeemed by the user shows its code without asking the server again.
     */
    @Test
    public void redeemLogsInFirstIsRefusedOrShowsTheKeptCode() throws Exception {
        ready();
        final Activity detail = deal(24).get();
        detail.findViewById(R.id.redeemButton).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login", false));

        login("1", "Demo User", "demo@example.com");
        // Answering the login screen with RESULT_OK makes the detail screen try the redeem; the
        // stub has none of deal 24 left, so an alert comes and no redeem screen starts.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        StubServer.waitForAlert("The deal could not be redeemed.");
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("Redeem", text(detail, R.id.redeemButton));

        // User 2 has already redeemed deal 24 in the stub data, so the button offers the code and
        // the tap starts the redeem screen with the deal holding its kept code.
        login("2", "Jane Roe", "jane.roe@example.com");
        Activity kept = deal(24).get();
        assertEquals("View my redeem code", text(kept, R.id.redeemButton));
        kept.findViewById(R.id.redeemButton).performClick();
        Intent shown = shadowOf(kept).getNextStartedActivity();
        assertEquals("K7M2Q9XA", ((AKDeal) shown.getSerializableExtra(DealRedeemActivity.EXTRA_AKDEAL))
                .getRedeemCode());
    }

    /** Starts the server and loads the settings as the map screen does. */
    private static void ready() throws Exception {
        StubServer.start();
        StubServer.loadSettings();
    }

    private static ActivityController<DealDetailActivity> deal(long id) throws Exception {
        // setup runs create, start and resume and makes the screen visible; the deal id goes in as
        // a long under "deal_id".
        final ActivityController<DealDetailActivity> a = Robolectric.buildActivity(DealDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("deal_id", id))
                .setup();
        // An empty title means the server's reply is not shown yet.
        StubServer.waitFor(() -> text(a.get(), R.id.title).length() > 0);
        return a;
    }

    private static Activity open(Activity from) {
        // Unlike peek, this takes the intent off the list of started intents, so a later call sees
        // the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DealRedeemActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DealRedeemActivity.class, next).setup().get();
    }
}
