/*
 * Serializable test entry for the home list with the same fields as TestData, including the int
 * test_category; BeanHomeRecommendData holds one.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class HomeTestData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int test_id;
	public int test_browser_count;
	public String test_cover_url;
	public String test_title;
	public String test_cost;
	public int test_category;
    
	public boolean is_buy;

}
