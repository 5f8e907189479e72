/*
 * Shows the camera preview, reads QR codes from its frames and reports to Unity through
 * GetScanerMessage. The surface callbacks open the camera once the surface exists and release it
 * when the surface goes away. Each preview frame is decoded until one holds a code, after which
 * done stops further frames and the screen finishes. If the camera can't be opened, Unity gets -2
 * and the screen closes.
 */
package com.galraria.nhhmj;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The QR scanner: decodes the camera's preview frames and sends the first code's text to Unity.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Set on the first decoded frame; frames still queued after it are ignored, so the text is
	 * sent only once.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			MainActivity.PrintDebugMsgLog("MipcaActivityCapture:" + e.toString());
			new SendMessage("GetScanerMessage", "-2").execute();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (done)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the Y plane is read: the whole frame, width by height from offset 0, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			done = true;
			new SendMessage("GetScanerMessage", result.getText()).execute();
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		}
	}
}
