/*
 * Reads gender and birth date parts from an 18-digit ID number by position: the parity of the 17th
 * character gives gender (odd 男, even 女), and characters 7 to 14 give year, month and day.
 */
package com.norverio.hanyoyo.common;

/**
 * 从18位身份证号取性别和出生日期
 */
public class IdCard {

	public static String getGenderByIdCard(String idCard) {
		return Character.digit(idCard.charAt(16), 10) % 2 == 1 ? "男" : "女";
	}

	public static Short getYearByIdCard(String idCard) {
		return getPart(idCard, 6, 10);
	}

	public static Short getMonthByIdCard(String idCard) {
		return getPart(idCard, 10, 12);
	}

	public static Short getDateByIdCard(String idCard) {
		return getPart(idCard, 12, 14);
	}

	private static Short getPart(String idCard, int start, int end) {
		try {
			return Short.valueOf(idCard.substring(start, end));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
