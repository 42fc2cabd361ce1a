/*
 * Carries the result flag, error code and message, payment strings such as appid, prepayid,
 * nonce_str, sign and trade_no, and an int timestamp.
 */
package com.norverio.hanyoyo.response;

public class WXPrepayInfoResponData
{
	public boolean result;
	public int errCode;
	public String errMsg, appid, mch_id, trade_type, sign, nonce_str, prepayid, trade_no;
	public int timestamp;
}
