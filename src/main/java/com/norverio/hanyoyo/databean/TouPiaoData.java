/*
 * Holds a user name, a header picture string and an int vote count.
 */
package com.norverio.hanyoyo.databean;

/**
 * 选手投票类
 */

public class TouPiaoData {
	public String user_name;
	public String headerpic;
	public int number_votes;
}
