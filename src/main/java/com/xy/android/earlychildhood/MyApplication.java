/*
 * Keeps the running Application in a static field set by onCreate, so GrantActivity can reach it
 * through getInstance and call initUmeng once the user agrees.
 */
package com.xy.android.earlychildhood;

import android.app.Application;

import c.d.b.d_2;
import c.d.c.b_2;

public class MyApplication extends Application {

	public static MyApplication instance;
	
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 初始化友盟
	 */
	public void initUmeng() {
        b_2.s(false);
		b_2.i(instance, "YOUR_UMENG_APP_KEY", "Umeng", 1, null);
		d_2.F(d_2.b_2.AUTO);
	}

	@Override
	public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
