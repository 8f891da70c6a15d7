// Stand-in for the permission helper (outside library, not available here): a working
// replacement that asks the system and reports granted or denied.
package c.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests with a callback per request code. The activity must forward its
 * onRequestPermissionsResult to {@link #d(Activity, int, String[], int[])}.
 */
public class c_2 {

    /**
     * Outcome of a request.
     */
    public interface a_2 {

        /** Every permission is granted. */
        void a();

        /**
         * Some permissions are denied.
         *
         * @param deniedPermissions the denied ones
         * @param showRationale     the system's flag: true when it says a rationale should be
         *                          shown for at least one of them
         *                          (ActivityCompat.shouldShowRequestPermissionRationale)
         */
        void b(String[] deniedPermissions, boolean showRationale);
    }

    private static final Map<Integer, a_2> CALLBACKS = new HashMap<>();

    /**
     * Calls {@code callback.a()} at once when every permission is held; otherwise remembers the
     * callback for requestCode and asks the system for the missing ones.
     */
    public static void e(Activity activity, int requestCode, String[] permissions, a_2 callback) {
        String[] denied = denied(activity, permissions);
        if (denied.length == 0) {
            callback.a();
            return;
        }
        CALLBACKS.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, denied, requestCode);
    }

    /**
     * Asks again for those of the permissions that are still not held, under requestCode, so the
     * callback remembered by {@link #e} for that code gets the answer. If all are held by now,
     * that callback's a() is called at once. The context must be the Activity that forwards its
     * results to {@link #d}.
     */
    public static void f(Context context, String[] permissions, int requestCode) {
        String[] denied = denied(context, permissions);
        if (denied.length == 0) {
            a_2 callback = CALLBACKS.remove(requestCode);
            if (callback != null) {
                callback.a();
            }
            return;
        }
        ActivityCompat.requestPermissions((Activity) context, denied, requestCode);
    }

    /**
     * Hands a permission result to the callback remembered for requestCode (none, or an
     * interrupted request: ignored).
     */
    public static void d(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        a_2 callback = CALLBACKS.get(requestCode);
        // an interrupted request comes back with empty results: no answer yet
        if (callback == null || grantResults.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean showRationale = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            denied.add(permissions[i]);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                showRationale = true;
            }
        }
        if (denied.isEmpty()) {
            CALLBACKS.remove(requestCode);
            callback.a();
        } else {
            callback.b(denied.toArray(new String[0]), showRationale);
        }
    }

    private static String[] denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
