/*
 * Holds vg_id, vg_pic, vg_integ and vg_vote_num as plain public fields.
 */
package com.norverio.hanyoyo.databean;

/**
 * 礼物类
 */

public class LiWuData {
	public int vg_id;
	public String vg_pic;
	public int vg_integ;
	public int vg_vote_num;
}
