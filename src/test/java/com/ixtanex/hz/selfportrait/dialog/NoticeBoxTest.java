/*
 * Checks NoticeBox.showDialog for three kinds built with NoticeParams. Kind 4 shows the caller's
 * header and message, and its left button runs the caller's listener. Kind 6 shows the phone image
 * and hides the right button. Kind 5 yields no dialog at all.
 */
package com.ixtanex.hz.selfportrait.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoxTest {

    @Test
    public void showsTheCommonAndThePhoneDialogWithTheCallersTextsAndActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each listener call in order, so one assertion checks both that the calls ran and
        // their sequence.
        final List<String> calls = new ArrayList<>();
        Dialog common = NoticeBox.showDialog(new NoticeParams.Builder(activity, 4)
                .setHeaderText("Title").setMessage("Body")
                .setLeftButton("Later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calls.add("left");
                    }
                })
                .setDialogDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        calls.add("dismissed");
                    }
                }).build());
        assertTrue(common.isShowing());
        assertEquals("Title", ((TextView) common.findViewById(R.id.dialog_header)).getText().toString());
        assertEquals("Body", ((TextView) common.findViewById(R.id.dialog_context)).getText().toString());
        // The left button runs the caller's listener, then the cancel image closes the dialog.
        common.findViewById(R.id.dialog_leftbutton).performClick();
        common.findViewById(R.id.cancel_image).performClick();
        // A dialog posts its dismiss callback, so the looper must run before "dismissed" is
        // recorded and the dialog reports it is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(common.isShowing());
        // "left" comes first because its listener runs during the click, while the dismiss
        // listener waits for the looper.
        assertEquals("[left, dismissed]", calls.toString());

        // Only the phone flag is set; no texts or buttons are given.
        Dialog phone = NoticeBox.showDialog(new NoticeParams.Builder(activity, 6).setPhoneVisible(true).build());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.check_phone_image).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.dialog_rightbutton).getVisibility());

        // showDialog returns null for this kind, so callers must check the result before using it.
        assertNull(NoticeBox.showDialog(new NoticeParams.Builder(activity, 5).build()));
    }
}
