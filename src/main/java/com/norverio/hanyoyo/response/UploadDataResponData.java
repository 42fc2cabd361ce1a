/*
 * Carries the result flag, a nullable Integer errCode and the message, a bitmap_cropped string,
 * and bitmap_base as an unparsed Gson JsonObject.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonObject;

public class UploadDataResponData
{
	public boolean result;
	public String bitmap_cropped;
	public Integer errCode;
	public String errMsg;
	public JsonObject bitmap_base;
}
