/*
 * Serializable result band: the test_result_intervel string with its result and answer des
 * strings.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class TestResultData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String test_result_intervel;
	public String test_result_des;
	public String test_answer_des;

}
