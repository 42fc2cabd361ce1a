/*
 * Carries a test's detail: favorite and purchase flags, id and browser count, text fields, and
 * image, relevant-test and directory arrays as unparsed JsonArrays; it implements Serializable.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class PublicTestDetailResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public boolean result, test_is_favorite, is_buy;
	public JsonArray test_image_array, relevant_test, test_directory;
	public int errCode, test_id, test_browser_count;
	/**
	 * test_cost is a String, so any arithmetic on it needs parsing first.
	 */
	public String errMsg, test_title, test_des, test_cost, test_cover_url;
}
