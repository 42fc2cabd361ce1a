/*
 * Receives WeChat's login authorization callback. onCreate hands the launching intent to the SDK,
 * which reports the outcome through onResp. The code from a successful SendAuth response goes out
 * as a local broadcast named wx_authlogin for in-app receivers, and the activity then finishes.
 */
package com.norverio.hanyoyo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录授权回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// An intent the SDK does not handle closes the screen at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {//授权成功，把code交给注册页
			Intent intent = new Intent("wx_authlogin");
			// Any non-zero errCode or other response type sends nothing and only closes the
			// screen.
			intent.putExtra("wx_auth_code", ((SendAuth.Resp) resp).code);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		finish();
	}
}
