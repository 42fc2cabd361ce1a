/*
 * Three strings: name, field_name, and is_pic, which is kept as text rather than boolean.
 */
package com.norverio.hanyoyo.databean;

/**
 * 属性类
 */

public class ShuXingData {
	public String name;
	public String field_name;
	public String is_pic;
}
