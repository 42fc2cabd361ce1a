/*
 * Binds a list of TouPiaoData entries to rows showing a rank, an avatar, a user name and a vote
 * count, reusing row views through a tagged ViewHolder. The rank comes only from the row's
 * position: the first three rows show a picture, and the rest show a number, so the order of the
 * supplied list decides the ranks. Avatars load asynchronously through Universal Image Loader with
 * a default person image as placeholder. changeData swaps the whole list and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.TouPiaoData;
import com.norverio.hanyoyo.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TouPiaoListAdapter extends BaseAdapter {
	private List<TouPiaoData> touPiaoDatas;
	private Context mContext;
	private LayoutInflater mInflator;
	private DisplayImageOptions headOptions;

	public TouPiaoListAdapter(Context context, List<TouPiaoData> datas) {
		this.mContext = context;
		mInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.touPiaoDatas = datas;
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_person) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_person)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_person) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 設置圖片的解碼類型
				.build();
	}

	static class ViewHolder {
		public TextView piaoming_txt;
		public RoundedImageView user_header_icon;
		public TextView user_name;
		public TextView user_toupiao_count;
	}

	@Override
	public int getCount() {
		return touPiaoDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return touPiaoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row gets them back
		// from its tag.
		if (view == null) {
			view = mInflator.inflate(R.layout.toupiao_list_item, viewgroup,
					false);
			holder = new ViewHolder();
			holder.piaoming_txt = (TextView) view
					.findViewById(R.id.piaoming_txt);
			holder.user_header_icon = (RoundedImageView) view
					.findViewById(R.id.user_header_icon);
			holder.user_name = (TextView) view.findViewById(R.id.user_name);
			holder.user_toupiao_count = (TextView) view
					.findViewById(R.id.user_toupiao_count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TouPiaoData touPiaoData = touPiaoDatas.get(i);
		// Positions 0 to 2 get a rank image above an empty label; later rows show their 1-based
		// rank, for example "5" at position 4.
		if (i == 0) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.toupiao_list1);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without them the image would have empty bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.piaoming_txt.setCompoundDrawables(null, drawable, null,
					null);
			holder.piaoming_txt.setText("");
		} else if (i == 1) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.toupiao_list2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.piaoming_txt.setCompoundDrawables(null, drawable, null,
					null);
			holder.piaoming_txt.setText("");
		} else if (i == 2) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.toupiao_list3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.piaoming_txt.setCompoundDrawables(null, drawable, null,
					null);
			holder.piaoming_txt.setText("");
		} else {
			// Clearing the drawables matters because a recycled row that last showed a top-three
			// position would otherwise keep its rank image.
			holder.piaoming_txt.setCompoundDrawables(null, null, null,
					null);
			holder.piaoming_txt.setText(""+(i+1));
		}
		ImageLoader.getInstance().displayImage(touPiaoData.headerpic,
				holder.user_header_icon, headOptions);
		holder.user_name.setText(touPiaoData.user_name);
		// zhichi_piao is used as a format string with the vote count as its argument.
		holder.user_toupiao_count.setText(String.format(
				mContext.getString(R.string.zhichi_piao), touPiaoData.number_votes));
		return view;
	}

	/**
	 * Keeps the given list itself as the backing data rather than a copy, then asks the list view
	 * to redraw.
	 */
	public void changeData(ArrayList<TouPiaoData> datas) {
		touPiaoDatas = datas;
		notifyDataSetChanged();
	}
}
