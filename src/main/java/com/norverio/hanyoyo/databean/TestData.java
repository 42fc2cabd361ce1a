/*
 * Serializable test summary: id, browser count, cover URL, title, cost string, int category and
 * is_buy, matching HomeTestData field for field.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class TestData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int test_id;
	public int test_browser_count;
	public String test_cover_url;
	public String test_title;
	public String test_cost;
	public int test_category;
    
    public boolean is_buy;
}
