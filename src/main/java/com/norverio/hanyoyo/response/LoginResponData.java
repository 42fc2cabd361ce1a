/*
 * Carries the login result, a username_is_true flag, and the user's account, profile and VIP due
 * time strings.
 */
package com.norverio.hanyoyo.response;

public class LoginResponData
{
	public boolean result;
	public boolean username_is_true;
	public Integer errCode;
	public String errMsg, user_id, user_name, hyy_number, user_head_icon, vip_due_time, student_id, id_card;
}
