/*
 * Checks UniAlertDialog.alert under Robolectric. An empty message shows no dialog. Otherwise an
 * AlertDialog shows the message and button texts in the scanner alert layout's views. Each button
 * closes the dialog and calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * A null text hides that button, and a null confirm text also hides the separator.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.wb.goog.tomjerrychase.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UniAlertDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UniAlertDialog dialog = new UniAlertDialog(activity);
    private final List<Object> clicks = new ArrayList<Object>();
    /**
     * Each click appends two entries, the dialog and then which, so indexes 0–1 hold the first
     * click and 2–3 the second.
     */
    private final DialogInterface.OnClickListener record = (d, which) -> {
        clicks.add(d);
        clicks.add(which);
    };

    /**
     * Shows the alert and fetches it back through Robolectric's record of the latest dialog.
     */
    private AlertDialog show(String confirm, String cancel) {
        dialog.alert("Scan the code?", confirm, cancel, record, record, true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertShowsTheMessageAndCallsBackFromEachButton() {
        dialog.alert("", "OK", "Cancel", record, record, true);
        // Nothing has been shown yet in this test, so null here means the empty message opened no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog shown = show("OK", "Cancel");
        assertEquals("Scan the code?", ((TextView) shown.findViewById(R.id.ntunisdk_scanner_alert_message)).getText().toString());
        TextView positive = shown.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
        TextView negative = shown.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
        assertEquals("OK", positive.getText().toString());
        assertEquals("Cancel", negative.getText().toString());
        // With both buttons present the separator between them is visible.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ntunisdk_scanner_alert_sep).getVisibility());
        positive.performClick();
        assertFalse(shown.isShowing());

        shown = show("OK", "Cancel");
        shown.findViewById(R.id.ntunisdk_scanner_alert_btn_negative).performClick();
        assertFalse(shown.isShowing());
        assertEquals(4, clicks.size());
        // The listener receives the shown dialog itself as its DialogInterface.
        assertSame(shown, clicks.get(2));
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicks.get(3));

        shown = show(null, "Cancel");
        // Nothing was clicked, so the dialog stays up.
        assertTrue(shown.isShowing());
        assertEquals(View.GONE, shown.findViewById(R.id.ntunisdk_scanner_alert_btn_positive).getVisibility());
        // A null confirm text hides the positive button and the separator but keeps the negative
        // button.
        assertEquals(View.GONE, shown.findViewById(R.id.ntunisdk_scanner_alert_sep).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ntunisdk_scanner_alert_btn_negative).getVisibility());
        shown = show("OK", null);
        assertEquals(View.GONE, shown.findViewById(R.id.ntunisdk_scanner_alert_btn_negative).getVisibility());
    }
}
