/*
 * Carries the result flag, an is_open flag, and the error code and message.
 */
package com.norverio.hanyoyo.response;

public class PublicResponVipOpenData
{
	public boolean result, is_open;
	public int errCode;
	public String errMsg;
}
