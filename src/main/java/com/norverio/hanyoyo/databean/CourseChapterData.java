/*
 * Serializable course chapter with its id, its name and its content items, which are left as a raw
 * Gson JsonArray.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class CourseChapterData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public JsonArray course_chapter_content;
	public int course_chapter_id;
	public String course_chapter_name;

}
