/*
 * Flat public fields for personal, school and contact details. pic is held as an unparsed Gson
 * JsonArray, and result, errCode and errMsg sit beside the data as status fields.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

/**
 * 偶像活动选手简介
 */

public class ActivityPersonProfile {
	public String name;
	public String activity_id;
	public String studentID;
	public String birth;
	public String idcard;
	public String class_name;
	public String major_name;
	public String hobby;
	public String motto;
	public String sex;
	public String tip;
	public JsonArray pic;
	public String phone;
	public String school_name;
	public String summary;
	public boolean result;
	public int errCode;
	public String errMsg;
}
