/*
 * Serializable id-and-name entry for one item of a course test chapter.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class CourseTestChapterItemData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int course_test_chapter_content_id;
	public String course_test_chapter_content_name;

}
