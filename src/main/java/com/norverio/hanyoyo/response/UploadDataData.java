/*
 * Holds four strings, bitmap_base1 to bitmap_base4, with no status fields.
 */
package com.norverio.hanyoyo.response;

public class UploadDataData
{
	public String	bitmap_base1, bitmap_base2, bitmap_base3, bitmap_base4;
}
