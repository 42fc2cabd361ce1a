/*
 * Binds a list of LiuYanData entries to rows of the liuyan_item layout, each showing a user name,
 * time and content. Rows are reused through a ViewHolder kept as the row's tag. Every bind sets
 * all three text colours from the entry's is_oneself flag. Content containing "face/png" is passed
 * through Common.handler with the context, and the result is shown instead of the raw text.
 * changeData replaces the list and asks the list view to redraw.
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
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.LiuYanData;

import java.util.ArrayList;
import java.util.List;

public class LiuYanAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflator;
	
	/**
	 * The list is kept by reference, must be non-null, and is replaced only by changeData.
	 */
	private List<LiuYanData> liuYanDatas;
	
	public LiuYanAdapter(Context mContext,List<LiuYanData> liuYanDatas) {
		super();
		this.mContext = mContext;
		this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.liuYanDatas = liuYanDatas;
	}

	@Override
	public int getCount() {
		return liuYanDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return liuYanDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs follow slots rather than entries.
		return position;
	}

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // as its tag is reused.
        ViewHolder viewHolder;
        // 判断行convert View状态，优化Listview
        if (convertView == null) {
            convertView = mInflator.inflate(
                    R.layout.liuyan_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.liuyan_name_txt = (TextView)convertView.findViewById(R.id.liuyan_name_txt);
            viewHolder.liuyan_time_txt = (TextView)convertView.findViewById(R.id.liuyan_time_txt);
            viewHolder.liuyan_content_txt = (TextView)  convertView.findViewById(R.id.liuyan_content_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position must be within the current list, or get throws.
        LiuYanData liuYanData=liuYanDatas.get(position);
        // The current user's own comments get #0779e4 on all three text views; others get the
        // layout's colours back.
        if(liuYanData.is_oneself){//评论的是自己
        	viewHolder.liuyan_name_txt.setTextColor(Color.parseColor("#0779e4"));
        	viewHolder.liuyan_time_txt.setTextColor(Color.parseColor("#0779e4"));
        	viewHolder.liuyan_content_txt.setTextColor(Color.parseColor("#0779e4"));
        }else{
        	// Setting the colours on every bind keeps a recycled row that last showed the user's
        	// own entry from keeping the blue text.
        	viewHolder.liuyan_name_txt.setTextColor(Color.parseColor("#333333"));
        	viewHolder.liuyan_time_txt.setTextColor(Color.parseColor("#999999"));
        	viewHolder.liuyan_content_txt.setTextColor(Color.parseColor("#666666"));
        }
        viewHolder.liuyan_name_txt.setText(liuYanData.user_name);
        viewHolder.liuyan_time_txt.setText(liuYanData.time);
        // comment_content must be non-null, because contains is called on it directly.
        if(liuYanData.comment_content.contains("face/png")){
        	// Only content with that marker goes through Common.handler; other content is set as
        	// plain text.
        	viewHolder.liuyan_content_txt.setText(Common.handler(mContext, liuYanData.comment_content));
        }else{
        	 viewHolder.liuyan_content_txt.setText(liuYanData.comment_content);
        }

        return convertView;
    }
    /**
     * 更改数据
     */
    public void changeData(ArrayList<LiuYanData> liuyandatas) {
	   // The adapter now reads the new list, and notifyDataSetChanged makes the list view call
	   // getCount and getView again.
	   this.liuYanDatas=liuyandatas;
	   this.notifyDataSetChanged();// 若要让数据变动后适配器视图刷新,需要调用这个方法
    }
    /**
     * Caches the three text views found once per inflated row; static, so it keeps no reference to
     * the adapter.
     */
    static class ViewHolder {
        TextView liuyan_name_txt;
        TextView liuyan_time_txt;
        TextView liuyan_content_txt;
    }
   
}
