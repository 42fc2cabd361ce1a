/*
 * Serializable set of login token fields: access and refresh tokens, expires_in as an int, openid
 * and scope.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class WXLoginData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;

}
