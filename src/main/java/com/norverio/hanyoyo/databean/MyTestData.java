/*
 * Serializable test record combining test-level fields (id, cover, title, cost, is_buy, browser
 * count) with test_papert id, category, number and name, plus a chapter name and an int
 * is_one_exam.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class MyTestData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int test_id;
	public int test_papert_id;
	public int test_papert_category;
	public int test_papert_num;
	public int test_browser_count;
	public String test_chapter_name;
	public String test_cover_url;
	public String test_papert_name;
	public boolean is_buy;
	public String test_cost;
	public String test_title;
	public int is_one_exam;
}
