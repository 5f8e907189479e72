/*
 * Drives MainActivity under Robolectric from a text script, one reflective call per line, playing
 * Unity's side. run grants the manifest's permissions, sends a sticky battery broadcast, builds
 * and focuses the activity, then splits each non-blank line that doesn't start with # on '|',
 * passes it to call and prints the return, with settle after every step. The screens stack holds a
 * controller for each activity still open, with MainActivity at the bottom: settle pushes a screen
 * it launches and pops it once it is finishing, handing its result to the screen below. printed
 * counts the Unity log lines already echoed, so each line is printed once.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.galraria.nhhmj.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: does Unity's part and no more. Android (Robolectric) launches MainActivity,
 * then each line of the calls file (-Dcalls=..., default examples/calls.txt) calls a public
 * method of MainActivity as the game's C# does: "Method|arg|arg", an int is parsed, a byte[]
 * argument names a file, a Context is the activity. It prints what reaches Unity and each return.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * The top is the activity whose started intents settle inspects; the bottom stays
	 * MainActivity, pushed in run.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * Index into the Unity-tagged log list: entries before it were already printed, so settle
	 * prints only newer ones.
	 */
	private int printed = 0;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// targetSdkVersion 22: Android grants the manifest's permissions at install
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Sent as sticky, so a battery receiver registered later still gets level 57 of scale 100
		// as soon as it registers.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the window focus, as a real launch would, before any scripted call is made.
		main.windowFocusChanged(true);
		screens.push(main);
		settle();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			// The limit -1 keeps trailing empty fields: "Save|a|" splits into three parts, so a
			// method with two non-Context parameters gets "a" and "".
			Object result = call(main.get(), line.split("\\|", -1));
			// A void method comes back from invoke as null, so nothing is printed for it.
			if (result != null)
				System.out.println("= " + result);
			settle();
		}
	}

	private Object call(MainActivity activity, String[] parts) throws Exception {
		// Methods are matched by name and by their count of non-Context parameters; the first
		// public method, inherited ones included, that fits is called, so overloads with the same
		// count are not told apart.
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int given = 0;
			for (Class<?> type : types)
				given += type == Context.class ? 0 : 1;
			// parts[0] is the method name, so "Foo|3|x" gives two arguments and matches a method
			// with two non-Context parameters.
			if (!method.getName().equals(parts[0]) || given != parts.length - 1)
				continue;
			Object[] args = new Object[types.length];
			// next walks the line's fields from parts[1] and moves on only for non-Context
			// parameters.
			for (int i = 0, next = 1; i < types.length; i++) {
				// Any parameter type other than Context, int and byte[] gets the raw string, so
				// invoke throws IllegalArgumentException unless the parameter accepts a String; a
				// byte[] argument is the content of the named file, relative to the working
				// directory.
				if (types[i] == Context.class)
					args[i] = activity;
				else if (types[i] == int.class)
					args[i] = Integer.parseInt(parts[next++]);
				else if (types[i] == byte[].class)
					args[i] = Files.readAllBytes(Paths.get(parts[next++]));
				else
					args[i] = parts[next++];
			}
			return method.invoke(activity, args);
		}
		// Reached when no method fits the name and count, such as a misspelt name or the wrong
		// number of '|' fields.
		throw new IllegalArgumentException("no such method: " + String.join("|", parts));
	}

	/** Runs the main looper and the background work dry, and plays Android's part for started screens. */
	private void settle() throws Exception {
		// Ten rounds of idling the main looper with 30 ms sleeps in between, about 300 ms in all,
		// give background threads time to post back to the main thread.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		// Only entries logged under the tag Unity count as messages reaching the game.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; printed < unity.size(); printed++)
			System.out.println("Unity: " + unity.get(printed).msg);
		// Only the top screen's next started intent is taken here; further ones are picked up by
		// the recursive settle calls.
		IntentForResult started = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
		if (started == null)
			return;
		System.out.println("started: " + started.intent);
		// A content pick is answered at once with a picture, the way the gallery would, without
		// opening any screen.
		if (Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) {
			shadowOf(screens.peek().get()).receiveResult(started.intent, Activity.RESULT_OK, pickPhoto());
		} else if (started.intent.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Pausing the screen below mirrors Android handing focus to the new one; the resume
			// after the pop is its counterpart.
			screens.peek().pause();
			screens.push(Robolectric.buildActivity(screen, started.intent).setup());
			// Settling the new screen lets it run its work, and start further screens, before it
			// is checked for finishing.
			settle();
			// A screen that is still open stays on top, so later started intents are looked for on
			// it rather than on MainActivity.
			if (screens.peek().get().isFinishing()) {
				ActivityController<? extends Activity> done = screens.pop();
				done.pause().stop().destroy();
				// requestCode is negative for a plain startActivity, so only a screen started for
				// a result hands its code and data back.
				if (started.requestCode >= 0)
					shadowOf(screens.peek().get()).receiveResult(started.intent,
							shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				screens.peek().resume();
			}
		}
		// The last pass picks up anything the previous steps started or logged.
		settle();
	}

	/** The gallery's part: hands back a small picture. */
	private Intent pickPhoto() throws Exception {
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 16 by 16 ARGB bitmap written as PNG; the quality value 100 has no effect for
			// PNG, which is lossless.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked image travels as the data Uri of the result intent.
		return new Intent().setData(Uri.fromFile(file));
	}
}
