package com.norverio.hanyoyo.response;

public class UploadDataData
{
	public String	bitmap_base1, bitmap_base2, bitmap_base3, bitmap_base4;
	
	public UploadDataData()
	{
		// Fields already default to null, so these assignments only make that explicit.
		bitmap_base1 = null;
		bitmap_base2 = null;
		bitmap_base3 = null;
		bitmap_base4 = null;
	}
}
