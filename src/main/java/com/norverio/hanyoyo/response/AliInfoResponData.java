/*
 * Carries the result flag, error message, order_des and trade_no.
 */
package com.norverio.hanyoyo.response;

public class AliInfoResponData
{
	public boolean result;
	/**
	 * errCode is an Integer, so it can hold null, while an int field would default to 0.
	 */
	public Integer errCode;
	public String errMsg, order_des, trade_no;
}
