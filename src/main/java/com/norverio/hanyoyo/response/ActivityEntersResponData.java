/*
 * Carries a paged player reply with user_sign_id and player_status, the player page counters, and
 * the entries as an unparsed Gson JsonArray.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class ActivityEntersResponData
{
	public boolean result;
	// player_status-用户选手状态
	public int errCode, user_sign_id, player_status, player_count, player_current_page, player_page_size, player_per_page_count;
	public String errMsg;
	public JsonArray data;
}
