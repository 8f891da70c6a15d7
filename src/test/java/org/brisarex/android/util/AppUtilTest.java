/*
 * Checks AppUtil's read-outs against Robolectric's shadows: version name and code, SDK level,
 * available memory and status bar tinting. It also covers lookups over running tasks, services and
 * processes, and killing processes by name. The second test installs ShadowMemoryActivityManager,
 * which returns one empty MemoryInfo per pid so that process memory queries get non-null entries.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;
import android.view.WindowManager;

import org.brisarex.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** Robolectric answers getProcessMemoryInfo with null; a device gives one entry per pid. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One fresh MemoryInfo per requested pid; an empty pid array gives an empty result.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    @Test
    public void reportsVersionsMemoryAndTintsTheStatusBar() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1.1.0", AppUtil.getVersionName(app));
        assertEquals(30000010, AppUtil.getVersionCode(app));
        // The SDK level the tests are expected to run under.
        assertEquals(35, AppUtil.getSDKVersionNumber());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        // Injects a known availMem so the helper's return can be compared exactly.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(123456789L, AppUtil.getSystemAvaialbeMemorySize(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Takes a color resource id; the window's status bar color must be that color once
        // resolved.
        AppUtil.initSystemBar(activity, R.color.color_title);
        assertEquals(app.getResources().getColor(R.color.color_title), activity.getWindow().getStatusBarColor());
        int flags = activity.getWindow().getAttributes().flags;
        // Translucent status must be off and system bar backgrounds drawn, or the status bar color
        // set on the window would not be drawn.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void findsRunningTasksServicesAndProcessesAndKillsByName() {
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // No tasks are set yet, so the app is not the foreground task.
        assertFalse(AppUtil.isForeRunningTask(app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose top activity belongs to this package makes the app count as running in
        // front.
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".activity.HomeActivity");
        am.setTasks(Collections.singletonList(task));
        assertTrue(AppUtil.isForeRunningTask(app));
        assertEquals(1, AppUtil.getRunningTaskInfo(app).size());

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg + ":update";
        am.setServices(Collections.singletonList(service));
        assertEquals(1, AppUtil.getRunningServiceInfo(app).size());
        // The process name must match exactly: the :update process counts, the bare package name
        // does not.
        assertTrue(AppUtil.hasServiceRunsIn(app, pkg + ":update"));
        assertFalse(AppUtil.hasServiceRunsIn(app, pkg));

        // Two processes share the name kids.player, with pids 4001 and 4003; only those two are
        // killed, so the count is 2.
        am.setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("kids.player", 4001, new String[]{"kids.player"}),
                new ActivityManager.RunningAppProcessInfo(pkg, 4002, new String[]{pkg}),
                new ActivityManager.RunningAppProcessInfo("kids.player", 4003, new String[]{"kids.player"})));
        assertEquals(3, AppUtil.getRunningAppProcessInfo(app).size());
        assertEquals(2, AppUtil.killProcessByName(app, "kids.player"));
        assertTrue(ShadowProcess.wasKilled(4001));
        assertTrue(ShadowProcess.wasKilled(4003));
        assertFalse(ShadowProcess.wasKilled(4002));

        // Only the app's own package is installed in the test environment.
        assertTrue(AppUtil.hasPackageInstalled(app, pkg));
        assertFalse(AppUtil.hasPackageInstalled(app, "kids.player"));
    }
}
