package com.valnevex.guard.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {

	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static App appInstance() {
		return instance;
	}

	public static Context appContext() {
		return instance.getApplicationContext();
	}
}
