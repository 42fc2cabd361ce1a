// Stand-in for the QQ SDK's Tencent: no QQ app here; login answers a stand-in identity (a random openid per instance) as QQ would after the user agreed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private final String identity = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Answers onComplete({openid, access_token, expires_in}) on the main thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", identity);
			answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			answer.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public QQToken getQQToken() {
		return new QQToken(openId, accessToken);
	}

	/** login opens no QQ screen, so no result of one comes back here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
