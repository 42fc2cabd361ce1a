/*
 * Serializable test tab with id, name and type; nested entries stay in twodata as a Gson
 * JsonArray.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class TestTabData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public JsonArray twodata;
	public int test_tab_id;
	public String test_tab_name;
	public int test_tab_type;

}
