/*
 * Carries one notice's id, title, content and time alongside the result flag, error code and
 * message, and implements Serializable with a fixed serialVersionUID.
 */
package com.norverio.hanyoyo.response;

import java.io.Serializable;

public class ActivityGongGaoResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public boolean result;
	public int errCode, notice_id;
	public String errMsg, notice_title, notice_content, notice_time;
}
