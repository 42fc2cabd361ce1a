/*
 * Binds a list of home recommendation entries to rows of the home_recommend_item layout. Each
 * entry carries a type tag that picks one of three payloads: course, test or video. getView reuses
 * a recycled row through its ViewHolder and clears the title, price and tag. It then fills the
 * title, cover, price badge and view count from the payload that type selects. The badge depends
 * on the payload's cost string and is_buy flag, and on a "user_vip_deadline" string read from
 * SharedPreferences on every bind. The adapter keeps the list it was given by reference and does
 * not copy it.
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
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HomeCourseData;
import com.norverio.hanyoyo.databean.HomeTestData;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeContentItemAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflator;
	
	private List<BeanHomeRecommendData> homeRecommendDatas;
	
	/**
	 * Shared by every row's cover image: the same placeholder shows while loading, for an empty
	 * URI and on failure, and each image is cached in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions headOptions;
	
	/**
	 * Opened once here but read on every getView, so a changed deadline shows on the next bind
	 * without a new adapter.
	 */
	private SharedPreferences sp;
	
	public HomeContentItemAdapter(Context mContext,List<BeanHomeRecommendData> homeRecommendDatas) {
		super();
		this.mContext = mContext;
		this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.homeRecommendDatas = homeRecommendDatas;
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2)
		.showImageForEmptyUri(R.drawable.defalt_person_cover2)
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The "adminInfo" file is private to the app; only the "user_vip_deadline" key is read
		// from it, in getView.
		sp = mContext.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// The list must be non-null, and its size is read on each call, so later changes to it
		// show after the list view refreshes.
		return homeRecommendDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return homeRecommendDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so an ID follows the slot and not the entry when the list
		// changes.
		return position;
	}

	/*封面图 标签 标题 价格 浏览量 */
    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        // A recycled row keeps its ViewHolder as its tag, so findViewById runs only for newly
        // inflated rows.
        ViewHolder viewHolder;
        // 判断行convert View状态，优化Listview
        if (convertView == null) {
            convertView = mInflator.inflate(
                    R.layout.home_recommend_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.home_recommend_cover_img = (ImageView)convertView.findViewById(R.id.home_recommend_cover_img);
            viewHolder.home_recommend_cover_img_tag = (ImageView)convertView.findViewById(R.id.home_recommend_cover_img_tag);
            viewHolder.home_recommend_item_name_txt = (TextView)convertView.findViewById(R.id.home_recommend_item_name_txt);
            viewHolder.home_recommend_item_price_txt = (TextView)convertView.findViewById(R.id.home_recommend_item_price_txt);
            viewHolder.home_recommend_item_browser_txt = (TextView)convertView.findViewById(R.id.home_recommend_item_browser_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position must be within the list; get throws for any index outside 0 to size minus
        // 1.
        BeanHomeRecommendData homeRecommendData = homeRecommendDatas.get(position);
        // A recycled row is cleared first, so an empty title or cost shows nothing of the row's
        // previous item.
        viewHolder.home_recommend_item_name_txt.setText("");
        viewHolder.home_recommend_item_price_txt.setText("");
        viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.home_recommend_cover_img_tag.setImageDrawable(null);
        // Each branch reads only its own payload field; a type equal to none of the three
        // constants gets only the clearing above.
        if(homeRecommendData.type==BeanHomeRecommendData.RECOMMEND_COURSE_DATA){//课程
            HomeCourseData homeCourseData = homeRecommendData.courseData;
            // An empty title leaves the title view cleared.
            if(!TextUtils.isEmpty(homeCourseData.course_title))
             viewHolder.home_recommend_item_name_txt.setText(homeCourseData.course_title);
             
             // Prefixing "" turns the URL field into a String even when it is null, in which case
             // the text "null" is passed to the loader.
             ImageLoader.getInstance().displayImage(""+homeCourseData.course_cover_url, viewHolder.home_recommend_cover_img, headOptions);
             
             // A null or empty cost skips the badge and the tag, so both stay cleared.
             if(!TextUtils.isEmpty(homeCourseData.course_cost)){
               try{  
                  // A cost counts as paid only if it parses to a nonzero float. Values such as
                  // "0", "0.00" or "0.000" take the free branch. A cost that cannot be parsed,
                  // such as "abc", throws NumberFormatException. The empty catch below absorbs it,
                  // and the price stays cleared.
                  if((Float.valueOf(homeCourseData.course_cost)!=0)&&(!homeCourseData.course_cost.equals("0"))&&(!homeCourseData.course_cost.equals("0.0"))
                          &&(!homeCourseData.course_cost.equals("0.00"))){//非免费课程
                          // A nonzero cost picks one of three badges: green has_buy when is_buy is
                          // set, red vip when the VIP check passes, and otherwise the price in
                          // base_color on a transparent background.
                          if(homeCourseData.is_buy){
                        	  viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                        	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                        	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                        	  viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
                        	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
                          }else{
                        	  // A missing key yields "", which fails the isEmpty test below, so
                        	  // the row falls through to the need-buy badge.
                        	  String user_vip=sp.getString("user_vip_deadline", "");
                       	   // The stored deadline is handed to Common.vipisdeadline, and only a
                       	   // true result shows the VIP badge.
                       	   if(!TextUtils.isEmpty(user_vip)&&(Common.vipisdeadline(user_vip))) {
                       		viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
                               viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                               viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                               viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                               viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
                          }else{
                      	    viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
                            viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
                            // The colour is loaded as a state list so the price text can follow
                            // the view's state, unlike the fixed white used by the other badges.
                            ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.base_color);
                            viewHolder.home_recommend_item_price_txt.setTextColor(csl);
                            // A cost of "19.9" is shown as "￥19.9", using the stored string as it
                            // stands rather than the parsed float.
                            viewHolder.home_recommend_item_price_txt.setText("￥"+homeCourseData.course_cost);
                         }
                          }
                  }else{
                	  // The free badge takes any cost that parses to zero or is one of the listed
                	  // zero strings, for example "0.000" or "0".
                	  viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                	  viewHolder.home_recommend_item_price_txt.setText(R.string.free);
                	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
                  }
                } catch(Exception e){

                }
             }
             // Concatenating with "" hands setText a String, so a numeric count is shown as text
             // and never taken as a resource ID.
             viewHolder.home_recommend_item_browser_txt.setText(""+homeCourseData.course_browser_count);
             
        }else if(homeRecommendData.type==BeanHomeRecommendData.RECOMMEND_TEST_DATA){//课程测试
            HomeTestData homeTestData = homeRecommendData.testData;
            if(!TextUtils.isEmpty(homeTestData.test_title))
            	viewHolder.home_recommend_item_name_txt.setText(homeTestData.test_title);
            
            ImageLoader.getInstance().displayImage(""+homeTestData.test_cover_url, viewHolder.home_recommend_cover_img, headOptions);
            
            if(!TextUtils.isEmpty(homeTestData.test_cost)){
                try{  
                   // As for courses, only a cost that parses to a nonzero float counts as paid,
                   // and an unparsable cost leaves the price cleared.
                   if((Float.valueOf(homeTestData.test_cost)!=0)&&(!homeTestData.test_cost.equals("0"))&&(!homeTestData.test_cost.equals("0.0"))
                           &&(!homeTestData.test_cost.equals("0.00"))){//非免费课程
                           if(homeTestData.is_buy){
                        	   viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                         	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                         	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                         	  viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
                         	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
                           }else{
                           	// The deadline is read again for each paid, unbought row, not cached
                           	// between rows.
                           	String user_vip=sp.getString("user_vip_deadline", "");
                          	   if(!TextUtils.isEmpty(user_vip)&&(Common.vipisdeadline(user_vip))) {
                          		viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
                                  viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                                  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                                  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                                  viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
                             }else{
                         	    viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
                               viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
                               ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.base_color);
                               viewHolder.home_recommend_item_price_txt.setTextColor(csl);
                               viewHolder.home_recommend_item_price_txt.setText("￥"+homeTestData.test_cost);
                            }
                          }
                   }else{
                	   viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                 	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                 	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                 	  viewHolder.home_recommend_item_price_txt.setText(R.string.free);
                 	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
                   }
                } catch(Exception e){

                }
            }
            viewHolder.home_recommend_item_browser_txt.setText(""+homeTestData.test_browser_count);
        }else if(homeRecommendData.type==BeanHomeRecommendData.RECOMMEND_VIDEO_DATA){//视频
            HomeVideoData homeVideoData = homeRecommendData.videoData;
            if(!TextUtils.isEmpty(homeVideoData.video_title))
            	viewHolder.home_recommend_item_name_txt.setText(homeVideoData.video_title);
            
            ImageLoader.getInstance().displayImage(""+homeVideoData.video_cover_url, viewHolder.home_recommend_cover_img, headOptions);
            
            if(!TextUtils.isEmpty(homeVideoData.video_cost)){
                try{  
                   // The zero test and the catch below behave exactly as in the course branch.
                   if((Float.valueOf(homeVideoData.video_cost)!=0)&&(!homeVideoData.video_cost.equals("0"))&&(!homeVideoData.video_cost.equals("0.0"))
                           &&(!homeVideoData.video_cost.equals("0.00"))){//非免费课程
                           if(homeVideoData.is_buy){
                        	   viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                         	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                         	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                         	  viewHolder.home_recommend_item_price_txt.setText(R.string.has_buy);
                         	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_has_buy);
                           }else{
                           	String user_vip=sp.getString("user_vip_deadline", "");
                          	   if(!TextUtils.isEmpty(user_vip)&&(Common.vipisdeadline(user_vip))) {
                          		viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_vip);
                                  viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                                  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                                  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                                  viewHolder.home_recommend_item_price_txt.setText(R.string.vip);
                             }else{
                         	    viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_need_buy);
                               viewHolder.home_recommend_item_price_txt.setBackgroundColor(Color.TRANSPARENT);
                               ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.base_color);
                               viewHolder.home_recommend_item_price_txt.setTextColor(csl);
                               viewHolder.home_recommend_item_price_txt.setText("￥"+homeVideoData.video_cost);
                            }
                          }
                   }else{
                	   viewHolder.home_recommend_item_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                 	  viewHolder.home_recommend_item_price_txt.setPadding(8, 2, 8, 2);
                 	  viewHolder.home_recommend_item_price_txt.setTextColor(0xFFFFFFFF);
                 	  viewHolder.home_recommend_item_price_txt.setText(R.string.free);
                 	  viewHolder.home_recommend_cover_img_tag.setImageResource(R.drawable.icon_free);
                   }
                } catch(Exception e){

                }
            }
            // As above, the count is converted to a String before setText.
            viewHolder.home_recommend_item_browser_txt.setText(""+homeVideoData.video_browser_count);
        }
        // The same row view, inflated or recycled, is returned so the list view can pass it back
        // as convertView later.
        return convertView;
    }

    /**
     * Holds the five views found once in the inflated layout; static so it keeps no reference to
     * the adapter.
     */
    static class ViewHolder {
    	ImageView home_recommend_cover_img;
    	ImageView home_recommend_cover_img_tag;
        TextView home_recommend_item_name_txt;
        TextView home_recommend_item_price_txt;
        TextView home_recommend_item_browser_txt;
    }
    
}
