/*
 * Serializable id-and-name pair, the same two tab fields as CourseTabData without type or twodata.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class CourseTabTwoData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int course_tab_id;
	public String course_tab_name;

}
