/*
 * Serializable course entry for the home list, carrying the same fields as CourseData;
 * BeanHomeRecommendData holds one.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class HomeCourseData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int course_id;
	public int course_browser_count;
	public String course_cover_url;
	public String course_title;
	public String course_cost;
	
	public boolean is_buy;

}
