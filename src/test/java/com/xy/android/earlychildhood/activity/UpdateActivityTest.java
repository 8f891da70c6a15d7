/*
 * A Robolectric test opens UpdateActivity with a plain explicit intent and checks that its only
 * button closes the screen.
 */
package com.xy.android.earlychildhood.activity;

import android.app.Activity;
import android.content.Intent;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void buttonClosesScreen() {
        // the intent UpdateService's notification opens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        Activity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        // A click on this view is enough to mark the activity finishing; no looper idling is
        // needed, so the close happens inside the click handler.
        activity.findViewById(R.id.notify_app).performClick();
        assertTrue(activity.isFinishing());
    }
}
