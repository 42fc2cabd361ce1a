/*
 * Receives WeChat's payment result. onCreate passes the launching intent to the SDK, and onResp
 * tells Common.reportTradeResult whether errCode was 0, together with the adminInfo preferences,
 * then finishes.
 */
package com.norverio.hanyoyo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norverio.hanyoyo.common.Common;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		SharedPreferences sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		// Every non-zero errCode is reported as a failure.
		Common.reportTradeResult(this, resp.errCode == 0, sp);
		finish();
	}
}
