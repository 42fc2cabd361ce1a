/*
 * Carries one video's detail: favorite and purchase flags, id, browser count, text, play and cover
 * urls, cost as a String, and an unparsed image JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class PublicVideoDetailResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public boolean result, video_is_favorite, is_buy;
	public JsonArray video_image_array;
	/**
	 * errCode is an Integer and can be null, while video_id and video_browser_count are ints that
	 * default to 0.
	 */
	public Integer errCode;
	public int video_id, video_browser_count;
	public String errMsg, video_title, video_des, video_play_url, video_cover_url, video_cost;
}
