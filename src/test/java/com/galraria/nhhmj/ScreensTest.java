/*
 * page builds the intent the web screens read, with url, title and btn extras. callBack reaches
 * the JavaScript bridge registered on webView2 as control, calls htmlCallBack with a message, and
 * idles the main looper so any work it posts runs before the checks. frame draws a QR code into a
 * camera frame, so the scanner can be fed through the shadow camera.
 */
package com.galraria.nhhmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galraria.nhhmj.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The screens that Unity or a link starts by intent: web pages, the URL scheme and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Intent page(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", "http://localhost/notice")
				.putExtra("title", "Notice").putExtra("btn", "Back");
	}

	private static void callBack(Object screen, String message) {
		Object control = shadowOf((WebView) ((android.app.Activity) screen).findViewById(R.id.webView2))
				.getJavascriptInterface("control");
		ReflectionHelpers.callInstanceMethod(control, "htmlCallBack",
				ReflectionHelpers.ClassParameter.from(String.class, message));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void webPageShowsTitleAndFollowsItsScript() {
		// The title, the button text and the loaded URL all come straight from the extras.
		WebPageActivity screen = Robolectric.buildActivity(WebPageActivity.class, page(WebPageActivity.class)).setup().get();
		TextView title = screen.findViewById(R.id.textView1);
		assertEquals("Notice", title.getText().toString());
		assertEquals("Back", ((Button) screen.findViewById(R.id.btnback2)).getText().toString());
		assertEquals("http://localhost/notice", shadowOf((WebView) screen.findViewById(R.id.webView2)).getLastLoadedUrl());
		callBack(screen, "SetTitle:Shop");
		assertEquals("Shop", title.getText().toString());
		// SetTitle:[empty] puts the original title back instead of showing an empty one.
		callBack(screen, "SetTitle:[empty]");
		assertEquals("Notice", title.getText().toString());
		// CloseWebWindow both finishes the page and is passed on to Unity as WebPageCallBack.
		callBack(screen, "CloseWebWindow");
		assertTrue(screen.isFinishing());
		assertEquals("CloseWebWindow", Unity.last("WebPageCallBack"));
	}

	@Test
	public void webPageShareButtonSharesThroughTheGame() {
		// A MainActivity is built first because the share goes through the game; the share
		// button's answer comes back through WXEntryActivity.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = page(WebPageShareActivity.class).putExtra("shareTitle", "nhhmj")
				.putExtra("shareContent", "come and play").putExtra("shareUrl", "http://localhost/game")
				.putExtra("shareByte", MainActivityTest.picture());
		WebPageShareActivity screen = Robolectric.buildActivity(WebPageShareActivity.class, intent).setup().get();
		screen.findViewById(R.id.btnshare).performClick();
		Unity.drain();
		Unity.startNext(WXEntryActivity.class);
		assertEquals("0", Unity.last("WxShareResult"));
		// Closing with back sends Unity an empty WebPageCallBack.
		screen.findViewById(R.id.btnback2).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("", Unity.last("WebPageCallBack"));
	}

	@Test
	public void schemeLinkOpensTheApp() {
		// Through the manifest, a BROWSABLE link with the nhhmj scheme must resolve to
		// UrlSchemActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nhhmj://room/8")).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(UrlSchemActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		Robolectric.buildActivity(UrlSchemActivity.class, link).setup();
		// Its onCreate logs through PrintDebugMsgLog, and that log line is what Unity sees here.
		assertEquals("UrlSchemActivity onCreate", Unity.last("PrintDebugMsgLog"));
	}

	/** A preview frame (its Y plane) of the camera's preview size, showing a QR code of text, or nothing. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Camera preview frames are NV21 by default: width times height luma bytes, then half as
		// many chroma bytes, so a 640 by 480 preview gives 460800.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// Only the Y plane is filled, all white; the chroma bytes stay 0, and the scanner reads
		// only luminance anyway.
		java.util.Arrays.fill(yuv, 0, size.width * size.height, (byte) 255);
		if (text != null) {
			// The code is drawn in the top-left as a square the height of the frame, with its set
			// modules written as 0, which is black.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y))
						yuv[y * size.width + x] = 0;
		}
		return yuv;
	}

	@Test
	public void scannerSendsTheDecodedText() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().get().UnityonClickOPenScan();
		MipcaActivityCapture scanner = Unity.startNext(MipcaActivityCapture.class);
		SurfaceView preview = scanner.findViewById(R.id.preview_view);
		// The fake surface holder doesn't create the surface on its own, so each callback is told
		// directly, and this opens the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// The camera field is read by reflection so its shadow can be reached.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// A blank frame decodes nothing: Unity's channel keeps "-" and the scanner stays open.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertEquals("-", Unity.last("GetScanerMessage"));
		assertFalse(scanner.isFinishing());
		// A frame holding a code sends its text and finishes the scanner.
		shadowOf(camera).invokePreviewCallback(frame(camera, "hello"));
		assertEquals("hello", Unity.last("GetScanerMessage"));
		assertTrue(scanner.isFinishing());
	}
}
