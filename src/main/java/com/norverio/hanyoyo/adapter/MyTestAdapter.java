/*
 * Binds MyTestData items to my_test_item rows of a swipe-menu list. Cover image, view count,
 * chapter name and title come straight from the item, and the cost picks a cover badge for free,
 * bought, VIP or paid. The VIP case checks the user_vip_deadline stored in the "adminInfo"
 * preferences on each bind. The start button holds its item as a tag, and a click opens
 * TestDetailActivity with the test id and the paper category. Row views are reused through a
 * ViewHolder, and changeData swaps the list and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.MyTestData;
import com.norverio.hanyoyo.ui.TestDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyTestAdapter extends BaseSwipListAdapter{

	private Context mContext;
	/**
	 * Held by reference and read directly by getCount and getView; changeData replaces it.
	 */
	private ArrayList<MyTestData> mDatas;
	/**
	 * Cover settings: one placeholder for loading, empty URI and failure, memory and disk caching,
	 * and two-byte RGB_565 pixels.
	 */
	private DisplayImageOptions headOptions;
	private SharedPreferences sp;
	
	public MyTestAdapter(Context context, ArrayList<MyTestData> myTestDatas) {
		
		mContext = context;
		mDatas = myTestDatas;
		
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Read in getView for the stored VIP deadline, so a change there shows on the next redraw.
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public MyTestData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to a particular test.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Only a new row is inflated and has its views looked up; a recycled row takes its
		// ViewHolder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_test_item, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.test_cover_image = (ImageView) convertView.findViewById(R.id.test_cover_image);
			viewHolder.cover_img_tag = (ImageView) convertView.findViewById(R.id.cover_img_tag);
			
			viewHolder.test_ask_txt = (TextView) convertView.findViewById(R.id.test_ask_txt);
			
			viewHolder.test_chapter_name_txt = (TextView) convertView.findViewById(R.id.test_chapter_name_txt);
			viewHolder.start_test_btn = (TextView) convertView.findViewById(R.id.start_test_btn);
			
			viewHolder.test_item_browser_txt = (TextView) convertView.findViewById(R.id.test_item_browser_txt);
		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MyTestData data = mDatas.get(position);
		
		
		// Appending "" passes the text "null" instead of null when the cover URL is unset.
		ImageLoader.getInstance().displayImage(data.test_cover_url+"", viewHolder.test_cover_image,headOptions);
		
		// Concatenation turns the count into a CharSequence for setText.
		viewHolder.test_item_browser_txt.setText(data.test_browser_count + "");
		
		viewHolder.test_chapter_name_txt.setText(data.test_chapter_name);
		viewHolder.test_ask_txt.setText(data.test_title);
		
		// The listener below reads the item from this tag, so a recycled button acts on the test
		// now bound to its row.
		viewHolder.start_test_btn.setTag(data);
		
		viewHolder.start_test_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyTestData testData = (MyTestData) v.getTag();
				
				// Categories 1, 2 and 3 each start TestDetailActivity with test_id and the same
				// number as test_category; any other category starts nothing.
				if(testData.test_papert_category == 1){
					Intent intent = new Intent();
					
					intent.setClass(mContext, TestDetailActivity.class);
					intent.putExtra("test_id", testData.test_id);
					intent.putExtra("test_category", 1);
					mContext.startActivity(intent);
				}else if(testData.test_papert_category == 2){
					Intent intent = new Intent();
					
					intent.setClass(mContext, TestDetailActivity.class);
					intent.putExtra("test_id", testData.test_id);
					intent.putExtra("test_category", 2);
					mContext.startActivity(intent);
				}else if(testData.test_papert_category == 3){
					Intent intent = new Intent();
					
					intent.setClass(mContext, TestDetailActivity.class);
					intent.putExtra("test_id", testData.test_id);
					intent.putExtra("test_category", 3);
					mContext.startActivity(intent);
				}
			}
		});
		
			
	// Only the cover badge reflects the cost here. Float.valueOf runs first, so an unparseable
	// cost throws into the empty catch, while "0.000" parses to 0 and shows the free badge.
	if (!TextUtils.isEmpty(data.test_cost)){
			
			try {
				if(Float.valueOf(data.test_cost) == 0 || data.test_cost.equals("0") || data.test_cost.equals("0.0")|| data.test_cost.equals("0.00")) {
					viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
				} else {
					
					if (data.is_buy) {
						viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
					}else {
						// A test that is neither free nor bought gets the VIP badge only when a
						// non-empty deadline is stored and Common.vipisdeadline accepts it;
						// otherwise it shows the need-buy badge.
						String user_vip = sp.getString("user_vip_deadline", "");
						
						if (!TextUtils.isEmpty(user_vip) && Common.vipisdeadline(user_vip)) {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
						}else {
							viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		return convertView;
	}
	
	public void changeData(ArrayList<MyTestData> datas) {
		mDatas = datas;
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
		ImageView test_cover_image;
		ImageView cover_img_tag;
		
		TextView test_ask_txt;
		
		TextView test_chapter_name_txt;
		TextView start_test_btn;
		TextView test_item_browser_txt;
	}
	
	
}
