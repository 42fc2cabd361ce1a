// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app here; sendReq opens the app's own wxapi activity with the answer WeChat would give (sign-in agreed; payment not made).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

	/** The answer to every PayReq: -2, not paid. No setter: only a test changes it (by reflection). */
	private static int payErrCode = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	/** Only keeps the context (this runs in field initialisers, before the activity is set up). */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				if (req instanceof SendAuth.Req) {
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
					intent.putExtra("wx_resp_type", "auth");
					intent.putExtra("wx_resp_errcode", 0);
					intent.putExtra("wx_resp_code", UUID.randomUUID().toString().replace("-", ""));
				} else if (req instanceof PayReq) {
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
					intent.putExtra("wx_resp_type", "pay");
					intent.putExtra("wx_resp_errcode", payErrCode);
				} else {
					return false;
				}
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String type = intent == null ? null : intent.getStringExtra("wx_resp_type");
				BaseResp resp;
				if ("auth".equals(type)) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("wx_resp_code");
					resp = auth;
				} else if ("pay".equals(type)) {
					resp = new PayResp();
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra("wx_resp_errcode", -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
