/* Stand-in for the QQ SDK: answers the signed-in stand-in account's nickname and figure URLs. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers at once with fixed values, where QQ's SDK queries QQ's server.
	 */
	public void getUserInfo(IUiListener listener) {
		String figure = "https://qq.invalid/figure/" + token.getOpenId();
		try {
			JSONObject info = new JSONObject();
			info.put("nickname", "QQ stand-in");
			info.put("figureurl", figure + "/30");
			info.put("figureurl_qq_2", figure + "/100");
			listener.onComplete(info);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
