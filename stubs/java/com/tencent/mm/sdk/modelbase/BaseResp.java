// Stand-in for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 is success, -2 the user cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
