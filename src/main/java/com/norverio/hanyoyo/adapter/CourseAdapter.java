/*
 * Binds a list of CourseData to rows of course_fragment_item for a list view, each row showing a
 * title, a cover image loaded through Universal Image Loader, a view count, and a price label with
 * a tag icon. getView inflates a row only when there is none to recycle and keeps its views in a
 * ViewHolder, then clears and refills them from the course at that position on every bind. The
 * price label is chosen from course_cost, is_buy and the "user_vip_deadline" value stored in the
 * "adminInfo" preferences. changeData swaps in a new list and asks the view to redraw.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.CourseData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflator;
	private List<CourseData> courseDatas;
	private DisplayImageOptions headOptions;// 头像配置
	/**
	 * Private preferences, read again on every bind for "user_vip_deadline", so a change to that
	 * stored value shows on the next redraw without building a new adapter.
	 */
	private SharedPreferences sp;
	
	public CourseAdapter(Context mContext, List<CourseData> courseDatas){
		this.mContext = mContext;
		this.mInflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.courseDatas = courseDatas;
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defalt_person_cover2) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型为 RGB_565
		.build();
		sp = mContext.getSharedPreferences("adminInfo", Context.MODE_PRIVATE); 
	}
	
	@Override
	public int getCount() {
		return courseDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return courseDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so the same id names a different course after changeData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// When there is no row to recycle, the layout is inflated and its views are looked up once
		// and kept in the tag, so later binds of this row skip findViewById.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.course_fragment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.home_recommend_cover_img = (ImageView) convertView
					.findViewById(R.id.home_recommend_cover_img);
			viewHolder.home_recommend_cover_img_tag = (ImageView) convertView
					.findViewById(R.id.home_recommend_cover_img_tag);
			viewHolder.home_recommend_item_name_txt = (TextView) convertView
					.findViewById(R.id.home_recommend_item_name_txt);
			viewHolder.home_recommend_item_price_txt = (TextView) convertView
					.findViewById(R.id.home_recommend_item_price_txt);
			viewHolder.home_recommend_item_browser_txt = (TextView) convertView
					.findViewById(R.id.home_recommend_item_browser_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CourseData courseData = courseDatas.get(position);
		// A recycled row is cleared first, so an empty title or cost shows nothing of the row's
		// previous course.
		viewHolder.home_recommend_item_name_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.home_recommend_cover_img_tag.setImageDrawable(null);
		if (!TextUtils.isEmpty(courseData.course_title)) {
			viewHolder.home_recommend_item_name_txt
					.setText(courseData.course_title);
		}
		// Concatenating with "" hands the loader a String even when the URL field is null, in
		// which case it becomes the text "null".
		ImageLoader.getInstance().displayImage(
				courseData.course_cover_url + "",
				viewHolder.home_recommend_cover_img,
				headOptions);
		if (!TextUtils.isEmpty(courseData.course_cost)) {
			// A cost that does not parse as a float throws here, and the catch skips all price and
			// tag styling, so the row's price and tag stay cleared.
			try {
				// Branches are tried in the order free, bought, VIP, pay. A cost that is zero as a
				// float, such as "0.00" giving 0f, shows as free even when is_buy is true.
				if(Float.valueOf(courseData.course_cost) == 0f
						|| courseData.course_cost.equals("0")
						|| courseData.course_cost.equals("0.0")
						|| courseData.course_cost.equals("0.00"))
				{
					viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
					viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
					viewHolder.home_recommend_item_price_txt.setTextColor(Color.WHITE);
					viewHolder.home_recommend_item_price_txt.setText(R.string.free);
					viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
				}
				else {
				if(courseData.is_buy)//已经购买
				{
					viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
					viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
					viewHolder.home_recommend_item_price_txt.setTextColor(Color.WHITE);
					viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);	
					viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
				}
				else {				
					String userVip = sp.getString("user_vip_deadline","");     
					// The VIP label needs a non-empty stored value for which Common.vipisdeadline
					// returns true; an empty value skips that call and the row falls to the pay
					// case.
					if(!TextUtils.isEmpty(userVip) && Common.vipisdeadline(userVip))
					{
						viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
						viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
						viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.home_recommend_item_price_txt.setTextColor(Color.WHITE);
						viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
					}
					else {		
						viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
						viewHolder.home_recommend_item_price_txt.setBackgroundColor(0x00000000);
						ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.base_color);
						viewHolder.home_recommend_item_price_txt.setTextColor(csl);
						// Example: course_cost "12.5" with is_buy false and no stored deadline
						// shows the fullwidth yen sign followed by 12.5 in base_color, with the
						// need-buy tag and no background.
						viewHolder.home_recommend_item_price_txt.setText("\uffe5" + courseData.course_cost);
					}
			}
			}
				
			} catch (Exception e) {
			}
			
		}
		// Set outside the try, so the view count shows even when the cost is empty or fails to
		// parse.
		viewHolder.home_recommend_item_browser_txt
				.setText(courseData.course_browser_count + "");
		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row is rebound without searching its hierarchy again.
	 */
	static class ViewHolder {
		ImageView home_recommend_cover_img;
		ImageView home_recommend_cover_img_tag;
		TextView home_recommend_item_name_txt;
		TextView home_recommend_item_price_txt;
		TextView home_recommend_item_browser_txt;

	}
	
	/**
	 * Keeps a reference to the passed list rather than a copy, so later edits to it change what
	 * getCount and getView see; notifyDataSetChanged makes the list view rebind its rows.
	 */
	public void changeData(ArrayList<CourseData> courseDatas)
	{
		this.courseDatas = courseDatas;
		notifyDataSetChanged();
	}
}
