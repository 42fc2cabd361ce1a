/*
 * Grid of top-up packages with single selection. Each cell shows the package description and its
 * price, and the cell whose package_id equals the selected package's is highlighted. The selection
 * lives in one field set from outside through setSelectedData, and changeData swaps the whole
 * list; both redraw through notifyDataSetChanged.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.PackageData;

import java.util.ArrayList;

/**
 * 充值套餐格子，单选：选中的套餐高亮（按 package_id 比较）
 */
public class CurrentPackageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PackageData> mDatas;
	private PackageData mSelectData;

	public CurrentPackageAdapter(Context mContext, ArrayList<PackageData> datas) {
		this.context = mContext;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// No null check, so the list passed in must not be null.
		return mDatas.size();
	}

	@Override
	public PackageData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.package_item, parent, false);
			holder = new ViewHolder();
			holder.package_des_txt = (TextView) convertView.findViewById(R.id.package_des_txt);
			holder.package_account_txt = (TextView) convertView.findViewById(R.id.package_account_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageData data = mDatas.get(position);
		holder.package_des_txt.setText(data.package_des);
		holder.package_account_txt.setText("\uffe5" + data.package_account);
		// Matching by package_id rather than object identity keeps the highlight when changeData
		// supplies new objects for the same packages; every other cell is reset to white because
		// rows are recycled.
		if (mSelectData != null && mSelectData.package_id == data.package_id) {
			convertView.setBackgroundColor(Color.parseColor("#ffd6e9ff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView package_des_txt;
		TextView package_account_txt;
	}

	public void setSelectedData(PackageData data, boolean refresh) {
		mSelectData = data;
		// Passing false only stores the selection; the highlight appears at the next redraw.
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void changeData(ArrayList<PackageData> datas) {
		this.mDatas = datas;
		notifyDataSetChanged();
	}
}
