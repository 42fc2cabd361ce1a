/*
 * Carries a paged reply with the pr_ page counters and the entries as an unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class ActivityToupiaoListResponData
{
	public boolean result;
	public int errCode, pr_count, pr_current_page, pr_page_count, pr_page_size;
	public String errMsg;
	public JsonArray data;
}
