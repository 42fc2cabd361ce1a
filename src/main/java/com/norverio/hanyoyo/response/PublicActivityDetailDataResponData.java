/*
 * Carries an activity's detail: status ints such as is_over, reg_status and activity_status, text
 * fields, and information and images as unparsed Gson JsonArrays.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

/** reg_status 报名情况,0-未报名，1-正在报名，2-报名过期 */
public class PublicActivityDetailDataResponData
{
	public boolean result;
	public int errCode, is_over, reg_status, sign_integral, activity_status;
	/**
	 * activity_id is a String here, while the other ids in this package are ints.
	 */
	public String errMsg, toppic, share_url, synopsis, activity_id;
	public JsonArray information, images;
}
