/*
 * Serializable pair of a course id and its detail data, kept as one string.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class MyCourseData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int course_id;
	public String course_detail_data;

}
