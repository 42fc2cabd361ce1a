/*
 * Pairs a numeric school_id with its school_name.
 */
package com.norverio.hanyoyo.databean;

public class ActivitySchoolData {
	public int school_id;
	public String school_name;
}
