/*
 * A Robolectric test opens WelcomeActivity without showing its window, checks that it saved the
 * screen size into default SharedPreferences, and then makes it visible. Robolectric then plays
 * the fade of the root layout from transparent to opaque, and at the end of the fade the activity
 * starts HomeActivity and finishes.
 */
package com.xy.android.earlychildhood.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void fadesInStoresScreenSizeAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create, start and resume run, so the fade that waits for the window to show has not
        // begun.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class)).create().start().resume();
        WelcomeActivity activity = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertTrue(metrics.widthPixels > 0);
        assertEquals(metrics.widthPixels, prefs.getInt("screenWidth", 0));
        assertEquals(metrics.heightPixels, prefs.getInt("screenHeight", 0));

        View layout = activity.findViewById(R.id.ll_splash);
        assertEquals(0f, layout.getAlpha(), 0.001f);
        // No start yet: the jump to the home hub is tied to the end of the fade, not to creation.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the window shows, Robolectric plays the frames on its clock up to the fade's end.
        long shown = SystemClock.uptimeMillis();
        controller.visible();
        // The uptime clock moved at least 3000 ms during visible(), which is the span the fade
        // takes before the home screen opens.
        assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
        assertEquals(1f, layout.getAlpha(), 0.001f);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
