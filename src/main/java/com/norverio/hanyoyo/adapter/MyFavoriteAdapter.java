/*
 * Fills my_favorite_item rows of a swipe-menu list from FavoriteData items, taking title, cover
 * URL, view count, cost and purchase flag straight from each item. Row views are cached in a
 * ViewHolder kept in the row's tag. The cost picks the cover badge and the price label's style:
 * free, bought, VIP or a yuan price. The VIP check reads the user_vip_deadline stored in the
 * "adminInfo" preferences. changeData replaces the list and triggers a redraw.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.FavoriteData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyFavoriteAdapter extends BaseSwipListAdapter{

	private Context mContext;
	/**
	 * Held by reference; getCount and getView read it directly, and changeData swaps it for the
	 * caller's list.
	 */
	private ArrayList<FavoriteData> datas;
	/**
	 * Same cover settings for every row: one placeholder for loading, empty URI and failure,
	 * memory and disk caching, and two-byte RGB_565 pixels.
	 */
	private DisplayImageOptions headOptions;
	private SharedPreferences sp;
	
	public MyFavoriteAdapter(Context context, ArrayList<FavoriteData> favoriteDatas) {
		
		mContext = context;
		datas = favoriteDatas;
		
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Consulted in getView for the stored VIP deadline, so a change there shows on the next
		// redraw.
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public FavoriteData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to a particular favorite.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Only a new row is inflated and has its views looked up; a recycled row takes its
		// ViewHolder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_favorite_item, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.course_cover_img = (ImageView) convertView.findViewById(R.id.course_cover_img);
			viewHolder.cover_img_tag = (ImageView) convertView.findViewById(R.id.cover_img_tag);
			
			viewHolder.course_item_name_txt = (TextView) convertView.findViewById(R.id.course_item_name_txt);
			viewHolder.course_item_price_txt = (TextView) convertView.findViewById(R.id.course_item_price_txt);
			viewHolder.course_item_browser_txt = (TextView) convertView.findViewById(R.id.course_item_browser_txt);
		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The price label is set to GONE before any styling, and nothing in getView makes it
		// visible again, so only the cover badge shows the pricing state.
		viewHolder.course_item_price_txt.setVisibility(View.GONE);
		
		FavoriteData data = datas.get(position);
		viewHolder.course_item_name_txt.setText(data.content_title);
		
		// The empty-string prefix passes the text "null" instead of null when the cover URL is
		// unset.
		ImageLoader.getInstance().displayImage("" + data.content_cover_url, viewHolder.course_cover_img,headOptions);
		
		// Concatenation turns the count into a CharSequence for setText.
		viewHolder.course_item_browser_txt.setText("" + data.content_browser_count);
		
		if (!TextUtils.isEmpty(data.content_cost)){
			
			try {
				// Float.valueOf runs first, so an unparseable cost throws into the empty catch and
				// leaves the badge as it was, while "0.000" parses to 0 and counts as free.
				if(Float.valueOf(data.content_cost) == 0 || data.content_cost.equals("0") || data.content_cost.equals("0.0")|| data.content_cost.equals("0.00")) {
					viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
					// Padding follows the background because setBackgroundResource can replace
					// padding with the drawable's own.
					viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
					viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
					viewHolder.course_item_price_txt.setText(R.string.free);
					viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
				} else {
					
					if (data.is_buy) {
						viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
						viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
						viewHolder.course_item_price_txt.setText(R.string.has_buy);
						
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
					}else {
						// Read fresh on each bind; the VIP look needs a non-empty value that
						// Common.vipisdeadline accepts.
						String user_vip = sp.getString("user_vip_deadline", "");
						
						if (!TextUtils.isEmpty(user_vip) && Common.vipisdeadline(user_vip)) {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
						
							viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
							viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
							viewHolder.course_item_price_txt.setText(R.string.vip);
						}else {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
							
							viewHolder.course_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
							ColorStateList csl = mContext.getResources().getColorStateList(R.color.base_color);
							viewHolder.course_item_price_txt.setTextColor(csl);
							// The fullwidth yen/yuan sign U+FFE5 prefixes the raw cost, so "9.9"
							// becomes "¥9.9".
							viewHolder.course_item_price_txt.setText("\uffe5" + data.content_cost);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		return convertView;
	}

	public void changeData(ArrayList<FavoriteData> favoriteDatas) {
		datas = favoriteDatas;
		// notifyDataSetChanged makes the list call getCount and getView again on the new list.
		notifyDataSetChanged();
	}
	
	@Override
	public boolean getSwipEnableByPosition(int position) {
		// Every row allows the swipe menu.
		return true;
	}

	/**
	 * Holds one row's looked-up views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView course_cover_img;
		ImageView cover_img_tag;
		
		TextView course_item_name_txt;
		TextView course_item_price_txt;
		TextView course_item_browser_txt;
	}
}
