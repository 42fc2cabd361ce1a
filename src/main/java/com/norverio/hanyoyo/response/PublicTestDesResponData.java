/*
 * Carries a test's description: result, is_done and is_buy flags, question counts, time and scores
 * for each question kind, a share_url, and data and test_result_data as unparsed Gson JsonArrays;
 * it implements Serializable.
 */
package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class PublicTestDesResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public boolean result, is_done, is_buy;
	/**
	 * is_one_exam is an int rather than a boolean, so callers read its value instead of testing it
	 * as a flag.
	 */
	public int is_one_exam;
	/**
	 * errCode is an Integer and can be null, unlike the int counts.
	 */
	public Integer errCode;
	public int test_item_count, test_time, test_pass_score, mcq_num, judge_num, radio_num;// 题目数量 答题时间 及格分数 多选题数 判断题 单选题
	public int mcq_score, judge_score, radio_score;// 多选题分数 判断分数 单选题分数
	public int test_total_score;// 考试总分
	public String errMsg, share_url;
	public JsonArray data, test_result_data;
}
