/*
 * Lets the signed-in user edit their profile and upload it to the server. onCreate takes a
 * serialized user-info object from the launching intent's "userinfo" extra and reads the user id
 * from the "adminInfo" preferences. It then calls initView to find the widgets and attach
 * listeners, and only after that calls initData to fill them. Tapping the avatar opens an image
 * picker, and its result comes back through onActivityResult into picPath. Tapping finish runs
 * updateUserInfo, which checks the fields in order and posts them as JSON. On success it caches
 * the nickname and avatar URL in the same preferences and returns RESULT_OK.
 */
package com.norverio.hanyoyo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.common.IdCard;
import com.norverio.hanyoyo.response.PublicEditPersonResponData;
import com.norverio.hanyoyo.response.PublicUserInfoResponData;
import com.norverio.hanyoyo.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.SexDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;
import net.simonvt.datepicker.DatePickDialog;

import org.apache.http.entity.StringEntity;

import photo.yongchun.library.view.ImageSelectorActivity;

public class EditPersonalInfoActivity extends BaseActivity {
	private ImageView backImageView,my_center_personal_sex_next,my_center_personal_birthday_next;
	private TextView finish_txt,my_center_personal_sex_edit,my_center_personal_birthday_edit;
	private EditText  my_center_personal_nickname_edit,my_center_personal_major_edit,my_center_personal_school_edit;
	private PublicUserInfoResponData userInfoData;
	private DisplayImageOptions headOptions;
	private RoundedImageView head_icon;
	private String picPath;
	private SharedPreferences sp;
	private String user_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_info);
		// getExtras() is dereferenced directly, so the activity must be started with an intent
		// carrying the "userinfo" extra.
		userInfoData=(PublicUserInfoResponData) getIntent().getExtras().getSerializable("userinfo");
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        user_id=sp.getString("user_id", "");
      //图片加载配置
   	   headOptions = new DisplayImageOptions.Builder()
   	   .showImageOnLoading(R.drawable.head_icon_default)
   	   .showImageForEmptyUri(R.drawable.head_icon_default)
   	   .showImageOnFail(R.drawable.head_icon_default)
   	   .cacheInMemory(true)
   	   .cacheOnDisk(true)
   	   .considerExifParams(true)
   	   .bitmapConfig(Bitmap.Config.RGB_565)
   	   .build();
		// initView must run first, because initData writes into the widget fields that initView
		// assigns.
		initView();
		initData();
	}

	private void initData() {
		// This gray color marks fields that initData locks because the server already holds a
		// value for them.
		ColorStateList csl=mContext.getResources().getColorStateList(R.color.lightgray);
		my_center_personal_sex_edit.setText(userInfoData.user_sex);
		my_center_personal_birthday_edit.setText(userInfoData.user_birthday);
		// Once a student id exists on the server, its field is disabled and grayed, so
		// updateUserInfo keeps sending the stored value.
		if(!TextUtils.isEmpty(userInfoData.user_student_id)){
			my_center_personal_school_edit.setEnabled(false);
			my_center_personal_school_edit.setTextColor(csl);
			my_center_personal_school_edit.setText(userInfoData.user_student_id);
		}
		// The my_center_personal_major_edit field holds the ID card number, as updateUserInfo also
		// reads it. It is locked the same way when a number is already on file.
		if(!TextUtils.isEmpty(userInfoData.user_idcard_no)){
			my_center_personal_major_edit.setEnabled(false);
			my_center_personal_major_edit.setTextColor(csl);
			my_center_personal_major_edit.setText(userInfoData.user_idcard_no);
		}
		// A nickname cached locally by a successful save takes precedence over the server's
		// user_name.
		String usernick=sp.getString("user_nick_name", "");
		if(!TextUtils.isEmpty(usernick)){
			my_center_personal_nickname_edit.setText(usernick);
		}else{
			my_center_personal_nickname_edit.setText(userInfoData.user_name);
		}
		// A cached avatar URL, written after a successful save, is preferred over the one in the
		// user-info object.
		String user_headicon=sp.getString("user_head_url", "");
		if(!TextUtils.isEmpty(user_headicon)){
			ImageLoader.getInstance().displayImage(sp.getString("user_head_url",""), head_icon, headOptions);
		}else{
			ImageLoader.getInstance().displayImage(""+userInfoData.user_head_icon_url, head_icon, headOptions);
		}	
	}

	private void initView() {
		backImageView=(ImageView) findViewById(R.id.back_img);
		backImageView.setOnClickListener(onClickListener);
		finish_txt=(TextView) findViewById(R.id.finish_txt);
		finish_txt.setOnClickListener(onClickListener);
		my_center_personal_nickname_edit=(EditText) findViewById(R.id.my_center_personal_nickname_edit);
		my_center_personal_sex_edit=(TextView) findViewById(R.id.my_center_personal_sex_edit);
		my_center_personal_birthday_edit=(TextView) findViewById(R.id.my_center_personal_birthday_edit);
		my_center_personal_school_edit=(EditText) findViewById(R.id.my_center_personal_school_edit);
		my_center_personal_major_edit=(EditText) findViewById(R.id.my_center_personal_major_edit);
		my_center_personal_sex_next=(ImageView) findViewById(R.id.my_center_personal_sex_next);
		my_center_personal_birthday_next=(ImageView) findViewById(R.id.my_center_personal_birthday_next);
		//按钮点击事件
		head_icon=(RoundedImageView) findViewById(R.id.user_head_icon_img);
		head_icon.setOnClickListener(onClickListener);
		my_center_personal_sex_next.setOnClickListener(onClickListener);
		my_center_personal_birthday_next.setOnClickListener(onClickListener);
		// Once exactly 18 characters are typed into the ID card field, the sex and birthday fields
		// are filled from the IdCard helpers.
		my_center_personal_major_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the current text so afterTextChanged can test its length.
				temp=s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length()==18){
					my_center_personal_sex_edit.setText(IdCard.getGenderByIdCard(temp.toString()));
					Short nian = IdCard.getYearByIdCard(temp.toString());
					Short yue = IdCard.getMonthByIdCard(temp.toString());
					Short ri = IdCard.getDateByIdCard(temp.toString());
					// Short values are joined without padding, so year 1990, month 5 and day 3
					// give "1990-5-3".
					my_center_personal_birthday_edit.setText(nian + "-" + yue + "-" + ri);

				}
			}
		});
		if(userInfoData!=null&&!userInfoData.result){
		}
	}

	/**
	 * One shared listener dispatches on the clicked view's id. Each view that initView registers
	 * is handled here.
	 */
	private View.OnClickListener onClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;

			case R.id.finish_txt:
				//上传用户变更后的资料
				updateUserInfo();

				break;
			case R.id.user_head_icon_img:
				// Opens the picker in single-selection mode. The chosen path returns in
				// onActivityResult under ImageSelectorActivity.REQUEST_IMAGE.
				ImageSelectorActivity.start(EditPersonalInfoActivity.this, 9, ImageSelectorActivity.MODE_SINGLE, true, false, true);

				break;
			case R.id.my_center_personal_sex_next:
				// The dialog receives the sex TextView, whose text updateUserInfo later reads.
				new SexDialog(EditPersonalInfoActivity.this, my_center_personal_sex_edit).show();

				break;
			case R.id.my_center_personal_birthday_next:
				// The dialog receives the birthday TextView, the same view updateUserInfo reads.
				new DatePickDialog(EditPersonalInfoActivity.this, getString(R.string.select_date), getString(R.string.sure), getString(R.string.cancel), R.drawable.login_btn_selecter, my_center_personal_birthday_edit).show();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Fields are checked in this order: name, sex, birthday, student id, ID card. The first empty
	 * or invalid one shows a toast and returns before any request starts. The avatar is the only
	 * optional field.
	 */
	private void updateUserInfo(){
		// The name is final because onSuccess stores it as the cached nickname.
		final String name=my_center_personal_nickname_edit.getText().toString();
		String sex=my_center_personal_sex_edit.getText().toString();
		String birthday=my_center_personal_birthday_edit.getText().toString();
		String studentid=my_center_personal_school_edit.getText().toString();
		String idcard=my_center_personal_major_edit.getText().toString();
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("op", "updatepersonalprofile");
		map.put("user_id", user_id);	
		// The second put on the same key replaces the first, so the request carries the id read
		// from preferences at this moment.
		map.put("user_id", sp.getString("user_id", ""));
		if(!TextUtils.isEmpty(name)){
			map.put("user_name", name);
		}else{
			Common.showToast(this, R.string.user_name_hint, Gravity.CENTER);
			return;
		}
		if(!TextUtils.isEmpty(sex)){
			map.put("user_sex", sex);
		}else{
			Common.showToast(this, R.string.user_sex_hint, Gravity.CENTER);
			return;
		}
		if(!TextUtils.isEmpty(birthday)){
			map.put("user_birthday", birthday);
		}else{
			Common.showToast(this, R.string.user_birthday_hint, Gravity.CENTER);
			return;
		}
		// The avatar is sent only if one was picked and the file still exists on disk. It is
		// decoded to a Bitmap and Base64-encoded by Common.
		if(!TextUtils.isEmpty(picPath)){
			File mFile=new File(picPath);
			if(mFile.exists()){
				map.put("user_head_icon", Common.Bitmap2StrByBase64(BitmapFactory.decodeFile(picPath)));
			}
			
		}
		if(!TextUtils.isEmpty(studentid)){
			map.put("user_student_id", studentid);
		}else{
			Common.showToast(this, R.string.user_schoolid_hint, Gravity.CENTER);
			return;
		}
		if(!TextUtils.isEmpty(idcard)){
			 try {
					// A ParseException from the validator is handled the same way as an invalid
					// number: a toast, then return.
					if(!Common.IDCardValidate(idcard)){
						Common.showToast(this, R.string.user_peopleid_error, Gravity.CENTER);
						return;
					}else{
						map.put("user_idcard_no", idcard);
					}
				} catch (ParseException e) {
					Common.showToast(this, R.string.user_peopleid_error, Gravity.CENTER);
					e.printStackTrace();
					return;
				}
		}else{
			Common.showToast(this, R.string.user_peopleid_hint, Gravity.CENTER);
			return;
		}
		// The progress dialog appears only after every check passes. The success, failure and
		// encoding-error paths each stop it.
		startProgressDialog(this, getString(R.string.updateing));
		FinalHttp finalHttp = new FinalHttp();
		try {
			// The whole map is serialized as a JSON body in UTF-8.
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					stopProgressDialog();
					String result = t.toString();
					PublicEditPersonResponData responData = new Gson().fromJson(result,
							PublicEditPersonResponData.class);
					if(responData.result){
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_nick_name", name);
						// The avatar URL returned by the server is cached so initData shows it on
						// the next visit.
						editor.putString("user_head_url", responData.user_head_icon);
						editor.commit();
						// RESULT_OK tells the launching activity that the profile changed.
						setResult(RESULT_OK);
						finish();
					}else{
						Common.showToast(EditPersonalInfoActivity.this, getString(R.string.update_userinfo_fail)+"，"+responData.errMsg, Gravity.CENTER);
					}
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(EditPersonalInfoActivity.this, R.string.update_userinfo_fail, Gravity.CENTER);
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
			Common.showToast(this, R.string.update_userinfo_fail, Gravity.CENTER);
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the image picker's request code is handled.
		if (resultCode == RESULT_OK
				&& requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
    // Get the result list of select image paths  
				ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
				// Exactly one path must come back. It is kept in picPath for the next upload and
				// previewed with Glide.
				if (images.size() == 1 && head_icon != null) {
					picPath=images.get(0);
					Glide.with(this).load(new File(images.get(0))).into(head_icon);
				}
		}
	}
}
