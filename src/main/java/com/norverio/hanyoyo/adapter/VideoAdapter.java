/*
 * Binds HomeVideoData items to list rows with a cover image, title, price label, corner tag image
 * and browse count, reusing rows through a tagged ViewHolder. Each bind first clears the title,
 * price and tag. It then picks one price state in order: free when the cost parses to zero, bought
 * when is_buy is set, and otherwise a VIP label or the plain price, depending on the VIP deadline
 * saved in the adminInfo preferences. Covers load asynchronously through Universal Image Loader
 * with one placeholder. changeData swaps the list and redraws.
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
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private List<HomeVideoData> videoDatas;
	private Context mContext;
	private LayoutInflater mInflator;
	private DisplayImageOptions headOptions;
	private SharedPreferences sp;

	public VideoAdapter(Context context, List<HomeVideoData> datas) {
		this.mContext = context;
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.videoDatas = datas;
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defalt_person_cover2) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 設置圖片的解碼類型
				.build();
		// The preferences are held and read again on every bind, so a deadline saved later is used
		// the next time rows are drawn.
		sp = context.getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
	}

	static class ViewHolder {
		public ImageView home_recommend_cover_img;
		public ImageView home_recommend_cover_img_tag;
		public TextView home_recommend_item_name_txt;
		public TextView home_recommend_item_price_txt;
		public TextView home_recommend_item_browser_txt;
	}

	@Override
	public int getCount() {
		return videoDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return videoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflator.inflate(R.layout.course_fragment_item, viewgroup,
					false);
			holder = new ViewHolder();
			holder.home_recommend_cover_img = (ImageView) view
					.findViewById(R.id.home_recommend_cover_img);
			holder.home_recommend_cover_img_tag = (ImageView) view
					.findViewById(R.id.home_recommend_cover_img_tag);
			holder.home_recommend_item_name_txt = (TextView) view
					.findViewById(R.id.home_recommend_item_name_txt);
			holder.home_recommend_item_price_txt = (TextView) view
					.findViewById(R.id.home_recommend_item_price_txt);
			holder.home_recommend_item_browser_txt = (TextView) view
					.findViewById(R.id.home_recommend_item_browser_txt);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HomeVideoData videoData = videoDatas.get(i);
		// A recycled row is cleared first, so an empty title or cost shows nothing of the row's
		// previous video.
		holder.home_recommend_item_name_txt.setText("");
		holder.home_recommend_item_price_txt.setText("");
		holder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
		holder.home_recommend_cover_img_tag.setImageDrawable(null);
		// A null or empty title leaves the cleared text in place.
		if (!TextUtils.isEmpty(videoData.video_title)) {
			holder.home_recommend_item_name_txt.setText(videoData.video_title);
		}
		ImageLoader.getInstance().displayImage(""+videoData.video_cover_url,
				holder.home_recommend_cover_img, headOptions);
		// With no cost at all, the price text and tag stay empty, and only the cover and browse
		// count are set.
		if (!TextUtils.isEmpty(videoData.video_cost)) {
			try {
				// A cost that does not parse as a number throws here. It lands in the empty catch,
				// and all price and tag styling is skipped, so that row's price and tag stay cleared.
				float price = Float.valueOf(videoData.video_cost);
				// Float parsing already turns "0", "0.0" and "0.00" into 0, so these and forms
				// like "0.000" all reach the free branch.
				if (price == 0 || videoData.video_cost.equals("0")
						|| videoData.video_cost.equals("0.0")
						|| videoData.video_cost.equals("0.00")) {
					holder.home_recommend_item_price_txt
							.setBackgroundResource(R.drawable.xcrount_login_selected);
					// setPadding takes pixels, so the label gets 8 px on each side and 2 px above
					// and below at any density; -1 is the ARGB value of opaque white.
					holder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
					holder.home_recommend_item_price_txt.setTextColor(-1);
					holder.home_recommend_item_price_txt
							.setText(R.string.free);
					holder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
				} else if (videoData.is_buy) {
					holder.home_recommend_item_price_txt
					.setBackgroundResource(R.drawable.xcrount_green);
			holder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
			holder.home_recommend_item_price_txt.setTextColor(-1);
			holder.home_recommend_item_price_txt
					.setText(R.string.has_buy);
			holder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
				}else {
					// An empty stored deadline shows the plain price, for example "￥12.5" for a
					// cost of "12.5".
					String isVip=sp.getString("user_vip_deadline", "");
					if (TextUtils.isEmpty(isVip)) {
						holder.home_recommend_item_price_txt
						.setBackgroundColor(Color.TRANSPARENT);
				ColorStateList csl2 = mContext.getResources()
						.getColorStateList(R.color.base_color);
				holder.home_recommend_item_price_txt
						.setTextColor(csl2);
			   holder.home_recommend_item_price_txt
						.setText("￥" + videoData.video_cost);
			    holder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
					}else {
						// The VIP label appears only when Common.vipisdeadline returns true for
						// the stored value; false shows the plain price, as for a user with no
						// deadline.
						boolean isOk= Common.vipisdeadline(isVip);
						if (isOk) {
							holder.home_recommend_item_price_txt
							.setBackgroundResource(R.drawable.xcrount_red);
					holder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
					holder.home_recommend_item_price_txt.setTextColor(-1);
					holder.home_recommend_item_price_txt
							.setText(R.string.vip);
					holder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
						}else {
							holder.home_recommend_item_price_txt
							.setBackgroundColor(Color.TRANSPARENT);
					ColorStateList csl2 = mContext.getResources()
							.getColorStateList(R.color.base_color);
					holder.home_recommend_item_price_txt
							.setTextColor(csl2);
				   holder.home_recommend_item_price_txt
							.setText("￥" + videoData.video_cost);
				    holder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
						}
					}
			    
				}
			} catch (Exception e) {
			}

		}
		// Prefixing an empty string turns the count into a string, so it is shown as text.
		holder.home_recommend_item_browser_txt.setText(""
				+ videoData.video_browser_count);
		return view;
	}

	public void changeData(ArrayList<HomeVideoData> datas) {
		// Keeps the given list itself as the backing data rather than a copy, then asks the list
		// view to redraw.
		videoDatas = datas;
		notifyDataSetChanged();
	}
}
