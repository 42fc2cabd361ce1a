/*
 * Carries the result flag, a nullable Integer errCode and message, and three unparsed JsonArrays:
 * coursedata, testdata and videodata.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class PublicHomeRecommendDataResponData
{
	public boolean result;
	public Integer errCode;
	public String errMsg;
	public JsonArray coursedata, testdata, videodata;
}
