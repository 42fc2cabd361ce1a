/*
 * Carries the result flag, error code and message, plus current_votes and user_integral counts.
 */
package com.norverio.hanyoyo.response;

public class SendGiftScoreResponData
{
	public boolean result;
	public int errCode, current_votes, user_integral;
	public String errMsg;
}
