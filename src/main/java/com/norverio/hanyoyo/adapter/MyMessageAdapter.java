/*
 * Shows MyMessageData items as my_message_item rows in a swipe-menu list, each with the message
 * text, its time and a type label. Views are looked up once per inflated row and reused through a
 * ViewHolder in the row's tag. changeData swaps the backing list and redraws.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.MyMessageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseSwipListAdapter{

	private Context mContext;
	/**
	 * Held by reference and read directly by getCount and getView; changeData replaces it.
	 */
	private ArrayList<MyMessageData> mDatas;
	private DisplayImageOptions headOptions;
	
	public MyMessageAdapter(Context context, ArrayList<MyMessageData> messageDatas ) {

        mContext = context;
        mDatas = messageDatas;
        
        headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
    }

	public int getCount() {
		return mDatas.size();
	}

	@Override
	public MyMessageData getItem(int position) {
		return mDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow a message across changeData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Inflating and lookups happen only for a new row; a recycled row gets its ViewHolder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_message_item, parent, false);
			
			viewHolder = new ViewHolder();

			viewHolder.message_item_name_txt = (TextView) convertView.findViewById(R.id.message_item_name_txt);
			viewHolder.message_item_time_txt = (TextView) convertView.findViewById(R.id.message_item_time_txt);
			viewHolder.message_item_type_txt = (TextView) convertView.findViewById(R.id.message_item_type_txt);
		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		MyMessageData data = mDatas.get(position);
		
		viewHolder.message_item_name_txt.setText(data.message);
		
		viewHolder.message_item_time_txt.setText(data.time);
		
		// msg_type 1 shows the message label and 0 the notification label; any other value sets no
		// text in this method.
		if(data.msg_type == 1){
			viewHolder.message_item_type_txt.setText(R.string.message);
		}else if(data.msg_type == 0) {
			viewHolder.message_item_type_txt.setText(R.string.notification);
		}
		
		return convertView;
	}
	
	public void changeData(ArrayList<MyMessageData> datas) {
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
	 * Caches the three text views of one row.
	 */
	static class ViewHolder {
		TextView message_item_name_txt;
		TextView message_item_type_txt;
		TextView message_item_time_txt;
	}
	
	
}
