/*
 * Carries the result flag and message, a user_id String, and Integer errCode and community_id,
 * either of which can be null.
 */
package com.norverio.hanyoyo.response;

public class RegisterResponData
{
	public boolean result;
	public Integer errCode, community_id;
	public String errMsg, user_id;
}
