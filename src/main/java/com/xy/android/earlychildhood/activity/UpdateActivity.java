/*
 * Shows the update layout; its notify_app button hides the keyboard and closes the screen. All
 * wiring happens in onCreate, because the BaseActivity init hooks and onClick are left empty.
 */
package com.xy.android.earlychildhood.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

public class UpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Button notifyApp = findViewById(R.id.notify_app);
        notifyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                finish();
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLayout() {

    }
}
