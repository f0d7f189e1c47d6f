/*
 * Robolectric tests of MainActivity dialogs, with the main looper advanced by hand so that delays
 * can be checked to the millisecond. Pressing the random-call button shows a
 * RandomCallAlertDialog. OK closes it after 300 ms and then starts an ACTION_CALL to
 * tel:1234-5678, while Cancel or Back closes it and starts nothing. CommonAlertDialog shows its
 * title and message, and isOk reports which button closed it.
 */
package com.global.videochat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.global.videochat.dialog.CommonAlertDialog;
import com.global.videochat.dialog.RandomCallAlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void randomCallOkCallsTheNumber300msLater() {
        RandomCallAlertDialog ask = ask();
        ask.findViewById(R.id.btnOk).performClick();
        // At 299 ms the dialog is still showing and at 300 ms it is gone, which pins the close
        // delay to exactly 300 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(ask.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(ask.isShowing());
        // Runs the remaining posted tasks so that the call Intent has been started before it is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1234-5678", call.getDataString());
    }

    @Test
    public void randomCallCancelOrBackPlacesNoCall() {
        RandomCallAlertDialog ask = ask();
        ask.findViewById(R.id.btnCancel).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ask.isShowing());
        ask = ask();
        ask.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void commonAlertDialogShowsItsTextAndTellsOkFromCancel() {
        // Each pass uses a fresh dialog, so OK and Cancel are each checked from a new state.
        for (boolean ok : new boolean[] {true, false}) {
            CommonAlertDialog dialog = new CommonAlertDialog(main, "제목", "내용");
            dialog.show();
            assertEquals("제목", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
            assertEquals("내용", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
            dialog.findViewById(ok ? R.id.btnOk : R.id.btnCancel).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(dialog.isShowing());
            assertEquals(ok, dialog.isOk());
        }
    }

    private RandomCallAlertDialog ask() {
        main.findViewById(R.id.btnRandom).performClick();
        // The cast fails the test if the button shows a dialog of any other type.
        RandomCallAlertDialog dialog = (RandomCallAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
