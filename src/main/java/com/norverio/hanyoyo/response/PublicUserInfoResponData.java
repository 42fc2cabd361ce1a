/*
 * Carries a user's profile strings (name, sex, head icon url, birthday, idcard number, student id)
 * with the result flag, a nullable Integer errCode and the message; it implements Serializable.
 */
package com.norverio.hanyoyo.response;

import java.io.Serializable;

public class PublicUserInfoResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public boolean result;
	public Integer errCode;
	public String errMsg, user_name, user_sex, user_head_icon_url, user_birthday, user_idcard_no, user_student_id;
}
