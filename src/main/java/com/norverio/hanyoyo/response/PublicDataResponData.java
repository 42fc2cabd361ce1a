/*
 * Carries only the result flag, a nullable Integer errCode, the message, and an unparsed data
 * JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class PublicDataResponData
{
	public boolean result;
	public Integer errCode;
	public String errMsg;
	public JsonArray data;
}
