/*
 * Wraps a single sign_day value, kept as a string.
 */
package com.norverio.hanyoyo.databean;

/**
 * 偶像活动签到天数
 */

public class SignDayData {
	public String sign_day;
}
