/*
 * Serializable message row built by DBManager2. The two constants give msg_type codes 0 and 1, and
 * msg_read is 0 when unread and 1 once read.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class MyMessageData implements Serializable{
	
	public static final int MSG_TYPE_NOTIFICATION = 0;
	public static final int MSG_TYPE_MESSAGE = 1;
	
	private static final long serialVersionUID = 1L;
	
	public String message;
	public String time;
	public int msg_type;
	public int msg_read;

}
