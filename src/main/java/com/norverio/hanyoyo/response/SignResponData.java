package com.norverio.hanyoyo.response;

public class SignResponData
{
	// result -是否签到成功
	// score - 签到积分
	public boolean result;
	public Integer errCode;
	public String errMsg;
	/**
	 * score is 0 when absent, the same as a sign-in worth nothing.
	 */
	public int score;
}
