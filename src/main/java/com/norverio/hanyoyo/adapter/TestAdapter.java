/*
 * Binds a plain list of tests to rows of the course_fragment_item layout. Rows are reused through
 * a static holder kept in each view's tag. Each bind clears the reused row, then fills the title,
 * cover, price badge and view count from the TestData at that position. The price badge takes free
 * first, then bought, then VIP, then plain cost, and the VIP case reads the saved deadline from
 * the "adminInfo" preferences on every bind. changeData swaps in a new list and redraws.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.TestData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TestAdapter extends BaseAdapter {
	/**
	 * Obtained once from the system service and used for every new row.
	 */
	private LayoutInflater mInflator;
	private Context mContext;
	private List<TestData> testDatas;
	private DisplayImageOptions headOptions;
	/**
	 * Only the handle is kept; the VIP deadline is read from it during each bind.
	 */
	private SharedPreferences sp;
	public TestAdapter(Context context, List<TestData> list) {
		super();
		mContext = context;
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		testDatas = list;
		// One placeholder covers loading, an empty URI and failure. Covers are cached in memory
		// and on disk, and decoded as RGB_565 at two bytes per pixel.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		sp = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return testDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return testDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated against the parent without attaching; a recycled row gives back
		// its holder from the tag.
		if(convertView == null){ 
			convertView = mInflator.inflate(R.layout.course_fragment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.home_recommend_cover_img = (ImageView) convertView.findViewById(R.id.home_recommend_cover_img);
			viewHolder.home_recommend_cover_img_tag = (ImageView) convertView.findViewById(R.id.home_recommend_cover_img_tag);
			viewHolder.home_recommend_item_name_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_name_txt);
			viewHolder.home_recommend_item_price_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_price_txt);
			viewHolder.home_recommend_item_browser_txt = (TextView) convertView.findViewById(R.id.home_recommend_item_browser_txt);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();  
		}
		TestData mTestData = testDatas.get(position);
		// A recycled row is cleared first, so an empty title or cost shows nothing of the row's
		// previous test.
		viewHolder.home_recommend_item_name_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setText("");
		viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.home_recommend_cover_img_tag.setImageDrawable(null);
		if(!TextUtils.isEmpty(mTestData.test_title)){
			viewHolder.home_recommend_item_name_txt.setText(mTestData.test_title);
		}
		// Prefixing "" passes the text "null" rather than null when the URL is missing.
		ImageLoader.getInstance().displayImage(""+mTestData.test_cover_url, viewHolder.home_recommend_cover_img,headOptions);
		if(!TextUtils.isEmpty(mTestData.test_cost)){
			// Order: free, then bought, then VIP, then the plain price. A cost that does not parse
			// as a float throws and skips all price styling, so this row's price stays cleared.
			try{
				// "0", "0.0" and "0.00" all parse to 0f, as does "-0", and show the free badge. A
				// non-zero cost such as "9.9" that is not bought, with no active VIP, shows
				// "￥9.9".
				if (Float.valueOf(mTestData.test_cost)== 0f
						|| mTestData.test_cost.equals("0")
						|| mTestData.test_cost.equals("0.0")
						|| mTestData.test_cost.equals("0.00")) {
					viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
					viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
					viewHolder.home_recommend_item_price_txt.setTextColor(Color
							.parseColor("#ffffff"));
					viewHolder.home_recommend_item_price_txt.setText(R.string.free);
					viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
				} else {
					// Checked only when the cost is non-zero, so a free test never shows the
					// bought badge.
					if (mTestData.is_buy) {
						viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
						viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
						viewHolder.home_recommend_item_price_txt.setTextColor(Color
								.parseColor("#ffffff"));
						viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
						viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
					} else {
						// An empty or absent deadline skips Common.vipisdeadline and leads to the
						// plain price.
						String vip_deadline = sp.getString("user_vip_deadline", "");
						if(!TextUtils.isEmpty(vip_deadline) && Common.vipisdeadline(vip_deadline)){
							viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
							viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
							viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
							viewHolder.home_recommend_item_price_txt.setTextColor(Color
									.parseColor("#ffffff"));
							viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
						}else {
							// The plain price has no badge background and takes its text colour
							// from the base_color state list.
							viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
							viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
							Resources resource = (Resources) mContext.getResources();
							ColorStateList csl = (ColorStateList) resource.getColorStateList(R.color.base_color);
							viewHolder.home_recommend_item_price_txt.setTextColor(csl);
							viewHolder.home_recommend_item_price_txt.setText("￥" + mTestData.test_cost);
						}
					}
				}
			}catch (Exception e){}
		}
		// Appending "" makes a String, so setText never reads the value as a resource id.
		viewHolder.home_recommend_item_browser_txt.setText(mTestData.test_browser_count + "");
		return convertView;
	}
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView home_recommend_cover_img, home_recommend_cover_img_tag;
		TextView home_recommend_item_name_txt,home_recommend_item_price_txt, home_recommend_item_browser_txt;
	}

	/**
	 * Stores the given list itself, not a copy, and triggers a rebind of the visible rows.
	 */
	public void changeData(ArrayList<TestData> lists) {
		this.testDatas = lists;
		notifyDataSetChanged();
	}
}
