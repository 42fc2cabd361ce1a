/*
 * Carries a paged test reply: test page counters and the entries as an unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class PublicTestDataResponData
{
	public boolean result;
	public int errCode, test_count, test_current_page, test_page_size, test_per_page_count;
	public JsonArray data;
	public String errMsg;
}
