/*
 * Checks how open screens react to the "appstate.message.ACTION" broadcast. Every receiver
 * registered for that action must require the app-state permission. A missing extra or the value 3
 * leaves screens open, while the values 1 and 2 each leave the screens then open finishing.
 * sendAppState delivers each broadcast and idles the main looper, so the effects can be asserted
 * right after each call.
 */
package com.xy.android.earlychildhood.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xy.android.earlychildhood.activity.HomeActivity;
import com.xy.android.earlychildhood.activity.menu.AboutActivity;
import com.xy.android.earlychildhood.activity.menu.ContractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A null action sends the intent without the INTENT_ACTION_KEY extra; idling the main looper
     * runs the receivers before the caller's asserts.
     */
    private static void sendAppState(Integer action) {
        Intent intent = new Intent("appstate.message.ACTION");
        if (action != null) {
            intent.putExtra("INTENT_ACTION_KEY", action.intValue());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeAllBroadcastFinishesOpenScreens() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // only senders holding the app's signature permission are heard
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("appstate.message.ACTION"))
                assertEquals("com.xy.android.earlychildhood.permission.APP_STATE", receiver.broadcastPermission);
        }
        // no key, or another value, is ignored
        sendAppState(null);
        sendAppState(3);
        // Neither screen may have started finishing after the two ignored broadcasts.
        assertFalse(home.isFinishing() || about.isFinishing());
        // 1: finish
        sendAppState(1);
        assertTrue(home.isFinishing() && about.isFinishing());
        // 2: close
        Activity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
        // A fresh screen is opened first, so value 2 is seen acting on a screen that value 1 did
        // not already finish.
        sendAppState(2);
        assertTrue(contract.isFinishing());
    }
}
