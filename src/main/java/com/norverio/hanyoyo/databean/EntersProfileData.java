/*
 * Serializable profile entry with user id, name, picture, school, constellation, sign id, sex, a
 * number string and an int vote count.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class EntersProfileData implements Serializable{

	private static final long serialVersionUID = 1L;

	public String user_id;
	public String name;
	public String pic;
	public String school_name;
	public String constellation;
	public int sign_id;
	public String sex;
	public String number;
	public int number_votes;
}
