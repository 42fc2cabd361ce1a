/*
 * Fills one page of an emoticon grid from a list of image file names. Each cell decodes its
 * picture from the face/png folder in assets. It also writes that asset path into the cell's
 * second text view, so the chosen path can be read back from the cell itself.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 一页表情。每项是 LinearLayout：第 0 个子 View 显示图片，第 1 个（隐藏的 TextView）存放 assets 路径
 */
public class FaceGVAdapter extends BaseAdapter {
	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_item, parent, false);
			holder = new ViewHolder();
			holder.face_img = (ImageView) convertView.findViewById(R.id.face_img);
			holder.face_text = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a name such as f_static_001.png the path becomes face/png/f_static_001.png, the same
		// form that the pattern in Common.handler matches inside #[...]# markers.
		String png = "face/png/" + list.get(position);
		try {
			InputStream in = mContext.getAssets().open(png);
			holder.face_img.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.face_text.setText(png);
		return convertView;
	}

	static class ViewHolder {
		ImageView face_img;
		TextView face_text;
	}
}
