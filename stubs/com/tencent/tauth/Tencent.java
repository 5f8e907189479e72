/* Stand-in for the QQ SDK's entry point: signs in through the session it shares with QQAuth. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQAuth;

public class Tencent {
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Answers at once with no sign-in screen, where QQ's SDK first shows QQ's login.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		return auth.login(activity, scope, listener);
	}

	public void logout(Context context) {
		auth.logout(context);
	}
}
