/*
 * Carries TestItemData's fields, except that options become TestOptionData objects and answers
 * become strings, so every field type is Serializable.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;
import java.util.ArrayList;

public class TestItemIntentData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int test_question_id;
	public String test_ask;
	public int test_type;
	
	public ArrayList<TestOptionData> test_options_data;
	public ArrayList<String> test_answer;
	
	public String test_answer_des;
	public int test_score;
}
