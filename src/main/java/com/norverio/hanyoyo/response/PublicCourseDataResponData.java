/*
 * Carries a paged course reply: course page counters and the entries as an unparsed Gson
 * JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class PublicCourseDataResponData
{
	public boolean result;
	public int errCode, course_count, course_current_page, course_page_size, course_per_page_count;
	public String errMsg;
	public JsonArray data;
}
