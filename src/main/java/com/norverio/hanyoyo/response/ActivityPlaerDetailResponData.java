/*
 * Carries one player's detail: identity and profile strings, activity and sign ids, number_votes,
 * and pic and voterheaderpic as unparsed Gson JsonArrays.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

public class ActivityPlaerDetailResponData
{
	public boolean result;
	public String errMsg, number, name, sex, constellation, headerpic, other_info, share_url;
	public int errCode, activity_id, sign_id, number_votes;
	public JsonArray pic, voterheaderpic;
}
