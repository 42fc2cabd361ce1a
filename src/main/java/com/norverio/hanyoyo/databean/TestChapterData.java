/*
 * Serializable chapter with id, name, and its chapter_content items as an unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class TestChapterData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public JsonArray chapter_content;
	public int chapter_id;
	public String chapter_name;

}
