/*
 * Builds the map search dialog on a CategoriesActivity and presses each of its buttons. One
 * listener is given for both buttons; it writes which button was pressed and the keyword text into
 * a shared StringBuilder. The same dialog is shown twice, so the keyword typed the first time is
 * still there the second time.
 */
package com.garbetra.apps.edirectory.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.ui.activities.CategoriesActivity;
import com.zaltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map search form dialog, answered with each of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void searchDialogShowsTheFormAndReportsEachButton() throws Exception {
        StubServer.start();
        // Collects what the listener saw, such as "search pizza".
        final StringBuilder pressed = new StringBuilder();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one is recorded as "clear".
                pressed.append(which == DialogInterface.BUTTON_POSITIVE ? "search " : "clear ")
                        .append(((EditText) ((AlertDialog) dialog).findViewById(R.id.keyword)).getText());
            }
        };
        AlertDialog dialog = Dialogs.buildSearchDialog(
                Robolectric.buildActivity(CategoriesActivity.class).setup().get(), listener, listener);
        dialog.show();
        assertEquals("Search", shadowOf(dialog).getTitle().toString());
        // The listing option is chosen when the dialog opens.
        assertEquals(R.id.listing, ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        ((EditText) dialog.findViewById(R.id.keyword)).setText("pizza");
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks reach the listener through a message on the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("search pizza", pressed.toString());
        // Pressing the positive button also closes the dialog.
        assertEquals(false, dialog.isShowing());

        dialog.show();
        // Clears the earlier record, so only the second press is checked.
        pressed.setLength(0);
        assertEquals("Clear", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keyword is still "pizza", so the clear button reports it as well.
        assertEquals("clear pizza", pressed.toString());
    }
}
