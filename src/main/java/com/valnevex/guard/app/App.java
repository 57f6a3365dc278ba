/*
 * An Application that keeps itself in a static field on creation, so code without a context can
 * reach it through appContext.
 */
package com.valnevex.guard.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class App extends Application {

	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// utilcodex, whose PermissionUtils the weather page asks through, works from this application
		Utils.init(this);
	}

	public static App appInstance() {
		return instance;
	}

	public static Context appContext() {
		// The field is null before onCreate has run, so an earlier call throws.
		return instance.getApplicationContext();
	}
}
