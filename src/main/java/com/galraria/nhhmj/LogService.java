/*
 * Copies the output of a logcat child process, in -v time format, into log/nhhmj.log under the
 * app's external files folder, appending across runs. onStartCommand does the setup only while out
 * is null, and a background thread pumps bytes until the stream ends; onDestroy kills the process
 * and closes the file.
 */
package com.galraria.nhhmj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the app's log (logcat) to log/nhhmj.log in the app's folder on external storage while it
 * runs.
 */
public class LogService extends Service {

	private Process logcat;
	private OutputStream out;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (out == null) {
			try {
				File dir = new File(getExternalFilesDir(null), "log");
				dir.mkdirs();
				out = new FileOutputStream(new File(dir, "nhhmj.log"), true);
				logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				final InputStream in = logcat.getInputStream();
				new Thread() {
					@Override
					public void run() {
						byte[] buffer = new byte[4096];
						try {
							for (int n; (n = in.read(buffer)) > 0;)
								out.write(buffer, 0, n);
						} catch (IOException e) {
						}
					}
				}.start();
			} catch (IOException e) {
				Log.d("galraria", "LogService:" + e.toString());
			}
		}
		// START_STICKY asks Android to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (logcat != null)
			logcat.destroy();
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		super.onDestroy();
	}
}
