/*
 * Carries a user's profile strings, the major, class and school ids with their names, and a data
 * JsonArray left unparsed.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class GetShuXingResponData
{
	public boolean result;
	/**
	 * errCode is an Integer and can be null, unlike the int id fields below, which default to 0.
	 */
	public Integer errCode;
	public String errMsg, name, sex, birth, studentID, idcard;
	public int major_id, class_id, school_id;
	public String major_name, class_name, school_name;
	public JsonArray data;
}
