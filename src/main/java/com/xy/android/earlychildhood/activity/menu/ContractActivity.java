/*
 * Shows the contract layout with no behaviour of its own; onCreate calls the three BaseActivity
 * init hooks in order, and each of them, like onClick, is empty.
 */
package com.xy.android.earlychildhood.activity.menu;

import android.os.Bundle;
import android.view.View;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

public class ContractActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        initViews();
        initData();
        initLayout();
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
