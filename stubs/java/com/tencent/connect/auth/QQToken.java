// Stand-in for the QQ SDK's QQToken: the signed-in identity (its openid).
package com.tencent.connect.auth;

public class QQToken {

	private final String openId;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
