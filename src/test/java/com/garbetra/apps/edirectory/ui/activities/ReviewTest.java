/*
 * Robolectric tests of reviews against StubServer. A listing's detail screen shows its latest
 * reviews, a review posted through the review dialog becomes the top row, and ReviewListActivity
 * loads more pages as it is scrolled. Each test calls ready() first, because the dialog fills in
 * its name and email from the stored login and the screens need the server's settings. listing()
 * returns only once the review rows exist. open() takes the intent that the "view all" click
 * started and builds the review list from it.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static com.garbetra.apps.edirectory.StubServer.list;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.zaltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** A listing shows its latest reviews; a posted review tops them and the full list counts it. */
    @Test
    public void postedReviewShowsInTheList() throws Exception {
        ready();
        Activity detail = listing(1);
        final ViewGroup items = (ViewGroup) detail.findViewById(R.id.review_items);
        // Two review rows are shown, and "view all" is visible because there are more reviews.
        assertEquals(2, items.getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewAll).getVisibility());
        // The count label is kept as text; its digits later give the expected total.
        String count = text(detail, R.id.reviews_count);

        detail.findViewById(R.id.reviewItButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Name and email come from the login that ready() stored.
        assertEquals("Demo User", text(dialog.getWindow().getDecorView(), R.id.name));
        assertEquals("demo@example.com", text(dialog.getWindow().getDecorView(), R.id.email));
        // The send button starts disabled while the form is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // nanoTime makes the title unique, so the wait can tell this run's review apart from
        // earlier ones posted to the same server.
        final String title = "Worth the wait " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.location)).setText("Brookhaven Falls");
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Crisp crust, friendly staff.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only when the new review has become the first row.
        StubServer.waitFor(() -> title.equals(text(items.getChildAt(0), R.id.review_title)));
        assertEquals("Review sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(items.getChildAt(0), R.id.reviewer_info).startsWith("Demo User - "));

        detail.findViewById(R.id.viewAll).performClick();
        final Activity all = open(detail);
        StubServer.waitFor(() -> list(all).getCount() > 0);
        // Every non-digit is stripped from the count label: "5 reviews" gives 5, plus the new
        // review makes 6.
        int total = Integer.parseInt(count.replaceAll("\\D", "")) + 1;
        assertEquals(total + " reviews", text(all, R.id.subtitle));
        // The full list holds every review, including the new one.
        assertEquals(total, list(all).getCount());
        assertEquals(title, ((AKReview) list(all).getItemAtPosition(0)).getTitle());
        assertEquals(title, text(list(all).getChildAt(0), R.id.review_title));
    }

    /** The review list asks for the next page as it is scrolled to its end, page after page. */
    @Test
    public void reviewListPagesOnScroll() throws Exception {
        // The server's base URL, returned by ready(), is used to post reviews directly.
        String base = ready();
        // Posts 22 reviews for listing 4, titled "Visit 0" to "Visit 21", so the full list spans
        // more than two pages.
        for (int i = 0; i < 22; i++) {
            post(base + "/iapp/m6400/reviews/reviewadd.php", "item_id=4&account_id=2&review_title=Visit+" + i
                    + "&review=Fine&name=Jane+Roe&email=jane.roe%40example.com&location=Town&rating=4.0");
        }
        Activity detail = listing(4);
        // The expected total is taken from the listing's count label after the posts.
        final int total = Integer.parseInt(text(detail, R.id.reviews_count).replaceAll("\\D", ""));
        detail.findViewById(R.id.viewAll).performClick();
        final ListView list = list(open(detail));
        // For each step (10 rows, then 20, then the total), it waits until that many rows have
        // arrived and then scrolls to the last row to ask for the next page.
        for (final int shown : new int[] {10, 20, total}) {
            StubServer.waitFor(() -> list.getCount() >= shown);
            list.setSelection(list.getCount() - 1);
        }
        assertEquals(total, list.getCount());
        // Newest reviews come first, so the last one posted is at position 0 and the first one
        // posted is at position 21.
        assertEquals("Visit 21", ((AKReview) list.getItemAtPosition(0)).getTitle());
        assertEquals("Visit 0", ((AKReview) list.getItemAtPosition(21)).getTitle());
    }

    /** Starts the server, loads the settings as the map screen does and stores the demo login. */
    private static String ready() throws Exception {
        String base = StubServer.start();
        StubServer.loadSettings();
        StubServer.login("1", "Demo User", "demo@example.com");
        return base;
    }

    /** The listing's screen once its reviews have arrived. */
    private static Activity listing(long id) throws Exception {
        final Activity a = Robolectric.buildActivity(ListingDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ListingDetailActivity.class).putExtra("listing_id", id))
                .setup().get();
        // Returns once at least one review row has been added.
        StubServer.waitFor(() -> ((ViewGroup) a.findViewById(R.id.review_items)).getChildCount() > 0);
        return a;
    }

    private static Activity open(Activity from) {
        // The click on "view all" only records an intent; getNextStartedActivity takes it off that
        // record.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ReviewListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewListActivity.class, next).setup().get();
    }
}
