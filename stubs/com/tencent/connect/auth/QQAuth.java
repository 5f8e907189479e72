/*
 * Stand-in for QQ's sign-in service, with one stand-in account. Every instance shares one session:
 * a login signs the account in and answers onComplete with openid, access_token and expires_in; a
 * login while the session is valid answers nothing.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {
	private static final String OPEN_ID = "0123456789ABCDEF0123456789ABCDEF";
	private static QQToken session;

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public QQToken getQQToken() {
		return session;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (isSessionValid())
			return 0;
		session = new QQToken(OPEN_ID);
		try {
			JSONObject answer = new JSONObject();
			answer.put("openid", OPEN_ID);
			answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			answer.put("expires_in", 7776000);
			listener.onComplete(answer);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	public void logout(Context context) {
		session = null;
	}
}
