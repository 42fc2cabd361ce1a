// Stand-in for the QQ SDK's UserInfo: answers the stand-in identity's nickname and picture.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers onComplete({nickname, figureurl_qq_2}) on the main thread. */
	public void getUserInfo(final IUiListener listener) {
		// No server is asked here, unlike the SDK: the nickname is built from the openid's last
		// four characters.
		String id = token.getOpenId() == null ? "" : token.getOpenId();
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("nickname", "QQ用户" + id.substring(Math.max(0, id.length() - 4)));
			answer.put("figureurl_qq_2", "http://app.example/files/avatar.png");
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
}
