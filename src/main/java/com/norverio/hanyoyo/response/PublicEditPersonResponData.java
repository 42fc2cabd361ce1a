/*
 * Carries the result flag, error code and message, plus a user_head_icon string.
 */
package com.norverio.hanyoyo.response;

public class PublicEditPersonResponData
{
	public boolean result;
	public int errCode;
	public String errMsg, user_head_icon;
}
