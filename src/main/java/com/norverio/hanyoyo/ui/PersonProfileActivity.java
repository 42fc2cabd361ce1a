/*
 * Shows the signed-in user's profile, fetched from the server by the user id stored in the
 * "adminInfo" preferences. onCreate builds the head-image options and binds the views before it
 * starts the request, because the success callback writes into those views through initData. The
 * edit button passes the loaded response to EditPersonalInfoActivity with request code 100, and a
 * RESULT_OK return from it starts a fresh fetch so the screen shows the saved values.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.response.PublicUserInfoResponData;
import com.norverio.hanyoyo.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class PersonProfileActivity extends Activity {
	private ImageView back_img;
	private TextView edit_text;
	private TextView profile_id_txt;
	private TextView profile_nick_txt;
	private TextView profile_sex_txt;
	private TextView profile_birthday_txt;
	private TextView profile_school_txt;
	private TextView profile_major_txt;
	private RoundedImageView profile_head_icon_img;
	/**
	 * Uses the default head icon while loading, for an empty URI and on failure, caches in memory
	 * and on disk, and decodes as RGB_565.
	 */
	private DisplayImageOptions headOptions;
	
	/**
	 * Null until a response parses; while it is null the edit button does nothing.
	 */
	private PublicUserInfoResponData publicUserInfoResponData;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personprofile);
		sp=getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_icon_default)
		.showImageForEmptyUri(R.drawable.head_icon_default)
		.showImageOnFail(R.drawable.head_icon_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		getUserInfo(sp.getString("user_id",""));
	}
	
	private void getUserInfo(String userid)
	{
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("op", "getpersonalprofilewithid");
		map.put("user_id", userid);
		try {
			FinalHttp fh=new FinalHttp();
			fh.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					try {
						// A JsonSyntaxException leaves the earlier value in place and skips the
						// redraw; Gson returns null for empty input, which the check below
						// catches.
						publicUserInfoResponData=new Gson().fromJson(result, PublicUserInfoResponData.class);
					} catch (JsonSyntaxException e) {
						return;
					}
					if(publicUserInfoResponData!=null&&publicUserInfoResponData.result)
					{
						initData();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>描述: 显示值</p>    
	 */
    protected void initData()
    {
    	if(publicUserInfoResponData!=null)
    	{
    		// The ID row comes from preferences, not from the response.
    		profile_id_txt.setText(sp.getString("hyy_number", ""));
    		profile_nick_txt.setText(publicUserInfoResponData.user_name);
    		profile_sex_txt.setText(publicUserInfoResponData.user_sex);
    		profile_birthday_txt.setText(publicUserInfoResponData.user_birthday);
    		// The school row shows user_student_id and the major row shows user_idcard_no, as the
    		// code assigns them.
    		profile_school_txt.setText(publicUserInfoResponData.user_student_id);
    		profile_major_txt.setText(publicUserInfoResponData.user_idcard_no);
    		String user_headicon=sp.getString("user_head_url", "");
    		// A head URL stored in preferences takes priority; the URL from the response is used
    		// only when the stored one is missing or empty.
    		if (!TextUtils.isEmpty(user_headicon)) {
				ImageLoader.getInstance().displayImage(sp.getString("user_head_url",""),profile_head_icon_img, headOptions);
			} else {
				ImageLoader.getInstance().displayImage(publicUserInfoResponData.user_head_icon_url+"", profile_head_icon_img,headOptions);
			}
    
    	}
    }
	
	private void initView()
	{
		back_img=(ImageView) findViewById(R.id.back_img);
		edit_text=(TextView) findViewById(R.id.edit_txt);
		profile_id_txt=(TextView) findViewById(R.id.profile_id_txt);
		profile_nick_txt=(TextView) findViewById(R.id.profile_nick_txt);
		profile_sex_txt=(TextView) findViewById(R.id.profile_sex_txt);
		profile_birthday_txt=(TextView) findViewById(R.id.profile_birthday_txt);
		profile_school_txt=(TextView) findViewById(R.id.profile_school_txt);
		profile_major_txt=(TextView) findViewById(R.id.profile_major_txt);
		profile_head_icon_img=(RoundedImageView) findViewById(R.id.profile_head_icon_img);
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		edit_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(publicUserInfoResponData!=null)
				{
				Intent intent=new Intent();
				intent.setClass(PersonProfileActivity.this, EditPersonalInfoActivity.class);
				intent.putExtra("userinfo", publicUserInfoResponData);
				startActivityForResult(intent, 100);
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the edit screen reloads; cancelling leaves the shown data
		// unchanged.
		if(requestCode==100&&resultCode==RESULT_OK)
		{
			getUserInfo(sp.getString("user_id",""));
		}
	}
	

}
