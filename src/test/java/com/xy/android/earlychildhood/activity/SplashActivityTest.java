/*
 * Robolectric tests drive SplashActivity through its lifecycle and check when, and whether, it
 * hands over to HomeActivity. Each test builds the activity from an explicit intent and moves the
 * main looper's clock by set spans. It then reads the next started intent and the finishing flag
 * from the activity's shadow. The tests share the default SharedPreferences with the activity:
 * screen size is read back from it, and the ad switch is written into it before the build.
 */
package com.xy.android.earlychildhood.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store the activity writes screen width and height into and, as the third
     * test shows, reads the "isAdDisplay" switch from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Started as the gate starts it. */
    private ActivityController<SplashActivity> start() {
        // setup() runs create, start, postCreate, resume and visible in turn, so the window is
        // already shown when the controller comes back.
        return Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
    }

    private static void idleFor(long ms) {
        // Runs every main-looper task that falls due within the span and moves the clock forward;
        // tasks posted for a later time stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertHomeOpened(SplashActivity activity) {
        // The shadow hands out each started intent once, so a second call after this one sees only
        // later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdOpensHomeAfterThePaddingDelayAndStoresScreenSize() {
        SplashActivity activity = start().get();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertTrue(metrics.widthPixels > 0);
        assertEquals(metrics.widthPixels, prefs.getInt("screenWidth", 0));
        assertEquals(metrics.heightPixels, prefs.getInt("screenHeight", 0));

        // The ad answers "no ad" at once; the splash still stays 2000 ms in all.
        idleFor(1900);
        // At 1900 ms nothing has been started yet; the jump is still queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The extra 100 ms reaches the 2000 ms mark, so the delayed jump runs and the activity
        // finishes.
        idleFor(100);
        assertHomeOpened(activity);
    }

    @Test
    public void backIsHeldAndLeavingEarlyDropsTheJump() {
        ActivityController<SplashActivity> controller = start();
        SplashActivity activity = controller.get();
        // A true return means the activity consumed the back key itself, and the splash stays
        // open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        idleFor(500);
        // The activity is torn down at 500 ms, well before the 2000 ms jump; idling 3000 ms more
        // shows the queued jump was dropped, not merely late.
        controller.pause().stop().destroy();
        idleFor(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adsOffFadesTheHolderInThenOpensHome() {
        // commit() writes synchronously, so the activity built on the next line already reads
        // false.
        prefs.edit().putBoolean("isAdDisplay", false).commit();
        // Built without visible(), so the holder is still fully transparent and no fade has run.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).create().start().resume();
        SplashActivity activity = controller.get();
        View holder = activity.findViewById(R.id.splash_holder);
        assertEquals(0f, holder.getAlpha(), 0.001f);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the window shows, Robolectric plays the frames on its clock up to the fade's end.
        long shown = SystemClock.uptimeMillis();
        controller.visible();
        // visible() itself advanced the uptime clock by at least 3000 ms while the animation
        // frames played.
        assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
        assertEquals(1f, holder.getAlpha(), 0.001f);
        assertHomeOpened(activity);
    }
}
