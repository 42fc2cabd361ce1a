/*
 * Binds each MyCourseData in a swipe-menu list to a my_course_item row. Gson parses the item's
 * course_detail_data JSON into PublicCourseDetailResponData, whose title, cover, cost, purchase
 * flag and view count fill the row's views. The price label and cover badge take one of four
 * looks: free, bought, VIP or a yuan price. The VIP case is read from the "adminInfo" preferences
 * on every bind. Rows are recycled through a ViewHolder kept in the row's tag, and the start
 * button carries its item as a tag so a click opens CourseDetailActivity for that course.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.MyCourseData;
import com.norverio.hanyoyo.response.PublicCourseDetailResponData;
import com.norverio.hanyoyo.ui.CourseDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCourseAdapter extends BaseSwipListAdapter{

	private Context mContext;
	/**
	 * Held by reference and read directly by getCount and getView; changeData replaces it with the
	 * caller's list.
	 */
	private ArrayList<MyCourseData> mDatas;
	/**
	 * Shared by every cover: the placeholder drawable shows while loading, for an empty URI and on
	 * failure, images are cached in memory and on disk, and RGB_565 stores two bytes per pixel
	 * with no alpha.
	 */
	private DisplayImageOptions headOptions;
	private SharedPreferences sp;
	
	public MyCourseAdapter(Context context, ArrayList<MyCourseData> myCourseDatas ) {

        mContext = context;
        mDatas = myCourseDatas;
        
        headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Read in getView for the stored user_vip_deadline, so a change there shows on the next
		// redraw.
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		
    }

	public int getCount() {
		return mDatas.size();
	}

	@Override
	public MyCourseData getItem(int position) {
		return mDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different item after changeData swaps
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Inflating and view lookups happen only for a new row; a recycled row gets its ViewHolder
		// back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_course_item, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.course_cover_img = (ImageView) convertView.findViewById(R.id.course_cover_img);
			viewHolder.cover_img_tag = (ImageView) convertView.findViewById(R.id.cover_img_tag);
			viewHolder.course_item_name_txt = (TextView) convertView.findViewById(R.id.course_item_name_txt);
			viewHolder.course_item_price_txt = (TextView) convertView.findViewById(R.id.course_item_price_txt);
			viewHolder.start_course_btn = (TextView) convertView.findViewById(R.id.start_course_btn);
			viewHolder.course_item_browser_txt = (TextView) convertView.findViewById(R.id.course_item_browser_txt);
		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		MyCourseData data = mDatas.get(position);
		
		// The click listener reads the item from this tag, so a recycled button opens the course
		// now bound to its row.
		viewHolder.start_course_btn.setTag(data);
		
		// course_detail_data holds the course as a JSON string, and it is parsed again on every
		// bind of the row.
		PublicCourseDetailResponData publicCourseDetailResponData = new Gson().fromJson(data.course_detail_data, PublicCourseDetailResponData.class);
		
		viewHolder.course_item_name_txt.setText(publicCourseDetailResponData.course_title);
		
		// Concatenating with an empty string hands the loader the text "null" instead of null when
		// the URL field is unset.
		ImageLoader.getInstance().displayImage("" + publicCourseDetailResponData.course_cover_url, viewHolder.course_cover_img,headOptions);
		
		// With an empty cost, or one Float.valueOf cannot parse (caught below), the price label
		// and tag stay cleared of what a recycled row showed before.
		viewHolder.course_item_price_txt.setText("");
		viewHolder.course_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.cover_img_tag.setImageDrawable(null);
		if (!TextUtils.isEmpty(publicCourseDetailResponData.course_cost)){
			
			try {
				// Float.valueOf is evaluated first, so a cost that does not parse, such as "abc",
				// throws into the empty catch, while "0.000" parses to 0 and shows as free.
				if(Float.valueOf(publicCourseDetailResponData.course_cost) == 0 || publicCourseDetailResponData.course_cost.equals("0") || publicCourseDetailResponData.course_cost.equals("0.0")|| publicCourseDetailResponData.course_cost.equals("0.00")) {
					viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
					// Padding is set after the background because setBackgroundResource can
					// replace the view's padding with the drawable's own.
					viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
					viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
					viewHolder.course_item_price_txt.setText(R.string.free);
					viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
				} else {
					
					if (publicCourseDetailResponData.is_buy) {
						viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
						viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
						viewHolder.course_item_price_txt.setText(R.string.has_buy);
						
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
					}else {
						// A course that is neither free nor bought shows the VIP label only when a
						// non-empty deadline is stored and Common.vipisdeadline accepts it.
						String user_vip = sp.getString("user_vip_deadline", "");
						
					if (!TextUtils.isEmpty(user_vip) && Common.vipisdeadline(user_vip)) {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
						
							viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
							viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
							viewHolder.course_item_price_txt.setText(R.string.vip);
						}else {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
							
							// Clears the coloured pill that a recycled row may still carry from
							// one of the other pricing cases.
							viewHolder.course_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
							ColorStateList csl = mContext.getResources().getColorStateList(R.color.base_color);
							viewHolder.course_item_price_txt.setTextColor(csl);
							// U+FFE5 is the fullwidth yen/yuan sign, so a cost of "12.5" is shown
							// as "¥12.5" in the base colour.
							viewHolder.course_item_price_txt.setText("\uffe5" + publicCourseDetailResponData.course_cost);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		// Concatenation turns the count into a CharSequence for setText.
		viewHolder.course_item_browser_txt.setText("" + publicCourseDetailResponData.course_browser_count);
		
		// A fresh listener is attached on every bind, and it sends the tagged item's course_id as
		// the "courseid" extra to CourseDetailActivity.
		viewHolder.start_course_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCourseData data = (MyCourseData) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, CourseDetailActivity.class);
				intent.putExtra("courseid", data.course_id);
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}
	
	public void changeData(ArrayList<MyCourseData> datas) {
		mDatas = datas;
		// notifyDataSetChanged makes the list query getCount and getView again against the new
		// list.
		notifyDataSetChanged();
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		// Every row allows the swipe menu.
		return true;
	}

	/**
	 * Caches a row's view lookups so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		ImageView course_cover_img;
		ImageView cover_img_tag;
		TextView course_item_name_txt;
		TextView course_item_price_txt;
		TextView start_course_btn;
		TextView course_item_browser_txt;
	}
	
	
}
