/*
 * Serializable test_papert entry with id, category, number and name, the same four fields that
 * MyTestData carries.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class TestChapterContentItemData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int test_papert_id;
	public int test_papert_category;
	public int test_papert_num;
	public String test_papert_name;

}
