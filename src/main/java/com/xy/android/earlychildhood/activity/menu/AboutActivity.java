/*
 * Shows the about screen with the app version: initViews finds the version TextView, and initData
 * fills it with the label_version string followed by the version name from AppUtil.
 */
package com.xy.android.earlychildhood.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import org.brisarex.android.util.AppUtil;

public class AboutActivity extends BaseActivity {
    private TextView versionView;

    @Override
    protected void initViews() {
        this.versionView = findViewById(R.id.tv_version);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
        initData();
        initLayout();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initData() {
        // The two parts are joined directly, and no separator is added between the label and the
        // version.
        versionView.setText(getResources().getString(R.string.label_version) + AppUtil.getVersionName(context));
    }

    @Override
    protected void initLayout() {

    }
}
