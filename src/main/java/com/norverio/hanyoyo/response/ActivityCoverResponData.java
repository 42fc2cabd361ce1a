/*
 * Carries the result flag, error code and message, plus one pic string.
 */
package com.norverio.hanyoyo.response;

public class ActivityCoverResponData
{
	public boolean result;
	public int errCode;
	public String errMsg, pic;
}
