/*
 * Serializable test chapter within a course: id, name, and content items as an unparsed Gson
 * JsonArray.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class CourseTestChapterData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public JsonArray course_test_chapter_content;
	public int course_test_chapter_id;
	public String course_test_chapter_name;

}
