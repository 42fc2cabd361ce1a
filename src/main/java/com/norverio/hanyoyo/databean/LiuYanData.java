/*
 * One comment entry: author id and name, an is_oneself flag, content, a time string and the
 * comment id.
 */
package com.norverio.hanyoyo.databean;

/**
 * 偶像活动留言
 */

public class LiuYanData {
	public String user_id;
	public String user_name;
	public boolean is_oneself;
	public String comment_content;
	public String time;
	public int comment_id;
}
