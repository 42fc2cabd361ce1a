/*
 * Serializable row of table_my_error_question; DBManager2 copies its three strings to and from
 * that table's columns.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class ErrorQuestionData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String error_test_ask;
	public String error_test_content;
	public String error_test_answer;

}
