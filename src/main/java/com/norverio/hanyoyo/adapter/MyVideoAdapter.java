/*
 * Binds a list of HomeVideoData to swipe-list rows, each showing a cover image, title, view count
 * and a price badge, plus a button that opens VideoDetailActivity for that row's video. getView
 * reuses row views through ViewHolder, clears the badge, then picks it from the video cost, the
 * bought flag and a VIP deadline read from the "adminInfo" preferences. The list is held by
 * reference, and changeData swaps it and asks the list to redraw.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.norverio.hanyoyo.ui.VideoDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyVideoAdapter extends BaseSwipListAdapter {

    /**
     * This is the caller's list itself, not a copy; getCount and getView read it directly, so
     * changes to it appear once the list redraws.
     */
    private ArrayList<HomeVideoData> mDatas;
    private Context mContext;
    private DisplayImageOptions headOptions;
    private SharedPreferences sp;

    public MyVideoAdapter(Context mContext, ArrayList<HomeVideoData> videoDatas) {
        this.mContext = mContext;
        this.mDatas = videoDatas;
        // Every row shares these options: the same placeholder shows while loading, for an empty
        // URI and on failure, and images are cached in memory and on disk.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The deadline is read from here again on each paid, not-bought row, so a deadline saved
        // later takes effect on the next bind.
        sp = mContext.getSharedPreferences("adminInfo",
                Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public HomeVideoData getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its video when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its
        // looked-up children are stored in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_video_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.course_cover_img = (ImageView) convertView.findViewById(R.id.course_cover_img);
            viewHolder.cover_img_tag = (ImageView) convertView.findViewById(R.id.cover_img_tag);
            viewHolder.course_item_name_txt = (TextView) convertView.findViewById(R.id.course_item_name_txt);
            viewHolder.course_item_price_txt = (TextView) convertView.findViewById(R.id.course_item_price_txt);
            viewHolder.course_item_browser_txt = (TextView) convertView.findViewById(R.id.course_item_browser_txt);
            viewHolder.start_video_btn = (TextView) convertView.findViewById(R.id.start_video_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HomeVideoData data = mDatas.get(position);
        // The row's data rides on the button tag; recycled rows are rebound here, so the click
        // handler reads the video now shown, not the one the view was first built for.
        viewHolder.start_video_btn.setTag(data);
        viewHolder.course_item_name_txt.setText(data.video_title);
        // Appending "" turns a null URL into the text "null" instead of passing null.
        ImageLoader.getInstance().displayImage(data.video_cover_url + "",
                viewHolder.course_cover_img, headOptions);
        // The badge priority is free, then bought, then VIP, then the paid price. An empty cost
        // skips all of them, and the row shows no price or tag from the video it showed before.
        viewHolder.course_item_price_txt.setText("");
        viewHolder.course_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.cover_img_tag.setImageDrawable(null);
        if(!TextUtils.isEmpty(data.video_cost)){
            try{
                // Non-numeric text throws here, and the empty catch below ignores it, so the price
                // text and tag image stay cleared for this row.
                float v = Float.valueOf(data.video_cost);
                // Any text that parses to zero counts as free: "0.000" gives v == 0 and takes this
                // branch, while "0.5" goes on to the paid branches.
                if (v == 0 || data.video_cost.equals("0")
                        || data.video_cost.equals("0.0") || data.video_cost.equals("0.00")) {
                    // 免费视频
                    viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                    viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
                    viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
                    viewHolder.course_item_price_txt.setText(R.string.free);
                    viewHolder.cover_img_tag.setImageResource(R.drawable.icon_free);
                }else{
                    if(data.is_buy) {
                        viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                        viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
                        viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
                        viewHolder.course_item_price_txt.setText(R.string.has_buy);
                        viewHolder.cover_img_tag.setImageResource(R.drawable.icon_has_buy);
                    }else{
                        // With no saved deadline the default "" skips the VIP check, and the row
                        // shows the price.
                        String user_vip_deadline = sp.getString("user_vip_deadline", "");
                        if(!TextUtils.isEmpty(user_vip_deadline) && Common.vipisdeadline(user_vip_deadline)) {
                            // vip自由课程
                            viewHolder.cover_img_tag.setImageResource(R.drawable.icon_vip);
                            viewHolder.course_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                            viewHolder.course_item_price_txt.setPadding(8, 2, 8, 2);
                            viewHolder.course_item_price_txt.setTextColor(Color.WHITE);
                            viewHolder.course_item_price_txt.setText(R.string.vip);
                        }else {
                            // 收费视频
                            viewHolder.cover_img_tag.setImageResource(R.drawable.icon_need_buy);
                            // This clears a drawable background that a recycled row may carry over
                            // from a free, bought or VIP video.
                            viewHolder.course_item_price_txt.setBackgroundColor(0);
                            ColorStateList csl = (ColorStateList) mContext.getResources().getColorStateList(
                                    R.color.base_color);
                            viewHolder.course_item_price_txt.setTextColor(csl);
                            // The cost text is shown as stored rather than as the parsed float, so
                            // "12.50" shows as "￥12.50".
                            viewHolder.course_item_price_txt.setText("￥" + data.video_cost);
                        }
                    }
                }
            }catch (Exception e){
            }
        }
        // Appending "" makes sure a String reaches setText, whatever type the count field has.
        viewHolder.course_item_browser_txt.setText(data.video_browser_count + "");
        // A new listener replaces the one from the row's previous bind; it takes the video from
        // the tag, not from the captured data, so it stays correct after recycling.
        viewHolder.start_video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeVideoData data = (HomeVideoData) v.getTag();
                Intent intent = new Intent();
                intent.setClass(mContext, VideoDetailActivity.class);
                intent.putExtra("video_id", data.video_id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView course_cover_img;
        ImageView cover_img_tag;
        TextView course_item_name_txt;
        TextView course_item_price_txt;
        TextView course_item_browser_txt;
        TextView start_video_btn;
    }

    /**
     * Replaces the list reference, not its contents, then notifies so that visible rows are
     * rebound from the new list.
     */
    public void changeData(ArrayList<HomeVideoData> datas) {
        mDatas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Every row can be swiped to show its menu.
        return true;
    }
}
