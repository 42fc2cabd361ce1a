/*
 * Carries a paged comment reply: result flag, error code and message, comment page counters, and
 * the entries as an unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class ActivityCommentResponData
{
	public boolean result;
	public int errCode, comment_page_size, comment_count, comment_page_count, comment_current_page;
	public String errMsg;
	public JsonArray data;
}
