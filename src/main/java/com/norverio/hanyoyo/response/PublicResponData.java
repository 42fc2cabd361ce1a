/*
 * Carries only the result flag, error code and message, with no payload fields.
 */
package com.norverio.hanyoyo.response;

public class PublicResponData
{
	public boolean result;
	public int errCode;
	public String errMsg;
}
