/*
 * Checks that WXEntryActivity is declared exported, since another app launches it by class name,
 * and that creating it makes it finish at once.
 */
package com.xy.android.earlychildhood.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void shareCallbackScreenIsOpenToOthersAndFinishes() throws Exception {
        // the share SDK calls it from outside the app, by class name
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.xy.android.earlychildhood.wxapi.WXEntryActivity");
        // The exported flag comes from the manifest that Robolectric loads for the app.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        assertTrue(info.exported);
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        // Only create() runs, so the activity must call finish during onCreate.
        assertTrue(activity.isFinishing());
    }
}
