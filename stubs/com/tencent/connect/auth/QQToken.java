/* Stand-in for the QQ SDK: the token of a signed-in account. */
package com.tencent.connect.auth;

public class QQToken {
	private final String openId;

	QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
