/*
 * Builds the account page: it fills the header and score from the "adminInfo" preferences, then
 * refreshes the score and the VIP rows through two asynchronous JSON POST requests, and sends each
 * row tap to its own activity. onCreate must run before onCreateView, because initView and both
 * requests read the preferences field sp, and the avatar options built there are reused by
 * initView and onResume. The score request writes its reply back into the same preferences, so the
 * next initView shows that value before the network answers. The unread-message badge is set from
 * MainActivity's database when the view is created and can be refreshed later through
 * updatemessageview.
 */
package com.norverio.hanyoyo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicResponVipOpenData;
import com.norverio.hanyoyo.response.PublicUserScoreResponData;
import com.norverio.hanyoyo.ui.FeedBackActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.MyCourseActivity;
import com.norverio.hanyoyo.ui.MyFavoriteActivity;
import com.norverio.hanyoyo.ui.MyMessageActivity;
import com.norverio.hanyoyo.ui.MyTestActivity;
import com.norverio.hanyoyo.ui.MyVideoActivity;
import com.norverio.hanyoyo.ui.PersonProfileActivity;
import com.norverio.hanyoyo.ui.RechargeActivity;
import com.norverio.hanyoyo.ui.ScoreActivity;
import com.norverio.hanyoyo.ui.SettingsActivity;
import com.norverio.hanyoyo.ui.UpdatePasswordActivity;
import com.norverio.hanyoyo.ui.VipActivity;
import com.norverio.hanyoyo.ui.VipCodeActivity;
import com.norverio.hanyoyo.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ProfileFragment extends BaseFragment{

	/**
	 * Round avatar view; it stays null until initView runs, which is why onResume checks it before
	 * loading the image.
	 */
	private RoundedImageView head_icon_img;

	private TextView hanyoyo_account;
	private TextView hanyoyo_id;
	/**
	 * Unread badge: VISIBLE with the count for 1 to 9, the text "n" for more than 9, and INVISIBLE
	 * (still taking its space) for zero or less.
	 */
	private TextView new_message; 
	private TextView profile_score_txt;

	private LinearLayout personprofile_layout;

	private RelativeLayout profile_score_layout;
	private RelativeLayout profile_message_layout;
	private RelativeLayout profile_openvip_layout;
	private RelativeLayout profile_vipcode_layout;
	private RelativeLayout profile_vip_layout;
	private RelativeLayout profile_my_course_layout;
	private RelativeLayout profile_my_test_layout;
	private RelativeLayout profile_my_video_layout;
	private RelativeLayout profile_my_order_layout;
	private RelativeLayout profile_my_favorite_layout;
	private RelativeLayout profile_feedback_layout;
	private RelativeLayout profile_update_password_layout;
	private RelativeLayout profile_settings_layout;

	/**
	 * Private "adminInfo" preferences opened in onCreate; they supply account, nickname, number,
	 * avatar URL, cached score and VIP deadline, and they receive the fresh score.
	 */
	private SharedPreferences sp;

	/**
	 * Avatar display options: the default head drawable shows while loading, for an empty URI and
	 * on failure; images are cached in memory and on disk, and RGB_565 uses two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions headOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened here so that sp is ready before onCreateView calls initView and the requests,
		// which all read it.
		sp = getActivity().getSharedPreferences("adminInfo",Activity.MODE_PRIVATE);	

		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_icon_default)
				.showImageForEmptyUri(R.drawable.head_icon_default)
				.showImageOnFail(R.drawable.head_icon_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragmentprofile,container , false);

		initView(view);

		// Both requests return at once and answer later; their callbacks write into views that
		// initView has just found, so they must run after it.
		getUserScore();
		getUserVIPOnOff();

		// Assumes the host is MainActivity and reads the unread count from its dbManager; for
		// example, 12 unread shows "n" and 3 shows "3".
		MainActivity act = (MainActivity)getActivity();
		int noreadmessage = act.dbManager.queryNoReadMessage();
		if(noreadmessage > 0){
			new_message.setVisibility(View.VISIBLE);
			if(noreadmessage > 9){
				new_message.setText("n");
			}else{
				new_message.setText(""+noreadmessage);
			}
		}else{
			new_message.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so an avatar URL saved while this page was hidden is shown when
		// it comes back.
		String user_head_url = sp.getString("user_head_url", "");
		if(!TextUtils.isEmpty(user_head_url) && head_icon_img!=null){
			ImageLoader.getInstance().displayImage(user_head_url, head_icon_img,headOptions);
		}
	}
	
	/**
	 * Same badge rule as in onCreateView, for callers outside the fragment; it does nothing until
	 * the view exists and new_message is set.
	 */
	public void updatemessageview(int noreadmessage){
		if(new_message!=null){
			if(noreadmessage>0){
				new_message.setVisibility(View.VISIBLE);
				if(noreadmessage > 9){
					new_message.setText("n");
				}else{
					new_message.setText(""+noreadmessage);
				}
			}else{
				new_message.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Posts {"op":"getuserscore","user_id":…} as a UTF-8 JSON body, with an empty user_id if none
	 * is stored; a true result while attached shows and caches user_score, and any other outcome
	 * shows "0".
	 */
	private void getUserScore(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuserscore");
		map.put("user_id", sp.getString("user_id", ""));
		try {
			new FinalHttp().post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map),"UTF-8"),
					null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							PublicUserScoreResponData resp = new Gson()
									.fromJson(result,
											PublicUserScoreResponData.class);
							// The reply may arrive after the fragment has left its activity, so
							// the score is only shown and saved while it is still attached.
							if (resp.result && getActivity()!=null) {
								profile_score_txt.setText(resp.user_score);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("user_score", resp.user_score);
								// commit writes synchronously; the stored value is what initView
								// shows first the next time the view is built.
								editor.commit();
							}else{
								profile_score_txt.setText("0");
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							profile_score_txt.setText("0");
						}

					});

		} catch (UnsupportedEncodingException e1) {
			// The StringEntity constructor declares this exception for the charset name; the score
			// then falls back to "0".
			e1.printStackTrace();
			profile_score_txt.setText("0");
		}
	}

	/**
	 * Posts {"op":"IosVipEntrance"} without a user id and decides which of the open-VIP, VIP and
	 * VIP-code rows show; on failure or exception the rows keep the visibility set in the layout.
	 */
	private void getUserVIPOnOff(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "IosVipEntrance");
		try {
			new FinalHttp().post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map),"UTF-8"),
					null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String str = t.toString();
							Log.e("water", "result = "+str);
							PublicResponVipOpenData resp = new Gson()
									.fromJson(str,PublicResponVipOpenData.class);
							if ( resp.result  && getActivity()!=null) {
								// The entrance is switched on, so the choice depends on the VIP
								// deadline stored in preferences.
								if(resp.is_open){
									//vip在线
									String vip_deadline = sp.getString("user_vip_deadline", "");
									// With no stored deadline, only the open-VIP row is shown.
									if(!TextUtils.isEmpty(vip_deadline)){
										// When Common.vipisdeadline returns true, only the VIP row
										// shows; when it returns false, only the open-VIP row
										// shows. The code row is hidden in both cases.
										boolean vipisdead = Common.vipisdeadline(vip_deadline);
										if(vipisdead){
											profile_openvip_layout.setVisibility(View.GONE);
											profile_vipcode_layout.setVisibility(View.GONE);
											profile_vip_layout.setVisibility(View.VISIBLE);
										}else{
											profile_openvip_layout.setVisibility(View.VISIBLE);
											profile_vip_layout.setVisibility(View.GONE);
											profile_vipcode_layout.setVisibility(View.GONE);
										}
									}else{
										profile_openvip_layout.setVisibility(View.VISIBLE);
										profile_vip_layout.setVisibility(View.GONE);
										profile_vipcode_layout.setVisibility(View.GONE);
									}
								}else{
									// Entrance switched off: the open-VIP and VIP rows are hidden,
									// and the code row keeps whatever visibility it already had.
									profile_openvip_layout.setVisibility(View.GONE);
									profile_vip_layout.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Finds every view, fills the header from preferences and shows the cached score; all tappable
	 * rows share the single onClickListener, which tells them apart by view id.
	 */
	private void initView(View view){

		personprofile_layout = (LinearLayout)view.findViewById(R.id.personprofile_layout);
		head_icon_img = (RoundedImageView)view.findViewById(R.id.head_icon_img);
		hanyoyo_account = (TextView)view.findViewById(R.id.hanyoyo_account);
		String useraccount = sp.getString("user_account", "");
		String usernick = sp.getString("user_nick_name", "");
		// The account name takes priority over the nickname; if both are empty, the text set in
		// the layout stays.
		if(!TextUtils.isEmpty(useraccount)){
			hanyoyo_account.setText(useraccount);
		}else if(!TextUtils.isEmpty(usernick)){
			hanyoyo_account.setText(usernick);
		}
		hanyoyo_id = (TextView)view.findViewById(R.id.hanyoyo_id);
		// The stored hyy_number is appended to the hanyoyoid string; it is empty if nothing is
		// stored.
		hanyoyo_id.setText(getString(R.string.hanyoyoid)+sp.getString("hyy_number", ""));

		String user_head_url = sp.getString("user_head_url", "");
		if(!TextUtils.isEmpty(user_head_url)){
			ImageLoader.getInstance().displayImage(user_head_url, head_icon_img,headOptions);
		}
		
		profile_score_txt = (TextView)view.findViewById(R.id.profile_score_txt);
		profile_score_layout = (RelativeLayout)view.findViewById(R.id.profile_score_layout);
		profile_message_layout = (RelativeLayout)view.findViewById(R.id.profile_message_layout);
		new_message = (TextView)view.findViewById(R.id.new_message);
		profile_openvip_layout = (RelativeLayout)view.findViewById(R.id.profile_openvip_layout);
		profile_vipcode_layout = (RelativeLayout)view.findViewById(R.id.profile_vipcode_layout);
		profile_vip_layout = (RelativeLayout)view.findViewById(R.id.profile_vip_layout);
		profile_my_course_layout = (RelativeLayout)view.findViewById(R.id.profile_my_course_layout);
		profile_my_test_layout = (RelativeLayout)view.findViewById(R.id.profile_my_test_layout);
		profile_my_video_layout = (RelativeLayout)view.findViewById(R.id.profile_my_video_layout);
		profile_my_order_layout = (RelativeLayout)view.findViewById(R.id.profile_my_order_layout);
		profile_my_favorite_layout = (RelativeLayout)view.findViewById(R.id.profile_my_favorite_layout);
		profile_feedback_layout = (RelativeLayout)view.findViewById(R.id.profile_feedback_layout);
		profile_update_password_layout = (RelativeLayout)view.findViewById(R.id.profile_update_password_layout);
		profile_settings_layout = (RelativeLayout)view.findViewById(R.id.profile_settings_layout);

		profile_score_layout.setOnClickListener(onClickListener);
		personprofile_layout.setOnClickListener(onClickListener);
		profile_message_layout.setOnClickListener(onClickListener);
		profile_openvip_layout.setOnClickListener(onClickListener);
		profile_vipcode_layout.setOnClickListener(onClickListener);
		profile_vip_layout.setOnClickListener(onClickListener);
		profile_my_course_layout.setOnClickListener(onClickListener);
		profile_my_test_layout.setOnClickListener(onClickListener);
		profile_my_video_layout.setOnClickListener(onClickListener);
		profile_my_order_layout.setOnClickListener(onClickListener);
		profile_my_favorite_layout.setOnClickListener(onClickListener);
		profile_feedback_layout.setOnClickListener(onClickListener);
		profile_update_password_layout.setOnClickListener(onClickListener);
		profile_settings_layout.setOnClickListener(onClickListener);
		// Shows the cached score, or empty if none was ever saved, until getUserScore replies.
		profile_score_txt.setText(sp.getString("user_score", ""));
	}

	/**
	 * One listener for every row; it switches on the tapped view's id and starts the matching
	 * activity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personprofile_layout:
				Intent intent_myprofile = new Intent();
				intent_myprofile.setClass(getActivity(),
						PersonProfileActivity.class);
				startActivity(intent_myprofile);
				break;
			case R.id.profile_score_layout:
				Intent intent_score = new Intent();
				intent_score.setClass(getActivity(),
						ScoreActivity.class);
				// An empty score text sends the int extra 0; otherwise it sends the shown text as
				// a String extra, for example "120".
				if(TextUtils.isEmpty(profile_score_txt.getText().toString())){
					intent_score.putExtra("score", 0);
				}else{
					intent_score.putExtra("score",profile_score_txt.getText().toString());
				}
				startActivity(intent_score);
				break;
			case R.id.profile_message_layout:
				Intent intent_message = new Intent();
				intent_message.setClass(getActivity(), MyMessageActivity.class);
				startActivity(intent_message);
				break;
			case R.id.profile_vip_layout:
				Intent intent_vip = new Intent();
				intent_vip.setClass(getActivity(), VipActivity.class);
				startActivity(intent_vip);
				break;
			case R.id.profile_openvip_layout:
				Intent intent_recharge = new Intent();
				intent_recharge.setClass(getActivity(), RechargeActivity.class);
				startActivity(intent_recharge);
				break;
			case R.id.profile_vipcode_layout:
				Intent intent_vipcode = new Intent();
				intent_vipcode.setClass(getActivity(),VipCodeActivity.class);
				startActivity(intent_vipcode);
				break;
			case R.id.profile_my_course_layout:
				Intent intent_mycourse = new Intent();
				intent_mycourse.setClass(getActivity(), MyCourseActivity.class);
				startActivity(intent_mycourse);
				break;
			case R.id.profile_my_test_layout:
				Intent intent_mytest = new Intent();
				intent_mytest.setClass(getActivity(), MyTestActivity.class);
				startActivity(intent_mytest);
				break;
			case R.id.profile_my_video_layout:
				Intent intent_myvideo = new Intent();
				intent_myvideo.setClass(getActivity(), MyVideoActivity.class);
				startActivity(intent_myvideo);
				break;
			case R.id.profile_my_favorite_layout:
				Intent intent_favorite = new Intent();
				intent_favorite.setClass(getActivity(), MyFavoriteActivity.class);
				startActivity(intent_favorite);
				break;
			case R.id.profile_feedback_layout:
				Intent intent_feedback = new Intent();
				intent_feedback.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent_feedback);
				break;
			case R.id.profile_update_password_layout:
				Intent intent_update_password = new Intent();
				intent_update_password.setClass(getActivity(), UpdatePasswordActivity.class);
				startActivity(intent_update_password);
				break;
			case R.id.profile_settings_layout:
				Intent intent_setting = new Intent();
				intent_setting.setClass(getActivity(), SettingsActivity.class);
				startActivity(intent_setting);
				break;
			
			default:
				break;
			}
		}
	};
	
	
}
