/*
 * Holds the two string flags "0" and "1" for error and correct.
 */
package com.norverio.hanyoyo.utils;

/**
 * 常量的工具类
 *
 */
public class ConstantUtil {

	public static final String isError = "0";
	public static final String isCorrect = "1";

}
