/*
 * Serializable holder for an apiurl string with its state flag, image, type code, and an activity
 * id, status and presence flag.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class APIData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String apiurl;
	public boolean apiurl_state;
	public String api_img;
	public int apiurl_type;
	public int activity_id;
	public int activity_status;
	public boolean is_have_act;
}
