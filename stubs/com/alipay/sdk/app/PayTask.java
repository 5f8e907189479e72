/* Stand-in for Alipay's pay SDK. It is billing, so every payment answers unpaid (cancelled). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}
