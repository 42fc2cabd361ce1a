/*
 * Shows the detail screen for one activity, chosen by the APIData passed in the intent. On each
 * resume, if that data says an activity exists, the screen posts a JSON request to the server and
 * parses the reply. The reply then fills the cover image, notes, synopsis, image list and bottom
 * button. The parsed reply is kept in activityDetailDataResponData, which the click handler and
 * the share routine both read. Until a successful reply arrives it stays null, so the bottom
 * button does nothing and sharing only shows a toast.
 */
package com.norverio.hanyoyo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.APIData;
import com.norverio.hanyoyo.response.PublicActivityDetailDataResponData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ActivityDetailActivity extends BaseActivity{
	private ImageView back_img;
	private ImageView detail_more_img;
	private ImageView activity_cover_img;
	private TextView activity_xuzhi_content_txt;
	private TextView activity_jieshao_content;
	private LinearLayout activity_image_layout;
	private Button bottom_btn;
	private LinearLayout more_layout;
	private TextView share_txt;
	/**
	 * Holds the last reply whose result flag was true; it is null until getActivityDetail
	 * succeeds.
	 */
	private PublicActivityDetailDataResponData activityDetailDataResponData;
	private DisplayImageOptions headOptions;		//头像显示选项
	private APIData huodong_dataApiData;
	private TextView no_huodong_txt;
	/**
	 * Copied from the intent extra in onCreate, then sent with every detail request and passed on
	 * to the next screens.
	 */
	private int activity_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		// The caller must put a serializable APIData under "huodong_data". Its is_have_act flag
		// decides both the empty-state view in initView and whether onResume fetches anything.
		huodong_dataApiData = (APIData) getIntent().getExtras().getSerializable("huodong_data");
		activity_id = huodong_dataApiData.activity_id;
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalt_person_cover2) 			//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.defalt_person_cover2) 		//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defalt_person_cover2)
		.cacheInMemory(true) 												//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) 													//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) 											//是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) 								//设置图片的解码类型
		.build();
		// initView must run after huodong_dataApiData is assigned, because it reads is_have_act.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the detail, and so the button label, each
		// time the screen returns to the foreground.
		if(huodong_dataApiData.is_have_act){
			getActivityDetail();
		}
	}
	
	
	private void getActivityDetail(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetActivityDetails");	
		// The user id comes from the adminInfo preferences; when it is missing, an empty string is
		// sent.
		SharedPreferences sharedPreferences = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("user_id", "");
		map.put("user_id",userId);
		map.put("activity_id",activity_id);

		Gson gson = new Gson();
		// The body is the map as one JSON object, e.g. activity_id 12 gives
		// {"op":"GetActivityDetails","user_id":"…","activity_id":12}, with key order following the
		// HashMap.
		String json = gson.toJson(map);
		Log.e("water", "map = " + json);
		FinalHttp finalHttp = new FinalHttp();
		try {
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index",new StringEntity(json, "UTF-8"), null,new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					Log.e("water", "result = " + result);
					Gson gson = new Gson();
					PublicActivityDetailDataResponData publicDataResponData = gson.fromJson(result, PublicActivityDetailDataResponData.class);
					// Only a reply whose result flag is true is stored and drawn; any other reply
					// leaves the screen and the stored reply as they were.
					if(publicDataResponData.result){
						activityDetailDataResponData = publicDataResponData;
						initData(publicDataResponData);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e1) {
			// StringEntity throws this only for an unknown charset name; here it is printed and no
			// request is sent.
			e1.printStackTrace();
		} 
	}
	
	protected void initData(PublicActivityDetailDataResponData publicDataResponData) {
	   // activity_status picks the button label. Status 1 is further split on reg_status 0 to 3,
	   // while 2 and 3 have fixed labels; any other value leaves the label unchanged.
	   if(publicDataResponData.activity_status == 1){	//当前活动状态， 1报名中，2去投票，3 显示投票结果
		   
			if(publicDataResponData.reg_status == 0){	//0未报名，1正在审核，2审核通过，3审核未通过
		    	// The registration label is a format string filled with sign_integral.
		    	bottom_btn.setText(String.format(getString(R.string.woyao_baoming), publicDataResponData.sign_integral));
		    }else if(publicDataResponData.reg_status == 1){
		    	bottom_btn.setText(R.string.baoming_shenheing);
		    }else if(publicDataResponData.reg_status == 2){
		    	bottom_btn.setText(R.string.baoming_shenhe_tongguo);
		    }else if(publicDataResponData.reg_status == 3){
		    	bottom_btn.setText(R.string.baoming_shenhe_no_tongguo);
		    }
		}else if(publicDataResponData.activity_status == 2){
			bottom_btn.setText(R.string.qutaopiao);
		}else if(publicDataResponData.activity_status == 3){
			bottom_btn.setText(R.string.jieshu_chakan);
		}
		Gson gsonXuZhi = new Gson();
        Type typeXuZhi = new TypeToken<ArrayList<String>>(){}.getType();
        // information is a JSON array encoded inside a string field, so it is parsed a second
        // time. For example, ["a","b","c"] becomes "a\nb\nc", with no trailing newline.
        ArrayList<String> xuzhiArrayList = gsonXuZhi.fromJson(publicDataResponData.information, typeXuZhi);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < xuzhiArrayList.size(); i++) {
			if(i == xuzhiArrayList.size() - 1){
				stringBuilder.append(xuzhiArrayList.get(i));
			}else{
				stringBuilder.append(xuzhiArrayList.get(i)).append("\n");
			}
		}
        
        //加载图片
        ImageLoader.getInstance().displayImage(publicDataResponData.toppic, activity_cover_img, headOptions);
       
        activity_xuzhi_content_txt.setText(stringBuilder.toString());
        activity_jieshao_content.setText(publicDataResponData.synopsis);
        
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        // images is likewise a JSON array string, holding one image URL per entry.
        ArrayList<String> imageArrayList = gson.fromJson(publicDataResponData.images, type);
        // Clearing first matters because onResume can call this repeatedly; without it, each
        // resume would append another copy of the images.
        activity_image_layout.removeAllViews();
        int height = getResources().getDimensionPixelOffset(R.dimen.huodong_detail_image_height);
        // Each image is full width, uses the fixed height from resources and 5 px top and bottom
        // margins, and is stretched with FIT_XY.
        for (int i = 0; i < imageArrayList.size(); i++) {
        	ImageView imageView = new ImageView(ActivityDetailActivity.this);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	layoutParams.height = height;
        	layoutParams.setMargins(0, 5, 0, 5);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	imageView.setLayoutParams(layoutParams);
        	ImageLoader.getInstance().displayImage(imageArrayList.get(i), imageView, headOptions);
        	activity_image_layout.addView(imageView);
		}
	}

	private void initView() {
		// Binds the views and attaches one shared click listener. When is_have_act is false, it
		// shows the empty text and hides the more menu.
		back_img = (ImageView) findViewById(R.id.back_img);
		detail_more_img = (ImageView) findViewById(R.id.detail_more_img);
		activity_cover_img = (ImageView) findViewById(R.id.activity_cover_img);
		activity_xuzhi_content_txt = (TextView) findViewById(R.id.activity_xuzhi_content_txt);
		activity_jieshao_content = (TextView) findViewById(R.id.activity_jieshao_content);
		activity_image_layout = (LinearLayout) findViewById(R.id.activity_image_layout);
		bottom_btn = (Button) findViewById(R.id.bottom_btn);
		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		share_txt = (TextView) findViewById(R.id.share_txt);
		
		back_img.setOnClickListener(onClickListener);
		detail_more_img.setOnClickListener(onClickListener);
		bottom_btn.setOnClickListener(onClickListener);
		share_txt.setOnClickListener(onClickListener);
		
		no_huodong_txt = (TextView) findViewById(R.id.no_huodong_txt);
		if(!huodong_dataApiData.is_have_act){
			no_huodong_txt.setVisibility(View.VISIBLE);
			more_layout.setVisibility(View.GONE);
		}else{
			no_huodong_txt.setVisibility(View.GONE);
		}
	}

	/**
	 * A single listener serves back, more, bottom button and share, dispatching on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.detail_more_img:
				// The more icon toggles the menu that holds the share entry.
				if(more_layout.getVisibility() == View.VISIBLE){
					more_layout.setVisibility(View.GONE);
				}else{
					more_layout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.bottom_btn:
				// Taps before a detail has loaded are ignored. Status 1 opens
				// ActivityPersonProfileAcitivity with reg_status, and every other status opens
				// ActivityEntersActivity.
				if(activityDetailDataResponData != null){
					if(activityDetailDataResponData.activity_status == 1){
						Intent intent = new Intent();
						intent.setClass(ActivityDetailActivity.this, ActivityPersonProfileAcitivity.class);
						intent.putExtra("activity_id", activity_id);
						intent.putExtra("reg_status", activityDetailDataResponData.reg_status);
						intent.putExtra("activity_status", activityDetailDataResponData.activity_status);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(ActivityDetailActivity.this, ActivityEntersActivity.class);
						intent.putExtra("activity_id", activity_id);
						intent.putExtra("activity_status", activityDetailDataResponData.activity_status);
						startActivity(intent);
					}
				}
				break;
			case R.id.share_txt:
				showShare();
				// The menu is hidden even when showShare returned early with its toast.
				more_layout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	private void showShare() {
		// A detail not yet loaded, or an empty share_url, shows a toast and opens no share panel.
		if(activityDetailDataResponData == null || TextUtils.isEmpty(activityDetailDataResponData.share_url)){
			Common.showToast(ActivityDetailActivity.this, R.string.share_null, Gravity.CENTER);
			return ;
		}
		String contentString = "";
		// A synopsis longer than 30 characters is shortened with substring(0, 29) plus "...". So a
		// 40-character synopsis becomes its first 29 characters followed by the dots.
		if(activityDetailDataResponData.synopsis.length() > 30){
			contentString = activityDetailDataResponData.synopsis.substring(0, 29) + "...";
		}else{
			contentString = activityDetailDataResponData.synopsis;
		}
		// ShareSDK is initialised here, just before the share panel is built on each tap.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// The panel uses the classic theme and skips single sign-on when authorizing.
		oks.disableSSOWhenAuthorize(); 
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(contentString);
		// titleUrl是标题的网络链接，仅在人人网、QQ和QQ空间使用
		oks.setTitleUrl(activityDetailDataResponData.share_url);
		// Without a cover image, the share uses the server's fixed image.
		if(TextUtils.isEmpty(activityDetailDataResponData.toppic)){
			oks.setImageUrl("https://api.example/Public/pic/common/ic_launcher.png");
		}else{
			oks.setImageUrl(activityDetailDataResponData.toppic);
		}
		// url仅在微信（包括好友和朋友圈）中使用
		if(!TextUtils.isEmpty(activityDetailDataResponData.share_url)){
			oks.setUrl(activityDetailDataResponData.share_url);
		}
		//启动分享GUI
		oks.show(this);
		}
		
}
