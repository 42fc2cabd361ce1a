/*
 * Serializable course summary: id, browser count, cover URL, title, cost as a string, and the
 * is_buy flag.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class CourseData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int course_id;
	public int course_browser_count;
	public String course_cover_url;
	public String course_title;
	public String course_cost;
	
	public boolean is_buy;

}
