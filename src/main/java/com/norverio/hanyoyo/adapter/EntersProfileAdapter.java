/*
 * Binds a list of EntersProfileData to entersprofile_item rows, showing name, number, school, vote
 * count and a picture loaded through Universal Image Loader. getView inflates a row only when
 * there is none to recycle, keeps the looked-up views in a ViewHolder, and refills them on every
 * bind. The first three positions get a ranking badge image, and the user_sex label shows the
 * entry's constellation text styled by its sex value. The man and woman icons are built once in
 * the constructor and shared by all rows, and changeData swaps the list and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.EntersProfileData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EntersProfileAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private List<EntersProfileData> entersProfileDatas;
	private DisplayImageOptions headOptions;// 头像配置
	/**
	 * One instance each is set on every man or woman row, so a change to their bounds or state
	 * would show on all of those rows at once.
	 */
	private Drawable manDrawable;
	private Drawable womanDrawable;
	public EntersProfileAdapter(Context mContext,
			List<EntersProfileData> entersProfileDatas) {
		this.mContext = mContext;
		this.mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entersProfileDatas = entersProfileDatas;
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defalt_person_cover2) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型为 RGB_565
		.build();
		manDrawable = mContext.getResources().getDrawable(R.drawable.man_small);
		womanDrawable = mContext.getResources().getDrawable(R.drawable.woman_small);
		// setCompoundDrawables draws a drawable only within its own bounds, so each icon gets its
		// minimum size as bounds here once; with empty bounds the icons would draw nothing.
		manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
		womanDrawable.setBounds(0, 0, womanDrawable.getMinimumWidth(), womanDrawable.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return entersProfileDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return entersProfileDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so the same id names a different entry after changeData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.entersprofile_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.enters_profile_img = (ImageView) convertView
					.findViewById(R.id.enters_profile_img);
			viewHolder.enters_profile_toupiaocount_img = (ImageView) convertView
					.findViewById(R.id.enters_profile_toupiaocount_img);
			viewHolder.enters_profile_toupiaocount_txt = (TextView) convertView
					.findViewById(R.id.enters_profile_toupiaocount_txt);
			viewHolder.enters_name_txt = (TextView) convertView
					.findViewById(R.id.enters_name_txt);
			viewHolder.user_sex = (TextView) convertView
					.findViewById(R.id.user_sex);
			// Read right after inflation, before any styling is applied, so it keeps the layout's
			// own text colours for the fallback branch below to restore.
			viewHolder.user_sex_colors = viewHolder.user_sex.getTextColors();
			viewHolder.enters_xuehao_txt = (TextView) convertView
					.findViewById(R.id.enters_xuehao_txt);
			viewHolder.enters_scholl_txt = (TextView) convertView
					.findViewById(R.id.enters_scholl_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EntersProfileData info = entersProfileDatas.get(position);
		viewHolder.enters_name_txt.setText(info.name);
		// Number and vote count get suffixes from the hao and piao string resources; a number of
		// 12 shows as 12 followed by the hao text.
		viewHolder.enters_xuehao_txt.setText(info.number+mContext.getString(R.string.hao));
		viewHolder.enters_scholl_txt.setText(info.school_name);
		viewHolder.enters_profile_toupiaocount_txt.setText(info.number_votes + mContext.getString(R.string.piao));
		ImageLoader.getInstance().displayImage(
				info.pic + "",
				viewHolder.enters_profile_img, headOptions);
		// The badge follows list position, not number_votes, so the list must already be in
		// ranking order. Positions 3 and later hide the badge, which also clears one left on a
		// recycled row.
		if (position == 0) {
			viewHolder.enters_profile_toupiaocount_img.setVisibility(View.VISIBLE);
			viewHolder.enters_profile_toupiaocount_img.setImageResource(R.drawable.toupiao_1);
		}else if (position == 1) {
			viewHolder.enters_profile_toupiaocount_img.setVisibility(View.VISIBLE);
			viewHolder.enters_profile_toupiaocount_img.setImageResource(R.drawable.toupiao_2);
		}else if (position == 2) {
			viewHolder.enters_profile_toupiaocount_img.setVisibility(View.VISIBLE);
			viewHolder.enters_profile_toupiaocount_img.setImageResource(R.drawable.toupiao_3);
		}else {
			viewHolder.enters_profile_toupiaocount_img.setVisibility(View.GONE);
		}
		
		// The label's text comes from constellation while its look comes from sex.
		viewHolder.user_sex.setText(info.constellation);
		
		// Checked with contains and in this order, so a value holding both "1" and "0" is styled
		// as man. A missing value, or one with neither, gets the layout's plain look back.
		if (info.sex != null && info.sex.contains("1")) {
			// Example: a sex of "1" gives the xcrount_man_5 background, text colour #8eb6eb and
			// the man icon on the left.
			viewHolder.user_sex.setBackgroundResource(R.drawable.xcrount_man_5);
			viewHolder.user_sex.setTextColor(Color.parseColor("#8eb6eb"));
			viewHolder.user_sex.setCompoundDrawables(manDrawable, null, null, null);
		} else if (info.sex != null && info.sex.contains("0")) {
			viewHolder.user_sex.setBackgroundResource(R.drawable.xcrount_woman_5);
			viewHolder.user_sex.setTextColor(Color.parseColor("#ea8181"));
			viewHolder.user_sex.setCompoundDrawables(womanDrawable, null, null, null);
		} else {
			// Resource 0 removes the background, undoing styling left from the row's previous
			// entry.
			viewHolder.user_sex.setBackgroundResource(0);
			viewHolder.user_sex.setTextColor(viewHolder.user_sex_colors);
			viewHolder.user_sex.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}

	/**
	 * Besides the row's views, holds the sex label's original colours, captured once per inflated
	 * row.
	 */
	static class ViewHolder {
		ImageView enters_profile_img;
		ImageView enters_profile_toupiaocount_img;
		TextView enters_profile_toupiaocount_txt;
		TextView enters_name_txt;
		TextView user_sex;
		ColorStateList user_sex_colors;
		TextView enters_xuehao_txt;
		TextView enters_scholl_txt;
	}

	/**
	 * Keeps a reference to the passed list rather than a copy, and notifyDataSetChanged makes the
	 * list view rebind, so badges move to whatever entries now sit at positions 0 to 2.
	 */
	public void changeData(ArrayList<EntersProfileData> entersProfileDatas) {
		this.entersProfileDatas = entersProfileDatas;
		notifyDataSetChanged();
	}

}
