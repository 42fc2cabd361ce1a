/*
 * Serializable item of one course chapter: numeric id, name and the play URL string.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class CourseChapterContentItemData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int course_chapter_content_id;
	public String course_chapter_content_name;
	public String course_chapter_play_url;

}
