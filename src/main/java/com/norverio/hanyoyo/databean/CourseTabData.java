/*
 * Serializable course tab with id, name and type; its nested entries sit in twodata as an unparsed
 * Gson JsonArray.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class CourseTabData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public JsonArray twodata;
	public int course_tab_id;
	public String course_tab_name;
	public int course_tab_type;

}
