/*
 * Drives GrantActivity as the launcher starts it and checks each path through its privacy dialog
 * and its storage-permission request. The flow is: a first open shows the dialog, and agreeing
 * stores the first-open flag as false. If WRITE and READ are missing, it then asks the system for
 * them with request code 16, and it goes on to SplashActivity once they are granted. A denial
 * leads to a second dialog, either pointing to the settings page or asking again. The tests share
 * state with the app through the "isFirstOpen" preference. Permission answers are delivered by
 * calling the activity's own result dispatch, as the system would.
 */
package com.xy.android.earlychildhood.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrantActivityTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * The Robolectric application that the activity, the preferences and the granted permissions
     * all belong to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the gate the way the launcher does. */
    private GrantActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, and idling the looper then
        // runs whatever it posted to the main thread.
        GrantActivity activity = Robolectric.buildActivity(GrantActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean firstOpen() {
        // It defaults to true when the flag was never written, so an untouched store counts as a
        // first open.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isFirstOpen", true);
    }

    /**
     * Answers the pending request the way the system does (Activity.dispatchRequestPermissionsResult
     * also ends the request, so the activity may ask again).
     */
    private static void answer(GrantActivity activity, String[] permissions, int... results) {
        // These extra names are the ones dispatchRequestPermissionsResult reads. The permissions
        // and results arrays pair up by index, so both must have the same length.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The method is called by reflection because it is not public API. Request code 16 matches
        // the code the activity is checked to use.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 16), ClassParameter.from(Intent.class, data));
    }

    private void click(AlertDialog dialog, int which) {
        // AlertDialog button clicks reach their listener through a posted message, so the looper
        // is idled for the handler to actually run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First open without the permissions: agree, then the system is asked for both. */
    private GrantActivity agreeWithoutPermissions() {
        GrantActivity activity = launch();
        // None of the permissions are granted here, so agreeing has to end in a system request
        // rather than a move to the splash screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.textAgree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(16, request.requestCode);
        assertArrayEquals(new String[]{WRITE, READ}, request.requestedPermissions);
        return activity;
    }

    @Test
    public void firstOpenAgreeGoesToSplashAndLaterOpensSkipTheDialog() {
        // With both permissions already held, agreeing needs no system request and goes straight
        // to the splash screen.
        shadowOf(app).grantPermissions(WRITE, READ);
        GrantActivity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_privacy), ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(app.getString(R.string.dlg_privacy_msg), ((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
        // These button texts are compared as literals rather than resources, so changing the
        // layout text breaks this test.
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.textAgree)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.textCancle)).getText().toString());

        dialog.findViewById(R.id.textAgree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing must persist the first-open flag as false, which is what lets the second launch
        // below skip the dialog.
        assertFalse(firstOpen());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A later open shows no dialog and goes straight on.
        GrantActivity again = launch();
        // The latest dialog is still the one from the first launch, which proves that the second
        // launch created no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void policyLinkOpensThePrivacyPageAndCancelCloses() throws Exception {
        GrantActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.textMsg);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The clickable span covers only the policy name in the message, not the whole text.
        assertEquals("《幼儿早教隐私权政策》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // Opening the policy page must not close the gate. The page is a WebViewActivity that gets
        // the privacy title and a URL into the app's assets.
        spans[0].onClick(message);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.title_privacy), page.getStringExtra("title"));
        assertEquals("file:///android_asset/privacy.html", page.getStringExtra("url"));
        // Reading a first byte other than -1 shows that the asset the URL points to exists and is
        // not empty.
        try (InputStream html = app.getAssets().open("privacy.html")) {
            assertTrue(html.read() != -1);
        }
        assertFalse(activity.isFinishing());

        // Refusing closes the dialog and finishes the activity without starting anything, and it
        // leaves the first-open flag at true, so the next launch asks again.
        dialog.findViewById(R.id.textCancle).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(firstOpen());
    }

    @Test
    public void denialWithRationaleOffersTheSettingsPage() {
        GrantActivity activity = agreeWithoutPermissions();
        // A rationale for WRITE selects the dialog that sends the user to the app's settings page
        // instead of asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        answer(activity, new String[]{WRITE, READ}, DENIED, DENIED);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message is the permit text with the app name filled in through String.format.
        assertEquals(String.format(app.getString(R.string.text_permit_dialog), app.getString(R.string.app_name)),
                shadowOf(alert).getMessage().toString());
        assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(alert, DialogInterface.BUTTON_POSITIVE);

        // The settings intent opens this app's details page, addressed by a "package:" URI, and
        // the activity finishes after starting it.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialWithoutRationaleAsksAgainForWhatIsStillMissing() {
        GrantActivity activity = agreeWithoutPermissions();
        // Without any rationale, a double denial leads to the re-grant dialog.
        answer(activity, new String[]{WRITE, READ}, DENIED, DENIED);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_permit_regrant), shadowOf(alert).getMessage().toString());
        assertEquals("重新授权", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Meanwhile the user granted one of them; only the other is asked for.
        shadowOf(app).grantPermissions(WRITE);
        click(alert, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(16, request.requestCode);
        assertArrayEquals(new String[]{READ}, request.requestedPermissions);
        assertFalse(activity.isFinishing());

        // Granting the last missing permission finishes the gate and starts the splash screen.
        answer(activity, new String[]{READ}, PackageManager.PERMISSION_GRANTED);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
