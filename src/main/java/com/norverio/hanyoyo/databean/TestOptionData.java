/*
 * Serializable answer option: number and description strings, answer des text, an int item score
 * and an int test_option.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class TestOptionData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String test_option_number;
	public String test_option_des;
	public String test_option_answer_des;
	public int test_item_score;
	
	public int test_option;

}
