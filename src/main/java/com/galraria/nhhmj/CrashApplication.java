/*
 * Application subclass that, on process start, initializes the CrashHandler instance with the
 * application context, logging before and after.
 */
package com.galraria.nhhmj;

import android.app.Application;
import android.util.Log;

public class CrashApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("galraria", "CrashApplication onCreate~~~~");
		CrashHandler crash = CrashHandler.getInstance();
		crash.init(getApplicationContext());
		Log.d("galraria", "CrashApplication onCreate Finish~~~~");
	}
}
