/*
 * Serializable question with id, ask text, type, explanation and score; options and answers are
 * left as Gson JsonArray, while TestItemIntentData holds those two as typed lists.
 */
package com.norverio.hanyoyo.databean;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class TestItemData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int test_question_id;
	public String test_ask;
	public int test_type;
	
	public JsonArray test_options_data;
	public JsonArray test_answer;
	
	public String test_answer_des;
	public int test_score;
}
