package com.galraria.nhhmj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Test helper: runs the main looper and the background work dry and reads what reached Unity. */
final class Unity {
	static void drain() {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The messages sent to Unity's method, oldest first. */
	static List<String> sent(String method) {
		drain();
		String prefix = "GameWorld." + method + "(";
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith(prefix))
				messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
		return messages;
	}

	static String last(String method) {
		List<String> messages = sent(method);
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Launches the game as in a new process, whose static flags start cleared. */
	static ActivityController<MainActivity> launch() {
		MainActivity.isWxLogin = false;
		MainActivity.isWxEntryActivityOn = false;
		MainActivity.isPayWxEntryActivityOn = false;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Starts, as Android would, the screen that the app last asked for, and checks its class. */
	static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		drain();
		return activity;
	}
}
