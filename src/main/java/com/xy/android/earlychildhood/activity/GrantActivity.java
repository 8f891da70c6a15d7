/*
 * Launch gate that gets privacy consent and storage permissions before handing over to
 * SplashActivity. On first open it shows a privacy dialog that cannot be dismissed without a
 * choice. Agreeing clears the first-open flag and calls initUmeng, then runs the same permission
 * check that later launches run straight away. On API 23 and above, any missing permission leads
 * to requestPermissions. That method registers a c_2 callback under request code 16 and offers
 * settings or retry dialogs on denial. onRequestPermissionsResult forwards the system's answer to
 * c_2.d.
 */
package com.xy.android.earlychildhood.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import c.a.a.c_2;

import com.xy.android.earlychildhood.MyApplication;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.dialog.CustomDialog;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.SharePreferenceUtil;

public class GrantActivity extends AppCompatActivity {

    /**
     * Created only on first open; the cancel and agree listeners use it, which works because they
     * fire only after it is assigned and shown.
     */
    private CustomDialog dialog;
    protected Context context;
    protected SharePreferenceUtil sharePreferenceUtil;

    /**
     * Checked in order on API 23 and above, and also the full set passed to c_2.e when any is
     * missing.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /**
     * Holds the result of the last permission checked, so it is true only if every one was
     * granted. With WRITE granted and READ denied the loop gives true, then false, and
     * requestPermissions runs. An empty array would leave it false.
     */
    private boolean permissionGranted = false;


    /**
     * True when this process or its caller holds the permission.
     */
    public static boolean hasPermission(Context context, String permission){
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {

        // Code 16 matches the retry call in the regrant dialog. Callback a leads to
        // SplashActivity, and b gets the denied permissions plus a showRationale flag.
        c_2.e(GrantActivity.this, 16, permissions, new c_2.a_2() {
            @Override
            public void a() {
                ActivityUtil.toActivityWithClose(context, SplashActivity.class);
            }

            @Override
            public void b(String[] deniedPermissions, boolean showRationale) {
                // With showRationale set, the dialog formats the app name into text_permit_dialog
                // and offers the system settings page; otherwise it offers to pass just the denied
                // permissions back to c_2.f under the same code.
                if (showRationale) {
                    Dialog.showMessage(context, String.format(getString(R.string.text_permit_dialog), context.getString(R.string.app_name)), getString(R.string.btn_ok), getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package: URI selects this app's page in the application
                                    // details settings.
                                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                                    context.startActivity(intent);
                                    // Finishing means returning from settings does not resume this
                                    // screen.
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                } else {
                    Dialog.showMessage(context, getString(R.string.text_permit_regrant),
                            getString(R.string.btn_setting),
                            getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    c_2.f(context, deniedPermissions, 16);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant);

        context = this;
        sharePreferenceUtil = new SharePreferenceUtil(this);

        // The flag is cleared only in the agree handler, so cancelling closes the activity and
        // shows this dialog again on the next launch.
        if (sharePreferenceUtil.isFirstOpen(context)) {
            View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            TextView title = view.findViewById(R.id.textTitle);
            title.setText(R.string.title_privacy);
            TextView textView = view.findViewById(R.id.textMsg);
            SpannableString spannableString = new SpannableString(getString(R.string.dlg_privacy_msg));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.title_privacy));
                    // The policy is a local asset, so the page needs no network.
                    intent.putExtra("url", "file:///android_asset/privacy.html");
                    startActivity(intent);
                }
            };
            // the privacy policy part of the message opens the policy page
            spannableString.setSpan(clickableSpan, 113, 124, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan receives no taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            TextView cancleText = view.findViewById(R.id.textCancle);
            cancleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            TextView agreeText = view.findViewById(R.id.textAgree);
            agreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the code shown, initUmeng runs only here, so launches that skip the
                    // dialog do not call it from this activity.
                    MyApplication.getInstance().initUmeng();
                    dialog.dismiss();
                    // Consent is saved before navigating, so the dialog is not shown again even if
                    // the permission request later fails.
                    sharePreferenceUtil.setFirstOpen(false);
                    // Below API 23 permissions are granted at install, so the activity goes
                    // straight to SplashActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : permissions) {
                            permissionGranted = hasPermission(context, permission);
                            if (!permissionGranted) break;
                        }
                        if (permissionGranted)
                            ActivityUtil.toActivityWithClose(context, SplashActivity.class);
                        else
                            requestPermissions();
                    } else {
                        ActivityUtil.toActivityWithClose(context, SplashActivity.class);
                    }
                }
            });
            // The view and its listeners are wired before the dialog exists; a click can only
            // happen after show.
            dialog = new CustomDialog(this, 0, 0, view, R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(false);
            // Back and outside taps are blocked, so the user must choose cancel or agree.
            dialog.setCancelable(false);
            dialog.show();
        }else {
            // Same check as in the agree handler, for launches after consent was given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    permissionGranted = hasPermission(context, permission);
                    if (!permissionGranted) break;
                }
                if (permissionGranted)
                    ActivityUtil.toActivityWithClose(context, SplashActivity.class);
                else
                    requestPermissions();
            } else {
                ActivityUtil.toActivityWithClose(context, SplashActivity.class);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // c_2.d receives every request code, letting it match code 16 and run the callback given
        // in requestPermissions.
        c_2.d(GrantActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
