/*
 * Serializable hot item held by BeanHomeRecommendData. The constants 1 to 3 give codes for
 * community, activity and post content types for content_type, alongside title, cover, test
 * category and is_buy.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class HotContentData implements Serializable{
	
	public static final int CONTENT_TYPE_COMMUNITY = 1;
	public static final int CONTENT_TYPE_ACTIVITY = 2;
	public static final int CONTENT_TYPE_POST = 3;
	
	private static final long serialVersionUID = 1L;
	
	public int content_id;
	public String content_title;
	public String content_cover_url;
	public int content_test_category;
	public boolean is_buy;
	public int content_type;

}
