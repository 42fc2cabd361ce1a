/*
 * Serializable video entry held by BeanHomeRecommendData: id, browser count, cover URL, cost,
 * title, video_des text, play URL and is_buy.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class HomeVideoData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int video_id;
	public int video_browser_count;
	public String video_cover_url;
	public String video_cost;
	public String video_title;
	public String video_des;
	public String video_play_url;
	
	public boolean is_buy;

}
