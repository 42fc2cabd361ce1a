package com.norverio.hanyoyo.response;

import com.google.gson.JsonArray;

import java.io.Serializable;

/** course_id 详情id
 * course_title 详情标题
 * course_des 详情介绍
 * course_cost 课程售价
 * course_cover_url 封面url
 * course_browser_count 浏览量
 * course_is_favorite 课程是否收藏
 * course_image_array 图片json数组
 * course_test 测验信息的json数组
 * is_buy 是否购买 */
public class PublicCourseDetailResponData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * course_is_favorite and is_buy read false when their keys are absent.
	 */
	public boolean result, course_is_favorite, is_buy;
	public JsonArray course_image_array, course_test, relevant_course, course_catalog;
	public int errCode, course_id, course_browser_count;
	/**
	 * course_cost is text, not a number, so price arithmetic needs parsing first.
	 */
	public String errMsg, course_title, course_des, course_cost, course_cover_url, share_url;
}
