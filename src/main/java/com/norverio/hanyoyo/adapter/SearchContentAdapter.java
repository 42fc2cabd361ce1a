/*
 * Feeds an expandable search result list in which each group is a heading string and each child is
 * a recommendation item that is a course, a test or a video. group_list and child_list run in
 * parallel by index, so child_list must hold one inner list per heading. Child rows keep their
 * views in a cached holder. Each bind clears the reused row, reads the item's nested data
 * according to its type, loads the cover through the shared ImageLoader, and styles the price as
 * free, bought, VIP or plain cost. The VIP case reads the saved deadline from the "adminInfo"
 * preferences at bind time, and changeData swaps both lists and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HomeCourseData;
import com.norverio.hanyoyo.databean.HomeTestData;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchContentAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Headings, one per group; index i here belongs with index i of child_list.
	 */
	private List<String> group_list;
	/**
	 * Holds one inner list per group, indexed by group position; if it is shorter than group_list,
	 * getChildrenCount and getChild throw IndexOutOfBoundsException.
	 */
	private List<List<BeanHomeRecommendData>> child_list;
	/**
	 * Shared by every cover load and built once in the constructor.
	 */
	private DisplayImageOptions headOptions;
	/**
	 * Kept for the life of the adapter; the VIP deadline is read from it on each bind, not cached
	 * here.
	 */
	private SharedPreferences sp;
	public SearchContentAdapter(Context c, List<String> mGroupList, List<List<BeanHomeRecommendData>> mChildList) {
		context = c;
		group_list = mGroupList;
		child_list = mChildList;
		// The same placeholder shows while loading, for an empty URI and on failure, so a cover
		// slot is never blank. Memory and disk caching avoid refetching when rows scroll back, and
		// RGB_565 stores two bytes per pixel with no alpha instead of four.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Only the handle is taken here; MODE_PRIVATE keeps the file to this app.
		sp = c.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group position selects the inner list, so a missing inner list for a heading fails
		// here first.
		return child_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its index within its group alone, so children at the same index in
		// different groups share an id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// A heading row is inflated only when none is offered for reuse; the holder in its tag
		// spares later findViewById calls on recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_list_group_layout, null);
			groupHolder = new GroupHolder();
			groupHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// Set on every call, because a recycled heading still shows the title of the group it last
		// displayed.
		groupHolder.group_title.setText(group_list.get(groupPosition));
		return convertView;
	}

	/**
	 * Caches the heading's TextView on the row through setTag.
	 */
	class GroupHolder {
		public TextView group_title;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated against the parent without attaching, and recycled rows get their
		// views back from the tag instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_list_child_layout, parent, false);
			LayoutInflater.from(context).inflate(
					R.layout.home_list_child_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.home_recommend_cover_img = (ImageView) convertView.findViewById(R.id.home_recommend_cover_img);
			viewHolder.cover_img_tag = (ImageView) convertView.findViewById(R.id.cover_img_tag);
			viewHolder.home_recommend_item_name_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_name_txt);
			viewHolder.home_recommend_item_price_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_price_txt);
			viewHolder.home_recommend_item_browser_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_browser_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Looked up by the same two positions the list passes in, so group_list and child_list
		// must be in step.
		BeanHomeRecommendData beanHomeRecommendData = child_list.get(groupPosition).get(childPosition);
		// A recycled row is cleared first, so an empty title or cost shows nothing of the row's
		// previous item.
		viewHolder.home_recommend_item_name_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.cover_img_tag.setImageDrawable(null);
		// Only the nested object matching the type is read, whether courseData, testData or
		// videoData, and that one must be non-null.
		if(beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_COURSE_DATA){
			HomeCourseData homeCourseData = beanHomeRecommendData.courseData;
			if(!TextUtils.isEmpty(homeCourseData.course_title)){
				viewHolder.home_recommend_item_name_txt.setText(homeCourseData.course_title);
			}
			// Prefixing "" turns a null URL into the text "null" instead of passing null to the
			// loader.
			ImageLoader.getInstance().displayImage(""+homeCourseData.course_cover_url, viewHolder.home_recommend_cover_img, headOptions);
			if(!TextUtils.isEmpty(homeCourseData.course_cost)){
				// Cost rules, in order: a zero cost shows the free badge. Otherwise a bought item
				// shows the bought badge, then the VIP check runs, and only then the plain price.
				// A cost that Float.valueOf cannot parse throws here and skips all price styling,
				// so the row's price stays cleared.
				try{
					// For a cost of "0.00", Float.valueOf gives 0.0f and the free badge shows, and
					// "-0" also compares equal to 0f. A cost of "12.5" that is not bought, with no
					// active VIP, ends as "￥12.5" in the base colour.
					if (Float.valueOf(homeCourseData.course_cost) == 0f
							|| homeCourseData.course_cost.equals("0")
							|| homeCourseData.course_cost.equals("0.0")
							|| homeCourseData.course_cost.equals("0.00")) {
						viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
						viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.home_recommend_item_price_txt.setTextColor(Color
								.parseColor("#ffffff"));
						viewHolder.home_recommend_item_price_txt.setText(R.string.free);
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
					} else {
						// is_buy is consulted only for a non-zero cost, so a free item never shows
						// the bought badge.
						if (homeCourseData.is_buy) {
							viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
							viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.home_recommend_item_price_txt.setTextColor(Color
									.parseColor("#ffffff"));
							viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
						} else {
							// Read on every bind, so a changed deadline shows once rows rebind. An
							// empty or absent value skips Common.vipisdeadline and falls through
							// to the plain price.
							String vip_deadline = sp.getString("user_vip_deadline", "");
							if(!TextUtils.isEmpty(vip_deadline) && Common.vipisdeadline(vip_deadline)){
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
								viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
								viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
								viewHolder.home_recommend_item_price_txt.setTextColor(Color
										.parseColor("#ffffff"));
								viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
							}else {
								// Unlike the three badges, the plain price has a transparent
								// background and takes its text colour from the base_color state
								// list.
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
								viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
								Resources resource = (Resources) context.getResources();
								ColorStateList csl = (ColorStateList) resource.getColorStateList(R.color.base_color);
								viewHolder.home_recommend_item_price_txt.setTextColor(csl);
								viewHolder.home_recommend_item_price_txt.setText("￥" + homeCourseData.course_cost);
							}
						}
					}
				}catch (Exception e){}
			}
			// Appending "" makes a String, so setText gets text; an int passed directly would be
			// read as a resource id.
			viewHolder.home_recommend_item_browser_txt.setText(homeCourseData.course_browser_count + "");
		}else if(beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_TEST_DATA){
			// Test items follow the same clearing, cover, cost and count rules as courses, read
			// from the test fields.
			HomeTestData homeTestData = beanHomeRecommendData.testData;
			if(!TextUtils.isEmpty(homeTestData.test_title)){
				viewHolder.home_recommend_item_name_txt.setText(homeTestData.test_title);
			}
			ImageLoader.getInstance().displayImage(""+homeTestData.test_cover_url, viewHolder.home_recommend_cover_img, headOptions);
			if(!TextUtils.isEmpty(homeTestData.test_cost)){
				try{
					if (Float.valueOf(homeTestData.test_cost)== 0f
							|| homeTestData.test_cost.equals("0")
							|| homeTestData.test_cost.equals("0.0")
							|| homeTestData.test_cost.equals("0.00")) {
						viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
						viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.home_recommend_item_price_txt.setTextColor(Color
								.parseColor("#ffffff"));
						viewHolder.home_recommend_item_price_txt.setText(R.string.free);
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
					} else {
						if (homeTestData.is_buy) {
							viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
							viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.home_recommend_item_price_txt.setTextColor(Color
									.parseColor("#ffffff"));
							viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
						} else {
							String vip_deadline = sp.getString("user_vip_deadline", "");
							if(!TextUtils.isEmpty(vip_deadline) && Common.vipisdeadline(vip_deadline)){
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
								viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
								viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
								viewHolder.home_recommend_item_price_txt.setTextColor(Color
										.parseColor("#ffffff"));
								viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
							}else {
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
								viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
								Resources resource = (Resources) context.getResources();
								ColorStateList csl = (ColorStateList) resource.getColorStateList(R.color.base_color);
								viewHolder.home_recommend_item_price_txt.setTextColor(csl);
								viewHolder.home_recommend_item_price_txt.setText("￥" + homeTestData.test_cost);
							}
						}
					}
				}catch (Exception e){}
			}
			viewHolder.home_recommend_item_browser_txt.setText(homeTestData.test_browser_count + "");
		}else if(beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_VIDEO_DATA){
			HomeVideoData homeVideoData = beanHomeRecommendData.videoData;
			if(!TextUtils.isEmpty(homeVideoData.video_title)){
				viewHolder.home_recommend_item_name_txt.setText(homeVideoData.video_title);
			}
			ImageLoader.getInstance().displayImage(""+homeVideoData.video_cover_url, viewHolder.home_recommend_cover_img, headOptions);
			if(!TextUtils.isEmpty(homeVideoData.video_cost)){
				try{
					if (Float.valueOf(homeVideoData.video_cost) == 0f
							|| homeVideoData.video_cost.equals("0")
							|| homeVideoData.video_cost.equals("0.0")
							|| homeVideoData.video_cost.equals("0.00")) {
						viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
						viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.home_recommend_item_price_txt.setTextColor(Color
								.parseColor("#ffffff"));
						viewHolder.home_recommend_item_price_txt.setText(R.string.free);
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
					} else {
						if (homeVideoData.is_buy) {
							viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
							viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.home_recommend_item_price_txt.setTextColor(Color
									.parseColor("#ffffff"));
							viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
						} else {
							String vip_deadline = sp.getString("user_vip_deadline", "");
							if(!TextUtils.isEmpty(vip_deadline) && Common.vipisdeadline(vip_deadline)){
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
								viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
								viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
								viewHolder.home_recommend_item_price_txt.setTextColor(Color
										.parseColor("#ffffff"));
								viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
							}else {
								viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
								viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
								Resources resource = (Resources) context.getResources();
								ColorStateList csl = (ColorStateList) resource.getColorStateList(R.color.base_color);
								viewHolder.home_recommend_item_price_txt.setTextColor(csl);
								viewHolder.home_recommend_item_price_txt.setText("￥" + homeVideoData.video_cost);
							}
						}
					}
				}catch (Exception e){}
			}
			viewHolder.home_recommend_item_browser_txt.setText(homeVideoData.video_browser_count + "");
		}
		return convertView;
	}

	/**
	 * Returning true lets every child row take clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Stores the given lists themselves, not copies. notifyDataSetChanged makes the list query the
	 * counts again and rebind the visible rows, so both lists must still match by index.
	 */
	public void changeData(List<String> mGroupList, List<List<BeanHomeRecommendData>> mChildList){
		group_list = mGroupList;
		child_list = mChildList;
		notifyDataSetChanged();
	}
	/**
	 * Views of one child row, found once at inflation and kept in the row's tag.
	 */
	class ViewHolder {
		ImageView home_recommend_cover_img, cover_img_tag;
		TextView home_recommend_item_name_txt, home_recommend_item_price_txt, home_recommend_item_browser_txt;
	}
}
