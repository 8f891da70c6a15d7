/*
 * Exercises BaseActivity launched with a title extra. It covers how setTitle treats empty and zero
 * titles, the managed progress dialog with id 1, the back key, and the default submit listener's
 * toasts. Each test builds a fresh activity through start(), which runs the full setup lifecycle.
 */
package org.brisarex.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(BaseActivity.EXTRA_TITLE, "Kids");
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    @Test
    public void titleProgressDialogAndBack() {
        BaseActivity activity = start();
        activity.setTitle("Numbers");
        // An empty string and resource id 0 both leave the earlier title in place, so "Numbers"
        // survives both calls.
        activity.setTitle("");
        activity.setTitle(0);
        assertEquals("Numbers", activity.getTitle().toString());

        // An unknown dialog id makes showDialog return false and show nothing.
        assertFalse(activity.showDialog(2, null));
        // Robolectric prepares a managed dialog only on its first showing, so set the text first
        activity.setProgressDialogMsg("Sending");
        activity.showDialog(1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Sending", shadowOf(progress).getMessage().toString());
        assertEquals(ProgressDialog.STYLE_SPINNER, shadowOf(progress).getProgressStyle());
        // The dialog cannot be cancelled, so back does not dismiss it.
        assertFalse(shadowOf(progress).isCancelable());

        // Back is consumed: onKeyDown returns true, the activity finishes and reports
        // RESULT_CANCELED.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void defaultSubmitListenerShowsMessages() throws Exception {
        BaseActivity activity = start();
        IMessageHandler.OnSubmitListener listener = activity.getDefaultOnSubmitListener();

        // Failure only shows a toast; the activity stays open.
        listener.onFailure("suggestion", "wsid", null);
        assertEquals("Data submit failure!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Success shows a toast and then finishes the activity.
        listener.onSuccess("suggestion", "wsid", null);
        assertEquals("Data submit success!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
