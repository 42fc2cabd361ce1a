/*
 * Carries the result flag, error code and message, with user_vip_deadline as a String.
 */
package com.norverio.hanyoyo.response;

public class PublicVIPResponData
{
	public boolean result;
	public int errCode;
	public String errMsg, user_vip_deadline;
}
