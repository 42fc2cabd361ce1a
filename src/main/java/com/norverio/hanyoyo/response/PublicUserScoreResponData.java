/*
 * Carries the result flag, error code and message, with user_score as a String.
 */
package com.norverio.hanyoyo.response;

public class PublicUserScoreResponData
{
	public boolean result;
	public int errCode;
	public String errMsg, user_score;
}
