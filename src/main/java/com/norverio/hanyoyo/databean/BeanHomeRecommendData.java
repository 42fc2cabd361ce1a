/*
 * Serializable home-list entry with one slot for each item kind (course, test, video, hot content)
 * and an int type; the static codes 4 to 7 are plain non-final ints.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class BeanHomeRecommendData implements Serializable{
	private static final long serialVersionUID = 1L;

	public static int RECOMMEND_COURSE_DATA = 4;
	public static int RECOMMEND_TEST_DATA = 5;
	public static int RECOMMEND_VIDEO_DATA = 6;
	public static int RECOMMEND_HOT_DATA = 7;
	
	public int type;
	public HomeCourseData courseData;
	public HomeTestData testData;
	public HomeVideoData videoData;
	public HotContentData hotContentData;
}
