/*
 * Bridges a Unity game to Android services, including device, battery and storage queries,
 * clipboard, photo picking and saving, the WeChat SDK for login, sharing and payment, and
 * launching payment, scanner and web activities. onCreate sets the static instance, takes a wake
 * lock, builds the WeChat API and AliPay helper, and registers the battery receiver; the public
 * methods are then invoked by the game. Most results go back as a SendMessage built from a method
 * name and a string value and then executed. Calls that touch views or the WeChat API are wrapped
 * in runOnUiThread. onResume reports "-" placeholders for pending WeChat, scanner and payment
 * results, using the static WeChat flags that the login, share and pay methods set.
 */
package com.galraria.nhhmj;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	final public String TAG = "galraria";
	private QQLogin qqLogin = null;
	private AliPay aliPay = null;
	FrameLayout m_webLayout = null;
	WebView m_webView = null;
	LinearLayout m_topLayout = null;
	private IWXAPI api = null;

	boolean isOnCreate = false;
	/**
	 * Public static so other classes can read and set them; this class sets isWxLogin true for
	 * login and false for sharing, and clears isWxEntryActivityOn and isPayWxEntryActivityOn
	 * before each share or pay request, which onResume then reads.
	 */
	public static boolean isWxLogin = false;
	public static boolean isWxEntryActivityOn = false;
	public static boolean isPayWxEntryActivityOn = false;

	Context mMain;
	GaoDeLocation gaoDeLocation = null;

	int mx;
	int my;

	int mWebWide;
	int mWebHigh;
	String mWeburl;

	public static final int NONE = 0;
	public static final int PHOTO = 2;

	/**
	 * Width and height, in pixels, of the square thumbnail sent with a web-page share.
	 */
	public static final int THUMB_SIZE = 100;
	/**
	 * Used both as the saved photo's file name and as the value reported after a pick, so the two
	 * must stay the same.
	 */
	public static final String FILE_NAME = "image.jpg";

	private static final int SCANNING_REQUEST_CODE = 1;
	public static final String Unity_PRINTNGUIDEBUG = "PrintNGUIdebugForAndroid";
	public static String UNITY_GAMEOBJECT = "GameWorld";
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	BatteryReceiver batReceiver = null;
	IntentFilter filter;
	/**
	 * Last battery fraction from BatteryReceiver, from 0.0 to 1.0; it stays 0.0 until the first
	 * broadcast arrives.
	 */
	float _curcharge = 0.0f;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set in onCreate, so Instant() returns null until an activity has been created and then
	 * returns the most recent one.
	 */
	private static MainActivity instance = null;

	public static MainActivity Instant() {
		return instance;
	}
 
	/**
	 * The wake lock is taken first, and isOnCreate is set only after InitSdk so that onResume
	 * sends WeChat placeholders only once the API object exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMain = this;
		instance = this;
		
		KeepScreen();
		
		InitSdk();
		isOnCreate = true;
		GetVersionName();
		QQLoginInit();
		
		// The battery broadcast is sticky, so registering it delivers the current level at once;
		// onPause unregisters the receiver and onResume registers it again.
		batReceiver = new BatteryReceiver();

		filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batReceiver, filter);
	}

	/**
	 * Reports focus to the game as "1" when gained and "0" when lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			new SendMessage("GetWinowFocus", "1").execute();
		else
			new SendMessage("GetWinowFocus", "0").execute();
	}

	/**
	 * The null check keeps this to one lock per activity; ClearKeepScreen resets the field so a
	 * later call can take a new one.
	 */
	public void KeepScreen()
	{
		// 用来禁止系统锁屏
		if (wakeLock == null) { 
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"My Lock"); 
			// Without reference counting, one release frees the lock no matter how many times
			// acquire was called.
			wakeLock.setReferenceCounted(false); 
			wakeLock.acquire();
		}
	}
	
	public void ClearKeepScreen()
	{
		if (wakeLock != null) {
			wakeLock.release(); // 解除申请的电源锁定 
		} 
		wakeLock = null;
	}

	public float GetCurCharge()
	{
		return _curcharge;
	}
	
	/**
	 * If InitWxPay throws, InitAlipay is skipped and aliPay stays null, which Unity_openAlipay
	 * then dereferences.
	 */
	public void InitSdk() {
		try {
			InitWxPay();
			InitAlipay();
		} catch (Exception e) {}
	}

	/**
	 * True when either the GPS or the network provider is enabled, and false only when both are
	 * off.
	 */
	public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络定位
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
	}

	/**
	 * Builds an explicit broadcast to a settings component with fixed data and sends it through a
	 * PendingIntent; a cancellation is only logged, and the final log line runs in either case.
	 */
	public static final void openGPS(Context context) {
	    Intent GPSIntent = new Intent();
	    GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
	    GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
	    GPSIntent.setData(Uri.parse("custom:3"));
	    try {
	        PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
	    } catch (PendingIntent.CanceledException e) {
	    	PrintDebugMsgLog("open~~~~CanceledException~~~~~~~~~Gps" + e.toString());
	    }
	    PrintDebugMsgLog("open~~~~~~~~~~~~~Gps");
	}
	
	/**
	 * Runs on the UI thread, so the location object exists only after the posted runnable has run;
	 * onPause and onDestroy stop it, and nothing shown here restarts it.
	 */
	public void InitGdLocation()
	{
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        openGPS(mMain);
				gaoDeLocation = new GaoDeLocation(mMain);
			}
        });
	}
	
	void InitAlipay()
	{
		aliPay = new AliPay(this);
	}
	
	/**
	 * Sends the manifest versionName to the game; if the package lookup fails, only a stack trace
	 * is printed and nothing is sent.
	 */
	public void GetVersionName() {
		PrintDebugMsgLog("GetVersionName~~~~~~~~~~");
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			new SendMessage("OnGetVersionName", version)
					.execute();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each result the game waits on is sent as "-" when no entry activity has reported. For
	 * example, after WechatLogin sets isWxLogin, and with isWxEntryActivityOn still false, a
	 * resume sends WechatLoginResult "-"; after a share, WxShareResult "-" is sent instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isOnCreate)
		{
			if (isWxLogin && !isWxEntryActivityOn)
				new SendMessage("WechatLoginResult", "-").execute();
			if(!isWxLogin && !isWxEntryActivityOn)
				new SendMessage("WxShareResult", "-").execute();
			if (! isPayWxEntryActivityOn)
				new SendMessage("WxPayResult", "-").execute();
		}
		
		// Registers again what onPause unregistered, so battery updates reach the game only while
		// the activity is in the foreground.
		if (batReceiver != null)
			registerReceiver(batReceiver, filter);
		
		new SendMessage("GetScanerMessage", "-").execute();
		new SendMessage("Android_Cz_Alipay", "-").execute();
		new SendMessage("GetUpmoPayResult", "-").execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gaoDeLocation != null)
			gaoDeLocation.StopLocation();
		ClearKeepScreen();
	}

	/**
	 * Pairs with onResume: the location is stopped and the battery receiver is removed on every
	 * pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (gaoDeLocation != null)
			gaoDeLocation.StopLocation();
		if (batReceiver != null)
			unregisterReceiver(batReceiver);
	}

	public void InitWxPay() {
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	/**
	 * Needs InitAlipay to have succeeded during InitSdk; otherwise aliPay is null.
	 */
	public void Unity_openAlipay(String orderInfo) {
		aliPay.StartAlipay(orderInfo);
	}

	public void Unity_printDebug(String info) {
		Log.d("galraria", info);
	}

	private void QQLoginInit(){
		Context ctxContext = getApplicationContext();
		qqLogin = new QQLogin(this, ctxContext);
		CheckIsSuportQQAuth();
	}

	/**
	 * Builds the QQ login helper lazily if QQLoginInit did not, then starts the login on the UI
	 * thread.
	 */
	public void Unity_OpenQQLoginAuth() {
		if (qqLogin == null) {
			Context ctxContext = getApplicationContext();
			qqLogin = new QQLogin(this, ctxContext);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				qqLogin.onQQlogin();
			}
		});
	}

	public void Unity_openPhoto() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, PHOTO);
	}

	/**
	 * NONE equals RESULT_CANCELED (0), so cancelled or empty results return before super is
	 * called. The request code is not checked, so any other result that carries data goes to the
	 * photo handling, and exceptions there are discarded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		if (data == null)
			return;
		try {
			GetPhotoAndSendMessage(resultCode, data);
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only RESULT_OK proceeds. The picked content URI is decoded into a bitmap and saved as
	 * FILE_NAME, and the file name is reported even when decoding or saving failed.
	 */
	private void GetPhotoAndSendMessage(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "resultCode=" + resultCode);
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			Bitmap bitmap = null;
			try {
				InputStream in = cr.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				try {
					SaveBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			new SendMessage("getPhotoPathFormAndroid", FILE_NAME).execute();
		}
	}

	/**
	 * A FileNotFoundException while opening the output is rethrown to the caller, while flush and
	 * close failures are only printed. The JPEG is written at quality 100 and replaces any earlier
	 * image.jpg.
	 */
	public void SaveBitmap(Bitmap bitmap) throws IOException {
		FileOutputStream fOut = null;
		try {
			String primarydir = "/mnt/sdcard/Android/data/com.galraria.nhhmj/files";
			File dir = new File(primarydir);
			// The first path is used when it exists or can be made, the second one otherwise.
			if (!dir.exists())
			{
			    Log.d(TAG, "文件路径不存在");
				dir.mkdirs();
			}
			if (!dir.exists()) {
				primarydir = "/mnt/sdcard2/Android/data/com.galraria.nhhmj/files";
				dir = new File(primarydir);
				
				if (!dir.exists())
					dir.mkdirs();
			}
			fOut = new FileOutputStream((primarydir + "/") + FILE_NAME);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		/* 压成JPEG格式 */
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns the subscriber ID from TelephonyManager, or null when it is null or empty.
	 */
	public String getOperators() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSubscriberId();
		String operator = null;
		if (IMSI != null && !IMSI.equals("")) {
			operator = IMSI;
		}
		return operator;
	}

	public void Unity_callPhone(String num) {
		Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + num));
		startActivity(intent);
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Builds "deviceId_serial". A null device ID gives "null_serial"; if the reflective step
	 * throws, the device ID is returned alone, and if the first call throws, null is returned.
	 */
	public String GetDeviceId()
	{
		String dev_id = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			dev_id = telephonyManager.getDeviceId();
			
			//反射获取获取SystemProperties类，通过调用它里边的get方法就能获取你想要的东西的类型信息
			Class<?> c=Class.forName("android.os.SystemProperties");
			Method get=c.getMethod("get", String.class, String.class);
			// The static get takes a key and a default, so a device without that property yields
			// "unknown" for the serial part.
			String serialnum=(String)(get.invoke(c, "ro.serialno", "unknown"));
			
			dev_id = dev_id+"_"+serialnum;
		} catch (Exception e){}
		
		return dev_id;
	}
	
	/**
	 * Starts the scanner activity; if starting it throws, the game receives GetScanerMessage "-2",
	 * in contrast to the "-" sent from onResume.
	 */
	public void UnityonClickOPenScan()
	{
		try {
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}catch(Exception e)
		{
			new SendMessage("GetScanerMessage", "-2").execute();
		}
	}

	/**
	 * Brings the launcher activity forward with CLEAR_TOP inside the running process, unlike
	 * Restart, which ends the process.
	 */
	public void RestartApplication()
	{
		final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

	/**
	 * Always answers with SendClipboardInfo: the clipboard text, or an empty string when there is
	 * no text.
	 */
	public void PasteFromClipBord()
	{
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clip != null && clip.hasText())
				{
					new SendMessage("SendClipboardInfo", clip.getText().toString()).execute();
				}
				else
				{
					new SendMessage("SendClipboardInfo", "").execute();
				}
			}
        });
	}
	
    /**
     * Sets the text and then sends back what the clipboard holds. The try only covers posting the
     * runnable, so exceptions thrown inside run are not caught here.
     */
    public void UnityCallAndroidClipBord(final String text) {
    	try{
            runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(text);
                    new SendMessage("GetAndroidClipBordMessage", clip.getText().toString()).execute();
    			}
            });
		} catch (Exception e) {
		}
    }
    
	public void Unity_OpenUpmpPay(String tn, String mode) {
		Intent intent = new Intent(this, UpmpPay.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}
	 
	/**
	 * The pay flag is cleared before validation, so even a null, empty or "-" payStr makes the
	 * next onResume send WxPayResult "-".
	 */
	public void UnityOpenWxPay(String payStr) {
		isPayWxEntryActivityOn = false;
		if (payStr != null && !payStr.equals("") && !payStr.equals("-"))
		{
			SendPayReqForWx(payStr);
		}
	}

	/**
	 * payInfo must hold at least seven comma-separated fields, or indexing throws inside the
	 * runnable. For "a,b,c,d,e,f,g": appId a, partnerId b, prepayId d, timeStamp e, sign f,
	 * nonceStr g; field 2 is never read.
	 */
	private void SendPayReqForWx(String payInfo) {
		final String param = payInfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] msgStr = param.split(",");
				PayReq req = new PayReq();
				req.appId = msgStr[0];
				req.partnerId = msgStr[1];
				req.prepayId = msgStr[3];
				req.nonceStr = msgStr[6];
				req.timeStamp = msgStr[4];
				req.packageValue = "Sign=WXPay";
				req.sign = msgStr[5];
				// The app is registered again under the appId from the order before sending, so
				// the order's ID replaces the one from InitWxPay.
				api.registerApp(msgStr[0]);
				api.sendReq(req);
			}
        });
	}

	/**
	 * 判断微信是否安装，版本是否支持支付
	 */
	public boolean IsSuportWxPay()
	{
		// Both checks must pass; the version constant is compared as given.
		boolean isInstallWx = api.isWXAppInstalled();
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		if(!isInstallWx || !isPaySupported)
			return false;
		return true;
	}
	
	public boolean IsIntallWx()
	{
		return api.isWXAppInstalled();
	}
	
	/**
	 * Compares the installed WeChat API level with TIMELINE_SUPPORTED_VERSION.
	 */
	public boolean IsSuportSendToWx()
	{
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
	
	/**
	 * Clears both login flags so that the next onResume reports WxShareResult. The icon bytes are
	 * decoded, scaled to THUMB_SIZE square and sent as PNG thumbData; type 1 targets a chat
	 * session and any other value the timeline.
	 */
	public void ShareToWxWithWebPage(String url, String title, String description, int type, byte[] arr)
	{
		isWxLogin = false;
		isWxEntryActivityOn = false;
		final int ntype = type;
		final String furl = url;
		final String ftitle = title;
		final String fdescription = description;
		final byte[] iconarr = arr;
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				try {
					// This log reads iconarr.length, so a null icon array throws here, the catch
					// logs it, and nothing is sent.
					PrintDebugMsgLog("title:" + ftitle + ",url:" + furl + ",description:" + fdescription + ",arr:" + (iconarr == null) + ",arr.len:" + iconarr.length);

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = furl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = ftitle;
					msg.description = fdescription;
			        Bitmap thumb = BitmapFactory.decodeByteArray(iconarr, 0, iconarr.length, null);
			        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
					msg.thumbData = BmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.message = msg;
					if (ntype == 1)
					{
						// buildTransaction appends the current millis, for example
						// "Friendmatch,<millis>", which gives each request its own transaction
						// string.
						req.transaction = buildTransaction("Friendmatch");
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}
					else
					{
						req.transaction = buildTransaction("CircleFriendmatch");
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					api.sendReq(req);
					thumb.recycle();
					thumbBmp.recycle();
					finalize();
					PrintDebugMsgLog("~~~~~~~~~~~~~~title:" + ftitle + ",url:" + furl + ",description:" + fdescription + ",arr:" + (iconarr == null) + ",arr.len:" + iconarr.length);
				} catch (Exception e) {
					 PrintDebugMsgLog("ShareToWxWithWebPage:Exception=" + e.toString());
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
        });
	}
	
	// type 1 发送到朋友， 2 发送到朋友圈
	public void ShareToWx(byte[] bmp, byte[] thumbdata, int type)
	{
		// Sends the image bytes and thumbnail bytes exactly as given, with fixed transaction
		// strings; type 1 targets a session and any other value the timeline. Exceptions and other
		// throwables are only logged.
		isWxLogin = false;
		isWxEntryActivityOn = false;
		final int ntype = type;
		final byte[] bmparr = bmp;
		final byte[] thumbdataArr = thumbdata;
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				try {
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageData = bmparr;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.thumbData = thumbdataArr;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.message = msg;
					if (ntype == 1)
					{
						req.transaction = "Friend";
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}
					else
					{
						req.transaction = "CircleFriend"; 
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}
					
					api.sendReq(req);
					PrintDebugMsgLog("bmparr.len:" + bmparr.length + ",thumbdata.len:" + thumbdataArr.length);
				} catch (Exception e) {
					 PrintDebugMsgLog("ShareToWx:Exception=" + e.toString());
				}
				catch (Throwable e)
				{
					 PrintDebugMsgLog("ShareToWx:Exception=" + e.toString());
				}
			}
        });
	}
	
	/**
	 * Returns "type,millis", or just the millis when type is null.
	 */
	private String buildTransaction(final String type) { 
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + "," + System.currentTimeMillis();
	}
	
    /**
     * Compresses to PNG, which ignores the quality value, and recycles the bitmap only after
     * compress, since the bytes are already in the stream.
     */
    public static byte[] BmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	                bmp.recycle();
	        }
	         
	        byte[] result = output.toByteArray();
	        try {
	                output.close();
	        } catch (Exception e) {
	        }
	         
	        return result;
    }
	
	/**
	 * isWxLogin must be set before the request so that the next onResume treats the return as a
	 * login and sends WechatLoginResult.
	 */
	public void WechatLogin() {
		isWxLogin = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "nhhmj";
		api.sendReq(req);
	}
	
	public boolean IsSuportQQlogin()
	{
		return _isSuportQQ;
	}
	
	private boolean _isSuportQQ = false;
	/**
	 * onCreate runs on the UI thread, so runOnUiThread runs this at once there and _isSuportQQ is
	 * set before onCreate returns.
	 */
	private void CheckIsSuportQQAuth() {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (qqLogin != null)
				{
					String packageName = "com.tencent.mobileqq";
					_isSuportQQ =  qqLogin.isApkInstalled(mMain, packageName);
				}
			}
        });
	}
	
	/**
	 * Writes the image as a quality-100 JPEG named after the current millis under an hhmjPhoto
	 * folder in external storage, inserts it into MediaStore, requests a media scan, and reports
	 * "true" or "false" to GameWorld. Only the two I/O catches report false; other exceptions are
	 * not caught here.
	 */
	public void SaveImageToGallery(byte[] img)
	{
		final byte[] bmparr = img;
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bmp=BitmapFactory.decodeByteArray(bmparr, 0, bmparr.length,null);
					File appdir = new File(Environment.getExternalStorageDirectory(), "hhmjPhoto");
					if (!appdir.exists()) {
						appdir.mkdir();
					}
					String fileName = System.currentTimeMillis() + ".jpg";
					File file = new File(appdir, fileName);
					FileOutputStream fos = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();

					// 通知图库更新
					MediaStore.Images.Media.insertImage(mMain.getContentResolver(), file.getAbsolutePath(), fileName, null);
					// Asks the media scanner to index the new file so it also shows as a file in
					// the gallery folder.
					mMain.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + file.getAbsolutePath())));
					UnityPlayer.UnitySendMessage("GameWorld", "SaveImageResult", "true");
					PrintDebugMsgLog("SaveImageToGallery:" + "true");
				} catch (FileNotFoundException e) {
					 PrintDebugMsgLog("SaveImageToGallery:" + "false" + e.toString());
					UnityPlayer.UnitySendMessage("GameWorld", "SaveImageResult", "false");
				} catch (IOException e) {
					 PrintDebugMsgLog("SaveImageToGallery:" + e.toString());
					UnityPlayer.UnitySendMessage("GameWorld", "SaveImageResult", "false");
				}
			}
        });
	}
	
	/**
	 * Both orientation setters are posted to the UI thread and return before the change is
	 * applied.
	 */
	public void SetSceenPortrait()
	{
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        });
	}
	
	public void SetSceenLandScape()
	{
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
        });
	}
	
	/**
	 * Reads the current configuration, so it reflects the orientation already in effect rather
	 * than one that was only requested.
	 */
	public boolean IsLandScape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static void PrintDebugMsgLog(final String msg)
	{
		Log.d("galraria", msg);
	}
	
	/**
	 * "smsto:" carries no number, so the user picks the recipient in the SMS app, and the body is
	 * prefilled through the sms_body extra.
	 */
	public void SendSmsToFriend(String msgBody)
	{
		final String msg = msgBody;
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SENDTO); 
				intent.setData(Uri.parse("smsto:")); 
				intent.putExtra("sms_body", msg);
				startActivity(intent) ;
			}
		});
	}
	
	/**
	 * The alarm must be set before System.exit, because the process ends there. The AlarmManager
	 * then fires the launch PendingIntent 200 ms after the current time, starting a new process.
	 */
	public void Restart()
	{
		Log.d("restartTest", "Restart1");
		Context context = this.getBaseContext();
		int startActivityDelay = 200;
		Log.e("", "restarting app");
		Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, 0);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + startActivityDelay, intent);
		System.exit(2);
	}
	/**
	 * setPackage limits the implicit action to this app's own service.
	 */
	public void StartLogService() {
		Intent intent = new Intent();
		intent.setAction("com.galraria.nhhmj.LogService");
		intent.setPackage(getPackageName());
		startService(intent);
		Log.d(TAG, "startService");
	}
	
	/**
	 * Opening the camera and releasing it right away serves as the test. Any RuntimeException
	 * gives false, including a camera held by another app or a null camera that makes release
	 * throw.
	 */
	public boolean HasCameraPermission() {
		boolean result = true;
		try {
			Camera mCamera = Camera.open();
			mCamera.release();
		} catch (RuntimeException e) {
			result = false;
		}
		return result;
	}

 	/**
 	 * Converts the broadcast level and scale into a fraction and pushes it to the game on each
 	 * change.
 	 */
 	private class BatteryReceiver extends BroadcastReceiver {      
   
        @Override      
        public void onReceive(Context context, Intent intent) {      
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {       
                int level = intent.getIntExtra("level", 0);      
                int total = intent.getIntExtra("scale", 100);      
                // Integer division truncates before the float: level 115 with scale 200 gives
                // 11500 / 200 = 57, so the value is 57 and _curcharge is 0.57. A missing scale
                // defaults to 100.
                float value = level * 100 / total;
                _curcharge = value /100;
                new SendMessage("GetDeviceBattery", _curcharge + "").execute();
            }      
        }      
    } 
 	
 	/**
 	 * Only the Wi-Fi network's connected state counts; mobile data returns false.
 	 */
 	public boolean IsWifiConnected()
 	{
 	    ConnectivityManager connectivityManager = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
 	    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 	    if (wifiNetworkInfo.isConnected()) {
 	        return true;
 	    }
 	    else {
 	        return false;
 	    }
 	}
 	
 	/**
 	 * Returns an empty string when external storage is not mounted, and GetAvailableSize then
 	 * yields 0 for that path.
 	 */
 	private String GetStorageDir()
 	{
		String state = Environment.getExternalStorageState();  //判断sdcard是否存在  
        if (!state.equals(Environment.MEDIA_MOUNTED)) //没有SDCARD  
            return "";
        
		File sdcardDir = Environment.getExternalStorageDirectory();//获取跟目录  
		Log.d("galraria", sdcardDir.getAbsolutePath());
		return sdcardDir.getAbsolutePath();
 	}
 	
 	// 从mount输出中查找外置SD卡的挂载路径
 	private String GetTFDir() {
        // Scans the output of the mount command; the last line containing "sdcard" and vfat or
        // fuse wins, and its second space-separated field is taken as the path. With no match, an
        // empty path is returned.
        String path = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.contains("sdcard") && (line.contains("vfat") || line.contains("fuse"))) {    
                    String columns[] = line.split(" ");      
                    path = columns[1];
                    Log.d("galraria", path);
                }
            }
            br.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("galraria", "sd2path:" + path);
        return path;
    }
	
 	@SuppressWarnings("deprecation")
	private long GetAvailableSize(String dir)
 	{
         long avaliableSize = 0;
         try {
             StatFs fs = new StatFs(new File(dir).getPath());
             int count = fs.getAvailableBlocks();
             int size = fs.getBlockSize();
             // The cast to long happens before the multiply, so large volumes do not overflow int.
             // For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000. Any exception
             // leaves the result at 0.
             avaliableSize = (long) size * count;
         } catch (Exception e)
         {
         	e.printStackTrace();
         }
         return avaliableSize;
 	}
 	
    public float GetSdCard1AvailableSize() {
    	// Long division truncates to whole MiB before the float return, so 1,610,613,000 bytes
    	// gives 1536.
    	long  l = GetAvailableSize(GetStorageDir()) / (1024 * 1024);
    	Log.d("galraria", "sd1:" + l);
    	return l;
    }
     
    public float GetSdCard2AvailableSize() {
    	// Float division keeps the fraction, so the same 1,610,613,000 bytes gives about
    	// 1536.0003.
    	float ls = GetAvailableSize(GetTFDir()) / (1024 * 1024.0f);
        Log.d("galraria", "sd2:" + ls);
        return ls; 
    }
    
    /**
     * Stored with the order ID as the key and the channel as the value, so saving the same order
     * again replaces its channel.
     */
    public void SaveDapai8Order(String channel, String order)
    {
    	getSharedPreferences("DelayOrder", MODE_PRIVATE).edit().putString(order, channel).commit();
    }
    
    public void DeleteOrderByOrderId(String orderid)
    {
    	getSharedPreferences("DelayOrder", MODE_PRIVATE).edit().remove(orderid).commit();
    }
    /**
     * Produces "channel,order" pairs joined by ";", in the order of the map that getAll returns,
     * or an empty string when nothing is stored.
     */
    public String GetAllDelayOrder() {
    	StringBuilder orders = new StringBuilder();
    	for (java.util.Map.Entry<String, ?> e : getSharedPreferences("DelayOrder", MODE_PRIVATE).getAll().entrySet()) {
    		if (orders.length() > 0)
    			orders.append(";");
    		orders.append(e.getValue()).append(",").append(e.getKey());
    	}
    	return orders.toString();
    }
	
	public void OpenYiBaoWebView(String url)
	{
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Uses the same null, empty and "-" check as UnityOpenWxPay; a rejected message is only logged
	 * and no activity starts.
	 */
	public void OpenXqtPay(String msg)
	{
		if (msg != null && !msg.equals("") && !msg.equals("-"))
		{
			Intent intent = new Intent(this, XqtPayActivity.class);
			intent.putExtra("info", msg);
			startActivity(intent);
			PrintDebugMsgLog("OpenXqtPay~~~~~~~~~~~~");
		} else {
			PrintDebugMsgLog("参数不正确，请确认后重新发起支付");
		}
	}

}
