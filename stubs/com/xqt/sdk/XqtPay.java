/* Stand-in for the Xqt payment SDK. It is billing, so every payment answers unpaid: "cancel". */
package com.xqt.sdk;

import android.app.Activity;

public class XqtPay {
	public interface PayListener {
		void onPayResult(String result);
	}

	public static void pay(Activity activity, String info, PayListener listener) {
		listener.onPayResult("cancel");
	}
}
