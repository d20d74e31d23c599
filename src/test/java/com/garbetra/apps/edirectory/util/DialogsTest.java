package com.garbetra.apps.edirectory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.ui.activities.CategoriesActivity;
import com.zaltenix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map search form dialog, built on a screen and answered with each of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void searchDialogShowsTheFormAndReportsEachButton() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        final List<String> pressed = new ArrayList<String>();
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed.add("search " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.keyword)).getText());
            }
        };
        DialogInterface.OnClickListener clear = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed.add("clear");
            }
        };
        AlertDialog dialog = Dialogs.buildSearchDialog(activity, ok, clear);
        dialog.show();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Search", shadowOf(dialog).getTitle().toString());
        assertEquals(R.id.listing, ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((EditText) dialog.findViewById(R.id.keyword)).setText("pizza");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        dialog = Dialogs.buildSearchDialog(activity, ok, clear);
        dialog.show();
        assertEquals("Clear", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[search pizza, clear]", pressed.toString());
    }
}
