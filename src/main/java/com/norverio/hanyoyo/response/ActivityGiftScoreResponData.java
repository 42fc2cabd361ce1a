/*
 * Carries the result flag, error code and message, an integral count, and the entries as an
 * unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class ActivityGiftScoreResponData
{
	public boolean result;
	public int errCode, integral;
	public String errMsg;
	public JsonArray data;
}
