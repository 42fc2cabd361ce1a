/*
 * Serializable favourite item with an id and an int content_type, plus title, cover URL, browser
 * count, cost string and is_buy.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class FavoriteData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int content_id;
	public int content_type;
	public String content_title;
	public String content_cover_url;
	public int content_browser_count;
	public String content_cost;
	public boolean is_buy;
}
