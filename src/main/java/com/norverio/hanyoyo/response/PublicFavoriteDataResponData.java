/*
 * Carries a paged content reply: content page counters and the entries as an unparsed Gson
 * JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class PublicFavoriteDataResponData
{
	public boolean result;
	public int errCode, content_count, content_current_page, content_page_size, content_per_page_count;
	public String errMsg;
	public JsonArray data;
}
