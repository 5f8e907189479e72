/*
 * Each test launches MainActivity through Unity.launch, calls a method the way Unity would, and
 * checks either the Android side effect or the message read back with Unity.last. Robolectric
 * shadows play the system's part: power, location and geocoder, package manager, telephony,
 * clipboard and the activity's started intents. main is the launched activity; tests that need a
 * fresh start build a second one. Files written to external storage are deleted after their
 * checks, so later tests start from the same state.
 */
package com.galraria.nhhmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() {
		controller = Unity.launch();
		main = controller.get();
	}

	/**
	 * An 8 by 8 blank bitmap as PNG bytes, used as the image argument that the share and save
	 * tests pass in.
	 */
	static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void startUpTellsUnityTheVersionAndTheEmptyResults() {
		// Window focus arrives after setup, as on a device; the checks below expect GetWinowFocus
		// to have been sent 1.
		controller.windowFocusChanged(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("1.0", Unity.last("OnGetVersionName"));
		// At start-up every result channel listed here holds "-".
		for (String method : new String[] { "WxShareResult", "WxPayResult", "GetScanerMessage",
				"Android_Cz_Alipay", "GetUpmoPayResult" })
			assertEquals(method, "-", Unity.last(method));
		assertEquals("1", Unity.last("GetWinowFocus"));
		assertEquals(main, MainActivity.Instant());
	}

	@Test
	public void closingAfterPauseDoesNotThrow() {
		// Walks the activity through pause, stop and destroy; the test passes as long as none of
		// them throws.
		controller.pause().stop().destroy();
	}

	@Test
	public void crashIsSavedThenHandedOn() throws Exception {
		// A one-slot array, so the lambda can record the exception it receives.
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before init, so init stores it as the handler that crashes are passed on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			CrashHandler.getInstance().init(app);
			RuntimeException crash = new RuntimeException("boom");
			// Calls the now-default handler directly rather than crashing a thread, which would
			// end the test.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, handedOn[0]);
			// Exactly one crash log is expected, so the files folder must hold no earlier crash-
			// file.
			File[] saved = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
			assertEquals(1, saved.length);
			assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath())).contains("boom"));
		} finally {
			// Restores the JVM-wide default handler, which every later test shares.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void batteryLevelIsShareOfScaleInWholePercent() {
		// Unity gets level divided by scale: 57 of 100 gives 0.57.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
		assertEquals("0.57", Unity.last("GetDeviceBattery"));
		// 1 of 3 gives 0.33, two decimal places, and GetCurCharge returns the same value as a
		// float.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 1).putExtra("scale", 3));
		assertEquals("0.33", Unity.last("GetDeviceBattery"));
		assertEquals(0.33f, main.GetCurCharge(), 0.0001f);
		// While the activity is paused, the broadcast of 90 is expected to leave the last value at
		// 0.33.
		controller.pause();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90).putExtra("scale", 100));
		assertEquals("0.33", Unity.last("GetDeviceBattery"));
		controller.resume();
		// After resume the same broadcast gets through: 90 of 100 shows as 0.9, with no trailing
		// zero.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90).putExtra("scale", 100));
		assertEquals("0.9", Unity.last("GetDeviceBattery"));
	}

	@Test
	public void screenLockIsReleasedAndTakenAgain() {
		// The wake lock taken during launch.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// KeepScreen while the lock is held keeps that same lock rather than making a new one.
		main.KeepScreen();
		assertEquals(first, ShadowPowerManager.getLatestWakeLock());
		main.ClearKeepScreen();
		assertFalse(first.isHeld());
		// After ClearKeepScreen has released it, KeepScreen takes a held lock again.
		main.KeepScreen();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void locationFixReachesUnityWithItsAddress() {
		main.InitGdLocation();
		Unity.drain();
		// The geocoder is reached by reflection through the location object's proxy, so its shadow
		// can return a fixed address.
		Object proxy = ReflectionHelpers.getField(main.gaoDeLocation, "mLocationManagerProxy");
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		address.setThoroughfare("科技路");
		address.setAddressLine(0, "广东省深圳市南山区科技路1号");
		shadowOf((android.location.Geocoder) ReflectionHelpers.getField(proxy, "geocoder"))
				.setFromLocation(Arrays.asList(address));
		// A network-provider fix at 22.5, 113.9 stamped with the current time.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.9);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertEquals("22.5,113.9,广东省,深圳市,南山区,科技路,广东省深圳市南山区科技路1号", Unity.last("GetBdLocation"));
		assertTrue(MainActivity.isOPen(main));
	}

	@Test
	public void qqLoginIsSupportedOnlyWithQQInstalled() {
		// The activity created before QQ is installed reports false; the test builds a new
		// activity after installing to see true.
		Unity.drain();
		assertFalse(main.IsSuportQQlogin());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Unity.drain();
		assertTrue(again.IsSuportQQlogin());
	}

	@Test
	public void qqLoginSendsTheAccountsFiveFields() {
		main.Unity_OpenQQLoginAuth();
		// The login info is five fields joined by ';': none may be empty or the text null, and the
		// fourth must be a URL.
		String[] fields = Unity.last("getQQLoginInfoForAndroid").split(";");
		assertEquals(5, fields.length);
		for (String field : fields)
			assertFalse(field.isEmpty() || field.equals("null"));
		assertTrue(fields[3].startsWith("http"));
	}

	@Test
	public void pickedPhotoIsSavedAsImageJpg() throws Exception {
		main.Unity_openPhoto();
		// Unity_openPhoto starts a GET_CONTENT pick for a result; the test answers it as the
		// gallery would.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A cancelled pick sends nothing, so getPhotoPathFormAndroid stays unset.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
		assertNull(Unity.last("getPhotoPathFormAndroid"));
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(picture());
		}
		// The app's external files folder under Robolectric's sdcard path; any old copy is removed
		// so the length check sees a fresh save.
		File saved = new File("/mnt/sdcard/Android/data/com.galraria.nhhmj/files", MainActivity.FILE_NAME);
		saved.delete();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Unity is told only the file name, not the full path.
		assertEquals("image.jpg", Unity.last("getPhotoPathFormAndroid"));
		assertTrue(saved.length() > 0);
		saved.delete();
		saved.mkdir(); // a folder where the file should be
		// With a folder in its place the file can't be opened for writing, and SaveBitmap passes
		// the IOException on to its caller.
		assertThrows(IOException.class, () -> main.SaveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		saved.delete();
	}

	@Test
	public void deviceFacts() {
		// Granted so that reading the subscriber and device ids is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setDeviceId("864000000000001");
		assertEquals("460001234567890", main.getOperators());
		// The device id is followed by _ and a second value that reads unknown under Robolectric.
		assertEquals("864000000000001_unknown", main.GetDeviceId());
		// Robolectric's defaults mean Wi-Fi is off and the screen is portrait; the storage size
		// and MAC address checks only ask for a value.
		assertFalse(main.IsWifiConnected());
		assertTrue(main.HasCameraPermission());
		assertFalse(main.IsLandScape());
		assertTrue(main.GetSdCard1AvailableSize() >= 0);
		assertTrue(main.getLocalMacAddress() != null);
	}

	@Test
	public void dialAndSmsOpenTheirScreens() {
		// Dialing opens the dialer with the number as a tel: Uri instead of placing the call.
		main.Unity_callPhone("10086");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// The SMS text goes in the sms_body extra of a SENDTO intent.
		main.SendSmsToFriend("come and play");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("come and play", sms.getStringExtra("sms_body"));
	}

	@Test
	public void restartLaunchesTheGameAgain() {
		// MainActivity is started again with CLEAR_TOP, which removes any activities above an
		// existing instance.
		main.RestartApplication();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void clipboardCopiesAndPastes() {
		// With an empty clipboard, the paste sends an empty string rather than null.
		main.PasteFromClipBord();
		assertEquals("", Unity.last("SendClipboardInfo"));
		// Copying both fills the system clipboard and echoes the text to Unity.
		main.UnityCallAndroidClipBord("room 8");
		assertEquals("room 8", Unity.last("GetAndroidClipBordMessage"));
		assertEquals("room 8", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		main.PasteFromClipBord();
		assertEquals("room 8", Unity.last("SendClipboardInfo"));
	}

	@Test
	public void savedImageGoesToGalleryOrReportsFalse() throws Exception {
		// The gallery copy is expected in hhmjPhoto under external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "hhmjPhoto");
		main.SaveImageToGallery(picture());
		assertEquals("true", Unity.last("SaveImageResult"));
		File[] saved = dir.listFiles();
		// One save leaves exactly one file; the file and the folder are then removed for the
		// failing case.
		assertEquals(1, saved.length);
		saved[0].delete();
		dir.delete();
		new FileOutputStream(dir).close(); // a file where the folder should be
		// The save then fails, and Unity gets the string false instead of an exception.
		main.SaveImageToGallery(picture());
		assertEquals("false", Unity.last("SaveImageResult"));
	}

	@Test
	public void orientationFollowsUnity() {
		// Each call sets the requested orientation directly.
		main.SetSceenLandScape();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		main.SetSceenPortrait();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void logServiceIsStartedExplicitly() {
		// The service intent names the package, and through the manifest it resolves to
		// LogService.
		main.StartLogService();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), started.getPackage());
		assertEquals(LogService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		org.robolectric.android.controller.ServiceController<LogService> service =
				Robolectric.buildService(LogService.class, started).create().startCommand(0, 1);
		assertTrue(new File(app.getExternalFilesDir(null), "log/nhhmj.log").exists());
		service.destroy();
	}

	@Test
	public void delayedOrdersAreKeptListedAndDeleted() {
		// With no orders saved, the list is an empty string.
		assertEquals("", main.GetAllDelayOrder());
		// Orders are saved as a type and an id; deleting 1001 leaves only 1002.
		main.SaveDapai8Order("dapai8", "1001");
		main.SaveDapai8Order("dapai8", "1002");
		main.DeleteOrderByOrderId("1001");
		// Destroying this activity and building a new one shows that the orders outlive the
		// activity instance.
		controller.pause().stop().destroy();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A single order is listed as type,id.
		assertEquals("dapai8,1002", restarted.GetAllDelayOrder());
		restarted.SaveDapai8Order("yibao", "1003");
		// Two orders are joined by ';'.
		assertEquals(2, restarted.GetAllDelayOrder().split(";").length);
	}

	@Test
	public void debugLinesAreLoggedUnderGalraria() {
		// Unity's debug text is logged unchanged under the galraria tag.
		main.Unity_printDebug("hello from Unity");
		assertTrue(ShadowLog.getLogsForTag("galraria").stream().anyMatch(l -> l.msg.equals("hello from Unity")));
	}
}
