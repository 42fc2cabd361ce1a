/*
 * Lets a user fill in and submit a sign-up form for one activity, or view the registration already
 * on record. onCreate reads activity_id, reg_status and activity_status from the intent and binds
 * views in initView. When activity_status is 1 and reg_status is 0, it calls getShuXing to learn
 * which fields the activity asks for and to prefill known values; otherwise getPersonProfile shows
 * the stored registration read-only. Picked images go from onActivityResult through loadImages
 * into imagePaths and the four image slots drawn by updateImage. On submit, the form either goes
 * straight to commitSendProfile or first runs uploadImage, whose success callback hands the upload
 * result to commitSendProfile, which then checks and sends the fields selected by the has_* flags
 * that getShuXing set.
 */
package com.norverio.hanyoyo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.ActivityPersonProfile;
import com.norverio.hanyoyo.databean.ShuXingData;
import com.norverio.hanyoyo.response.GetShuXingResponData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.response.UploadDataData;
import com.norverio.hanyoyo.response.UploadDataResponData;
import com.norverio.hanyoyo.utils.ImageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.SexDialog;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;
import net.android.tools.afinal.http.AjaxParams;
import net.simonvt.datepicker.DatePickDialog;

import org.apache.http.entity.StringEntity;

import photo.yongchun.library.model.LocalMedia;
import photo.yongchun.library.view.ImagePreviewActivity;
import photo.yongchun.library.view.ImageSelectorActivity;

/**
 * 报名填写个人资料
 */
public class ActivityPersonProfileAcitivity extends BaseActivity {

	private TextView title_txt;
	private ImageView back_img;
	private LinearLayout empty_layout;
	private Button bottom_btn;
	private TextView sure_txt;
	private LinearLayout huodong_personprofile_layout;

	/**
	 * Filled from the intent extras in onCreate. Only the pair activity_status == 1 and reg_status
	 * == 0 gives the editable form, the image picker slots and a working submit button; any other
	 * pair shows the stored profile.
	 */
	private int activity_id;
	private int activity_status;
	private int reg_status;
	/**
	 * Kept only when the GetInfoOptions reply has result true. commitSendProfile reads school,
	 * major and class ids and names and studentID from this object, not from the text views, so
	 * submitting a flagged school, major or class field needs this reply to have arrived first.
	 */
	private GetShuXingResponData shuXingResponData;
	/**
	 * Field descriptors decoded from the reply's data string; getShuXing turns each field_name
	 * into a visible layout and a has_* flag.
	 */
	private ArrayList<ShuXingData> shuXingList;

	// 性别
	private TextView personprofile_sex_txt;
	// 生日
	private TextView personprofile_birthday_txt;
	// 学校
	private TextView personprofile_xuexiao_txt;
	// 专业
	private TextView personprofile_zhuanye_txt;
	// 班级
	private TextView personprofile_banji_txt;
	// 学号
	private TextView personprofile_xuehao_txt;

	// 姓名
	private EditText personprofile_name_txt;
	// 联系方式
	private EditText personprofile_phonenum_txt;
	// 座右铭
	private EditText personprofile_zuoyouming_txt;
	// 兴趣
	private EditText personprofile_aihao_txt;
	// 简介
	private EditText personprofile_jianjie_txt;
	// 证件号码
	private EditText personprofile_idcard_txt;

	// 姓名布局
	private LinearLayout personprofile_name_layout;
	// 性别布局
	private LinearLayout personprofile_sex_layout;
	// 联系方式布局
	private LinearLayout personprofile_phonenum_layout;
	// 座右铭
	private LinearLayout personprofile_zuoyouming_layout;
	// 兴趣
	private LinearLayout personprofile_aihao_layout;
	// 简介
	private LinearLayout personprofile_jianjie_layout;
	// 学校布局
	private LinearLayout personprofile_xuexiao_layout;
	// 专业布局
	private LinearLayout personprofile_zhuanye_layout;
	// 班级布局
	private LinearLayout personprofile_banji_layout;
	// 学号布局
	private LinearLayout personprofile_xuehao_layout;
	// 生日布局
	private LinearLayout personprofile_birthday_layout;
	// 证件号码布局
	private LinearLayout personprofile_idcard_layout;

	// 姓名
	private boolean has_name;
	// 性别
	private boolean has_sex;
	// 联系方式
	private boolean has_phone;
	// 生日
	private boolean has_birth;
	// 证件号码
	private boolean has_idcard;
	// 座右铭
	private boolean has_zuoyongming;
	// 爱好
	private boolean has_aihao;
	// 简介
	private boolean has_jianjie;
	// 学校
	private boolean has_xuexiao;
	// 专业
	private boolean has_zhuanye;
	// 班级
	private boolean has_banji;
	// 学号
	private boolean has_xuehao;
	// 图片
	private boolean has_pic;

	/**
	 * The four picture slots, added in initView in screen order, so index i here is index i in
	 * imagePaths and the index stored in the slot's image_selecter_id tag.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	// 图片选择的路径
	private ArrayList<String> imagePaths = new ArrayList<String>();

	/**
	 * Mirrors imagePaths as LocalMedia objects in the same order. loadImages rebuilds it, and it
	 * is passed to the selector as the current choice and to the preview as the list to show.
	 */
	private ArrayList<LocalMedia> imageLocalMedias = new ArrayList<LocalMedia>();

	/**
	 * Shared by all picture slots. updateImage gives a slot showing a picture its index as tag and
	 * clears the tag on the add slot, so the tag alone decides between opening the selector and
	 * opening a preview. Both screens report back through onActivityResult.
	 */
	private View.OnClickListener imageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag(R.id.image_selecter_id);
			if (object == null) {
				ImageSelectorActivity.start(
						ActivityPersonProfileAcitivity.this, 4, ImageSelectorActivity.MODE_MULTIPLE, true, true,
						false, imageLocalMedias);
			} else {
				// For example, tapping the third filled slot reads tag 2 and opens the preview at
				// the third picture of imageLocalMedias.
				int position = (Integer) object;
				ImagePreviewActivity.startPreview(
						ActivityPersonProfileAcitivity.this, imageLocalMedias,
						imageLocalMedias, imageLocalMedias.size(), position);
			}
		}
	};

	/**
	 * Handles back, confirm, submit and the birthday and sex pickers. empty_layout is also given
	 * this listener, but its id matches no case, so taps on it fall to default and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.sure_txt:
				finish();
				break;
			case R.id.bottom_btn:
				// 填写资料
				if (activity_status == 1 && reg_status == 0) {
					// When the field list named no pic field, the form is sent at once with a null
					// upload result; commitSendProfile only reads that argument when has_pic is
					// true.
					if (!has_pic) {
						commitSendProfile(null);
					} else if (imagePaths == null || imagePaths.size() <= 0) {
						Common.showToast(
								ActivityPersonProfileAcitivity.this,
								R.string.add_profile_pic_null,
								Gravity.CENTER);
						return;
					} else if (imagePaths.size() < 4) {
						// For example, with three pictures chosen the user sees this toast and
						// nothing is sent; four chosen pictures go on to uploadImage.
						Common.showToast(
								ActivityPersonProfileAcitivity.this,
								"请提交4张图片！", Gravity.CENTER);
						return;
					} else {
						// Sending is split in two steps: the pictures are uploaded first, and the
						// uploadImage success callback then calls commitSendProfile with the
						// server's reply.
						uploadImage(imagePaths);
					}
				}
				break;

			case R.id.personprofile_birthday_txt:
				// The birthday view is handed to the dialog, and commitSendProfile later sends
				// whatever text that view holds when has_birth is set.
				DatePickDialog datePickDialog = new DatePickDialog(
						ActivityPersonProfileAcitivity.this,
						getString(R.string.select_date),
						getString(R.string.sure), getString(R.string.cancel),
						R.drawable.login_btn_selecter,
						personprofile_birthday_txt);
				datePickDialog.show();
				break;

			case R.id.personprofile_sex_txt:
				// Same pattern as the date picker: the sex view is handed to the dialog, and its
				// text is what commitSendProfile submits.
				SexDialog sexDialog = new SexDialog(
						ActivityPersonProfileAcitivity.this,
						personprofile_sex_txt);
				sexDialog.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_personprofile);
		// The starting intent must carry extras; getExtras would be null otherwise. A key that is
		// present in no form reads as 0 from the Bundle.
		activity_id = getIntent().getExtras().getInt("activity_id");
		reg_status = getIntent().getExtras().getInt("reg_status");
		activity_status = getIntent().getExtras().getInt("activity_status");
		// Runs after the three extras are read, because initView checks activity_status and
		// reg_status to decide whether to draw the picture slots. It also runs before either
		// network call, because their callbacks write into the views bound here.
		initView();

		// Editable mode fetches the field list; both other cases load the registration already
		// stored for this user and activity.
		if (activity_status == 1) {
			if (reg_status == 0) {
				getShuXing();
				title_txt.setText(R.string.tianxie_ziliao);
			} else {
				// 填写完资料后
				title_txt.setText(R.string.geren_ziliao);
				getPersonProfile();
			}
		} else {
			title_txt.setText(R.string.geren_ziliao);
			getPersonProfile();
		}
	}

	/**
	 * Posts op GetComRegistrationInfo with user_id and activity_id and fills the form read-only.
	 * For each non-empty profile value, the matching layout is shown and its input is disabled;
	 * empty ones stay hidden from initView. School, major, class and student number are always
	 * shown, blank when empty. The server's tip text goes on the submit button, and the pic value
	 * is drawn into the slots.
	 */
	private void getPersonProfile() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetComRegistrationInfo");
		SharedPreferences preferences = getSharedPreferences("adminInfo",
				MODE_PRIVATE);
		// An absent user_id is sent as an empty string rather than stopping the request.
		String user_id = preferences.getString("user_id", "");
		map.put("user_id", user_id);
		map.put("activity_id", activity_id);
		Log.e("water", "map = " + new Gson().toJson(map));
		try {
			// The map is sent as a JSON body in UTF-8. The StringEntity constructor can throw
			// UnsupportedEncodingException, which is why the call sits in this try.
			new FinalHttp().post(
					"https://app.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							ActivityPersonProfile personProfile = new Gson()
									.fromJson(result,
											ActivityPersonProfile.class);
							// A false result skips every step below, so the form keeps the hidden
							// layouts set in initView.
							if (personProfile.result) {
								if (!TextUtils.isEmpty(personProfile.name)) {
									personprofile_name_layout
											.setVisibility(View.VISIBLE);
									personprofile_name_txt
											.setEnabled(false);
									personprofile_name_txt
											.setText(personProfile.name);
								}

								if (!TextUtils.isEmpty(personProfile.sex)) {
									personprofile_sex_layout
											.setVisibility(View.VISIBLE);
									personprofile_sex_txt
											.setEnabled(false);
									personprofile_sex_txt
											.setText(personProfile.sex);
								}

								if (!TextUtils.isEmpty(personProfile.phone)) {
									personprofile_phonenum_layout
											.setVisibility(View.VISIBLE);
									personprofile_phonenum_txt
											.setEnabled(false);
									personprofile_phonenum_txt
											.setText(personProfile.phone);
								}

								if (!TextUtils.isEmpty(personProfile.birth)) {
									personprofile_birthday_layout
											.setVisibility(View.VISIBLE);
									personprofile_birthday_txt
											.setEnabled(false);
									personprofile_birthday_txt
											.setText(personProfile.birth);
								}

								if (!TextUtils.isEmpty(personProfile.idcard)) {
									personprofile_idcard_layout
											.setVisibility(View.VISIBLE);
									personprofile_idcard_txt
											.setEnabled(false);
									personprofile_idcard_txt
											.setText(personProfile.idcard);
								}

								if (!TextUtils.isEmpty(personProfile.motto)) {
									personprofile_zuoyouming_layout
											.setVisibility(View.VISIBLE);
									personprofile_zuoyouming_txt
											.setEnabled(false);
									personprofile_zuoyouming_txt
											.setText(personProfile.motto);
								}

								if (!TextUtils.isEmpty(personProfile.hobby)) {
									personprofile_aihao_layout
											.setVisibility(View.VISIBLE);
									personprofile_aihao_txt
											.setEnabled(false);
									personprofile_aihao_txt
											.setText(personProfile.hobby);
								}

								if (!TextUtils.isEmpty(personProfile.summary)) {
									personprofile_jianjie_layout
											.setVisibility(View.VISIBLE);
									personprofile_jianjie_txt
											.setEnabled(false);
									personprofile_jianjie_txt
											.setText(personProfile.summary);
								}

								// Unlike the fields above, the four school-related rows are made
								// visible even when empty; the else branches clear the text
								// instead of hiding the row.
								if (!TextUtils
										.isEmpty(personProfile.school_name)) {
									personprofile_xuexiao_layout
											.setVisibility(View.VISIBLE);
									personprofile_xuexiao_txt
											.setEnabled(false);
									personprofile_xuexiao_txt
											.setText(personProfile.school_name);
								} else {
									personprofile_xuexiao_layout
											.setVisibility(View.VISIBLE);
									personprofile_xuexiao_txt.setText("");
								}

								if (!TextUtils
										.isEmpty(personProfile.major_name)) {
									personprofile_zhuanye_layout
											.setVisibility(View.VISIBLE);
									personprofile_zhuanye_txt
											.setEnabled(false);
									personprofile_zhuanye_txt
											.setText(personProfile.major_name);
								} else {
									personprofile_zhuanye_layout
											.setVisibility(View.VISIBLE);
									personprofile_zhuanye_txt.setText("");
								}

								if (!TextUtils
										.isEmpty(personProfile.class_name)) {
									personprofile_banji_layout
											.setVisibility(View.VISIBLE);
									personprofile_banji_txt
											.setEnabled(false);
									personprofile_banji_txt
											.setText(personProfile.class_name);
								} else {
									personprofile_banji_layout
											.setVisibility(View.VISIBLE);
									personprofile_banji_txt.setText("");
								}

								if (!TextUtils
										.isEmpty(personProfile.studentID)) {
									personprofile_xuehao_layout
											.setVisibility(View.VISIBLE);
									personprofile_xuehao_txt
											.setEnabled(false);
									personprofile_xuehao_txt
											.setText(personProfile.studentID);
								} else {
									personprofile_xuehao_layout
											.setVisibility(View.VISIBLE);
									personprofile_xuehao_txt.setText("");
								}
								
								// In this read-only mode the button still shows the server's tip,
								// but its click does nothing because the submit branch needs
								// reg_status 0 with activity_status 1.
								bottom_btn.setText(personProfile.tip);

								// pic is itself a JSON string holding an array of image addresses,
								// so it is decoded a second time. For example, a two-element array
								// makes slots 1 and 2 visible and loads one address into each.
								Type picListType = new TypeToken<ArrayList<String>>() {
								}.getType();
								ArrayList<String> picList = new Gson()
										.fromJson(personProfile.pic,
												picListType);
								if (picList != null) {
									for (int i = 0; i < picList.size(); i++) {
										imageViews.get(i).setVisibility(
												View.VISIBLE);
										String url = picList.get(i);
										try {
											// A malformed address only skips its own slot: the
											// MalformedURLException is printed and the loop goes
											// on to the next picture.
											Glide.with(mContext)
													.load(new URL(url))
													.placeholder(
															R.mipmap.ic_placeholder)
													.error(R.mipmap.ic_placeholder)
													.centerCrop().crossFade()
													.into(imageViews.get(i));
										} catch (MalformedURLException e) {
											e.printStackTrace();
										}
									}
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
	 * Binds the views, shows the form container and hides empty_layout, which commitSendProfile
	 * reveals after a successful sign-up. All field rows start hidden, so only the rows turned on
	 * later by getShuXing or getPersonProfile appear.
	 */
	private void initView() {
		title_txt = (TextView) findViewById(R.id.title_txt);
		huodong_personprofile_layout = (LinearLayout) findViewById(R.id.huodong_personprofile_layout);
		back_img = (ImageView) findViewById(R.id.back_img);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		bottom_btn = (Button) findViewById(R.id.bottom_btn);
		sure_txt = (TextView) findViewById(R.id.sure_txt);

		huodong_personprofile_layout.setVisibility(View.VISIBLE);
		empty_layout.setVisibility(View.GONE);

		back_img.setOnClickListener(onClickListener);
		bottom_btn.setOnClickListener(onClickListener);
		empty_layout.setOnClickListener(onClickListener);
		sure_txt.setOnClickListener(onClickListener);

		// 个人资料
		personprofile_name_layout = (LinearLayout) findViewById(R.id.personprofile_name_layout);
		personprofile_sex_layout = (LinearLayout) findViewById(R.id.personprofile_sex_layout);
		personprofile_phonenum_layout = (LinearLayout) findViewById(R.id.personprofile_phonenum_layout);
		personprofile_birthday_layout = (LinearLayout) findViewById(R.id.personprofile_birthday_layout);
		personprofile_idcard_layout = (LinearLayout) findViewById(R.id.personprofile_idcard_layout);
		personprofile_zuoyouming_layout = (LinearLayout) findViewById(R.id.personprofile_zuoyouming_layout);
		personprofile_aihao_layout = (LinearLayout) findViewById(R.id.personprofile_aihao_layout);
		personprofile_jianjie_layout = (LinearLayout) findViewById(R.id.personprofile_jianjie_layout);

		// These rows stay hidden until a server reply names them.
		personprofile_name_layout.setVisibility(View.GONE);
		personprofile_sex_layout.setVisibility(View.GONE);
		personprofile_phonenum_layout.setVisibility(View.GONE);
		personprofile_birthday_layout.setVisibility(View.GONE);
		personprofile_idcard_layout.setVisibility(View.GONE);
		personprofile_zuoyouming_layout.setVisibility(View.GONE);
		personprofile_aihao_layout.setVisibility(View.GONE);
		personprofile_jianjie_layout.setVisibility(View.GONE);

		personprofile_name_txt = (EditText) findViewById(R.id.personprofile_name_txt);
		personprofile_sex_txt = (TextView) findViewById(R.id.personprofile_sex_txt);
		personprofile_phonenum_txt = (EditText) findViewById(R.id.personprofile_phonenum_txt);
		personprofile_idcard_txt = (EditText) findViewById(R.id.personprofile_idcard_txt);
		personprofile_zuoyouming_txt = (EditText) findViewById(R.id.personprofile_zuoyouming_txt);
		personprofile_aihao_txt = (EditText) findViewById(R.id.personprofile_aihao_txt);
		personprofile_jianjie_txt = (EditText) findViewById(R.id.personprofile_jianjie_txt);

		personprofile_birthday_txt = (TextView) findViewById(R.id.personprofile_birthday_txt);
		personprofile_xuexiao_txt = (TextView) findViewById(R.id.personprofile_xuexiao_txt);
		personprofile_zhuanye_txt = (TextView) findViewById(R.id.personprofile_zhuanye_txt);
		personprofile_banji_txt = (TextView) findViewById(R.id.personprofile_banji_txt);
		personprofile_xuehao_txt = (TextView) findViewById(R.id.personprofile_xuehao_txt);

		personprofile_xuexiao_layout = (LinearLayout) findViewById(R.id.personprofile_xuexiao_layout);
		personprofile_zhuanye_layout = (LinearLayout) findViewById(R.id.personprofile_zhuanye_layout);
		personprofile_banji_layout = (LinearLayout) findViewById(R.id.personprofile_banji_layout);
		personprofile_xuehao_layout = (LinearLayout) findViewById(R.id.personprofile_xuehao_layout);

		personprofile_xuexiao_layout.setVisibility(View.GONE);
		personprofile_zhuanye_layout.setVisibility(View.GONE);
		personprofile_banji_layout.setVisibility(View.GONE);
		personprofile_xuehao_layout.setVisibility(View.GONE);

		personprofile_birthday_txt.setOnClickListener(onClickListener);
		personprofile_sex_txt.setOnClickListener(onClickListener);

		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
		ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);

		// The slot order here fixes which picture index maps to which on-screen image.
		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);

		if (activity_status == 1 && reg_status == 0) {
			// With no pictures picked yet, imagePaths is empty, so updateImage makes slot 0 the
			// add entry and hides slots 1 to 3.
			updateImage();
		}

	}

	/**
	 * Redraws the four slots from imagePaths. With exactly four paths, every slot shows a local
	 * file and carries its index tag. Otherwise, the first imageSize slots show files, the slot at
	 * index imageSize becomes the add entry, and later slots are hidden. For example, two paths
	 * fill slots 0 and 1, make slot 2 the add entry and hide slot 3.
	 */
	private void updateImage() {
		int imageSize = imagePaths.size();
		if (imageSize == 4) {
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView imageView = imageViews.get(i);
				imageView.setVisibility(View.VISIBLE);
				imageView.setClickable(true);
				Glide.with(mContext).load(new File(imagePaths.get(i)))
						.placeholder(R.mipmap.ic_placeholder)
						.error(R.mipmap.ic_placeholder).centerCrop()
						.crossFade().into(imageView);
				// This index tag sends a click to the preview branch of imageOnClickListener.
				imageView.setTag(R.id.image_selecter_id, i);
				imageView.setOnClickListener(imageOnClickListener);
			}

		} else {
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView imageView = imageViews.get(i);
				if (i < imageSize) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setClickable(true);
					Glide.with(mContext).load(new File(imagePaths.get(i)))
							.placeholder(R.mipmap.ic_placeholder)
							.error(R.mipmap.ic_placeholder).centerCrop()
							.crossFade().into(imageView);
					imageView.setTag(R.id.image_selecter_id, i);
					imageView.setOnClickListener(imageOnClickListener);
				} else if (i == imageSize) {
					// 添加图片的入口
					imageView.setVisibility(View.VISIBLE);
					imageView.setClickable(true);
					// Clearing the tag matters when a slot that showed a picture becomes the add
					// slot again; otherwise its old index would still open the preview.
					imageView.setTag(R.id.image_selecter_id, null);
					imageView.setOnClickListener(imageOnClickListener);
					imageView.setImageResource(R.drawable.add_image);

				} else if (i > imageSize) {
					// INVISIBLE rather than GONE keeps the slot's space, so the visible slots do
					// not shift position.
					imageView.setVisibility(View.INVISIBLE);
					imageView.setClickable(false);
					imageView.setImageResource(R.drawable.add_image);
				}
			}
		}

	}

	/**
	 * Posts op GetInfoOptions with the stored user_id. On a true result, it keeps the reply,
	 * decodes its data string into shuXingList and prefills any values the server already knows.
	 * It then walks the list to set the has_* flags and show the matching rows. These flags are
	 * set nowhere else and are never reset, so they decide what commitSendProfile checks and
	 * sends.
	 */
	private void getShuXing() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetInfoOptions");
		SharedPreferences preferences = getSharedPreferences("adminInfo",
				MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		map.put("user_id", user_id);
		Log.e("water", "map = " + new Gson().toJson(map));

		try {
			new FinalHttp().post(
					"https://app.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							GetShuXingResponData shuXingResponData = new Gson()
									.fromJson(result,
											GetShuXingResponData.class);
							if (shuXingResponData.result) {
								// The outer field is assigned explicitly because the local
								// variable of the same name shadows it inside this callback.
								ActivityPersonProfileAcitivity.this.shuXingResponData = shuXingResponData;
								Type shuxingType = new TypeToken<ArrayList<ShuXingData>>() {
								}.getType();
								shuXingList = new Gson().fromJson(
										shuXingResponData.data, shuxingType);

								// Prefill sets visibility on the input itself, not on its row, so
								// a prefilled value stays hidden unless the field list below also
								// names that field.
								if (!TextUtils.isEmpty(shuXingResponData.name)) {
									personprofile_name_txt
											.setVisibility(View.VISIBLE);
									personprofile_name_txt
											.setText(shuXingResponData.name);
								}

								if (!TextUtils.isEmpty(shuXingResponData.sex)) {
									personprofile_sex_txt
											.setVisibility(View.VISIBLE);
									personprofile_sex_txt
											.setText(shuXingResponData.sex);
								}

								if (!TextUtils
										.isEmpty(shuXingResponData.birth)) {
									personprofile_birthday_txt
											.setVisibility(View.VISIBLE);
									personprofile_birthday_txt
											.setText(shuXingResponData.birth);
								}

								if (!TextUtils
										.isEmpty(shuXingResponData.idcard)) {
									personprofile_idcard_txt
											.setVisibility(View.VISIBLE);
									personprofile_idcard_txt
											.setText(shuXingResponData.idcard);
								}

								// School, major, class and student number are display text only;
								// commitSendProfile sends the values from shuXingResponData, not
								// from these views.
								if (!TextUtils
										.isEmpty(shuXingResponData.school_name)) {
									personprofile_xuexiao_txt
											.setText(shuXingResponData.school_name);
								}

								if (!TextUtils
										.isEmpty(shuXingResponData.major_name)) {
									personprofile_zhuanye_txt
											.setText(shuXingResponData.major_name);
								}

								if (!TextUtils
										.isEmpty(shuXingResponData.class_name)) {
									personprofile_banji_txt
											.setText(shuXingResponData.class_name);
								}

								if (!TextUtils
										.isEmpty(shuXingResponData.studentID)) {
									personprofile_xuehao_txt
											.setText(shuXingResponData.studentID);
								}

								// field_name is matched by exact, case-sensitive string equality;
								// names that match none of the checks are ignored.
								for (int i = 0; i < shuXingList.size(); i++) {
									ShuXingData shuXingData = shuXingList.get(i);
									if (shuXingData.field_name.equals("name")) {
										has_name = true;
										personprofile_name_layout
												.setVisibility(View.VISIBLE);
									}
									if (shuXingData.field_name.equals("sex")) {
										has_sex = true;
										personprofile_sex_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("phone")) {
										has_phone = true;
										personprofile_phonenum_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("birth")) {
										has_birth = true;
										personprofile_birthday_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("idcard")) {
										has_idcard = true;
										personprofile_idcard_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("motto")) {
										has_zuoyongming = true;
										personprofile_zuoyouming_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("hobby")) {
										has_aihao = true;
										personprofile_aihao_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("summary")) {
										has_jianjie = true;
										personprofile_jianjie_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("school_id")) {
										has_xuexiao = true;
										personprofile_xuexiao_layout
												.setVisibility(View.VISIBLE);

									}

									if (shuXingData.field_name.equals("major_id")) {
										has_zhuanye = true;
										personprofile_zhuanye_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("class_id")) {
										has_banji = true;
										personprofile_banji_layout
												.setVisibility(View.VISIBLE);
									}

									if (shuXingData.field_name.equals("studentID")) {
										has_xuehao = true;
										personprofile_xuehao_layout
												.setVisibility(View.VISIBLE);
									}

									// pic has no row of its own. It only changes the submit path
									// so that four pictures must be uploaded before the form is
									// sent.
									if (shuXingData.field_name.equals("pic")) {
										has_pic = true; // 是否需要提交图片
									}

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
	 * The selector returns a list of path strings under outputList, and the preview returns
	 * LocalMedia objects under the same key, which are turned into paths. Either way, the full
	 * list replaces the current selection through loadImages. The preview branch does not check
	 * resultCode, only that data is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
			ArrayList<String> cameraPath = (ArrayList<String>) data
					.getSerializableExtra("outputList");
			loadImages(cameraPath);
		} else if (requestCode == ImagePreviewActivity.REQUEST_PREVIEW && data != null) {
			ArrayList<LocalMedia> imageList = (ArrayList<LocalMedia>) data
					.getSerializableExtra("outputList");
			ArrayList<String> paths = new ArrayList<String>();
			for (LocalMedia media : imageList) {
				paths.add(media.getPath());
			}
			loadImages(paths);
		}
	}

	/**
	 * Replaces the selection as a whole instead of appending: imagePaths is cleared and refilled,
	 * imageLocalMedias is rebuilt in the same order, and the slots are redrawn. An empty list
	 * leaves slot 0 as the add entry.
	 */
	private void loadImages(ArrayList<String> paths) {
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		imagePaths.clear();
		imagePaths.addAll(paths);

		imageLocalMedias.clear();
		for (int i = 0; i < imagePaths.size(); i++) {
			LocalMedia localMedia = new LocalMedia(imagePaths.get(i));
			imageLocalMedias.add(localMedia);
		}
		updateImage();
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(ArrayList<String> picpathArrayList) {
		// The dialog opened here stays up on success, where commitSendProfile takes over. Every
		// failure path in this method dismisses it.
		startProgressDialog(this, getString(R.string.waitting));
		try {
			AjaxParams params = new AjaxParams();
			// Fields are numbered from 1: four paths give bitmap_count 4 and bitmap_base1 to
			// bitmap_base4, each holding the value ImageUtil.scal returns for that path.
			params.put("bitmap_count", String.valueOf(picpathArrayList.size()));
			if (picpathArrayList != null) {
				for (int i = 0; i < picpathArrayList.size(); i++) {
					params.put("bitmap_base" + (i + 1),
							ImageUtil.scal(picpathArrayList.get(i)));
				}
			}

			// Sent as form parameters, unlike the JSON bodies of the other requests.
			new FinalHttp()
					.post("https://app.example/index.php/Home/HyyapiWrite/baseConvImage",
							params,
							new AjaxCallBack<String>() {
								// onStart, isProgress, onLoading and progress only hand off to the
								// base callback.
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public boolean isProgress() {
									return super.isProgress();
								}

								@Override
								public void onLoading(long count, long current) {
									super.onLoading(count, current);
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);

									// An empty body is treated the same as a rejected upload.
									if (!TextUtils.isEmpty(t)) {
										Log.e("water", "result = " + t);
										UploadDataResponData uploadDataResponData = new Gson()
												.fromJson(
														t,
														UploadDataResponData.class);
										if (uploadDataResponData != null
												&& uploadDataResponData.result) {
											// The reply's bitmap_base string is passed on whole
											// and decoded inside commitSendProfile.
											commitSendProfile(uploadDataResponData);
										} else {
											Common.showToast(
													ActivityPersonProfileAcitivity.this,
													R.string.add_profile_fail,
													Gravity.CENTER);
											stopProgressDialog();
										}
									} else {
										Common.showToast(
												ActivityPersonProfileAcitivity.this,
												R.string.add_profile_fail,
												Gravity.CENTER);
										stopProgressDialog();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									Common.showToast(
											ActivityPersonProfileAcitivity.this,
											R.string.add_profile_fail,
											Gravity.CENTER);
									stopProgressDialog();
								}

								@Override
								public AjaxCallBack<String> progress(
										boolean progress, int rate) {
									return super.progress(progress, rate);
								}

							});
		} catch (Exception e) {
			// Catches any exception thrown while building the parameters or starting the request,
			// so the dialog is dismissed.
			Common.showToast(this, R.string.add_profile_fail, Gravity.CENTER);
			stopProgressDialog();
		}

	}

	/**
	 * Builds the op AddSignUp request for the current user and activity. Each text field whose
	 * has_* flag is set must be non-empty: the first empty one shows its hint toast, re-enables
	 * the button, dismisses the dialog and returns without sending. School, major, class and
	 * student number are copied from shuXingResponData, and picture references from the upload
	 * reply. A true reply swaps the form for empty_layout, and a false one shows the server's
	 * errMsg.
	 */
	private void commitSendProfile(
			UploadDataResponData uploadDataResponData) {
		startProgressDialog(ActivityPersonProfileAcitivity.this,
				getString(R.string.waitting));
		// Disabled so a second tap cannot send the request again while it is running; every early
		// return below and both network callbacks enable it again.
		bottom_btn.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "AddSignUp");
		SharedPreferences preferences = getSharedPreferences("adminInfo",
				MODE_PRIVATE);
		String user_id = preferences.getString("user_id", "");
		map.put("user_id", user_id);
		map.put("activity_id", activity_id);

		// The checks run in a fixed order, so with name and phone both empty, only the name hint
		// appears.
		if (has_name) {
			String name = personprofile_name_txt.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_name_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("name", name);
			}
		}

		if (has_sex) {
			String sex = personprofile_sex_txt.getText().toString();
			if (TextUtils.isEmpty(sex)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_sex_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("sex", sex);
			}
		}

		if (has_phone) {
			String phone = personprofile_phonenum_txt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_phonenum_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("phone", phone);
			}
		}

		if (has_birth) {
			String birth = personprofile_birthday_txt.getText().toString();
			if (TextUtils.isEmpty(birth)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_birthday_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("birth", birth);
			}
		}

		if (has_idcard) {
			String idcard = personprofile_idcard_txt.getText().toString();
			if (TextUtils.isEmpty(idcard)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_idcard_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("idcard", idcard);
			}
		}

		if (has_zuoyongming) {
			String motto = personprofile_zuoyouming_txt.getText().toString();
			if (TextUtils.isEmpty(motto)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_zuoyouming_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("motto", motto);
			}
		}

		if (has_aihao) {
			String hobby = personprofile_aihao_txt.getText().toString();
			if (TextUtils.isEmpty(hobby)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_aihao_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("hobby", hobby);
			}
		}

		if (has_jianjie) {
			String summary = personprofile_jianjie_txt.getText().toString();
			if (TextUtils.isEmpty(summary)) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.personprofile_jianjie_hint, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				map.put("summary", summary);
			}
		}

		// The id is sent whenever the field is flagged; the name goes with it only when the server
		// supplied one.
		if (has_xuexiao) {
			map.put("school_id", shuXingResponData.school_id);
			if (!TextUtils.isEmpty(shuXingResponData.school_name)) {
				map.put("school_name", shuXingResponData.school_name);
			}
		}

		if (has_zhuanye) {
			map.put("major_id", shuXingResponData.major_id);
			if (!TextUtils.isEmpty(shuXingResponData.major_name)) {
				map.put("major_name", shuXingResponData.major_name);
			}
		}

		if (has_banji) {
			map.put("class_id", shuXingResponData.class_id);
			if (!TextUtils.isEmpty(shuXingResponData.class_name)) {
				map.put("class_name", shuXingResponData.class_name);
			}
		}

		// Student number is not checked here; an empty value is simply left out of the request.
		if (has_xuehao) {
			if (!TextUtils.isEmpty(shuXingResponData.studentID)) {
				map.put("studentID", shuXingResponData.studentID);
			}
		}

		// bitmap_base is a JSON string decoded into four named slots. Empty slots are skipped, so,
		// for example, with only base1 and base3 filled the list has two entries. A reply that
		// decodes to null stops the submit with a failure toast.
		if (has_pic) {
			UploadDataData uploadDataData = new Gson().fromJson(
					uploadDataResponData.bitmap_base, UploadDataData.class);
			if (uploadDataData == null) {
				Common.showToast(ActivityPersonProfileAcitivity.this,
						R.string.add_profile_fail, Gravity.CENTER);
				bottom_btn.setEnabled(true);
				stopProgressDialog();
				return;
			} else {
				ArrayList<String> imageArrayList = new ArrayList<String>();
				if (!TextUtils.isEmpty(uploadDataData.bitmap_base1)) {
					imageArrayList.add(uploadDataData.bitmap_base1);
				}

				if (!TextUtils.isEmpty(uploadDataData.bitmap_base2)) {
					imageArrayList.add(uploadDataData.bitmap_base2);
				}

				if (!TextUtils.isEmpty(uploadDataData.bitmap_base3)) {
					imageArrayList.add(uploadDataData.bitmap_base3);
				}

				if (!TextUtils.isEmpty(uploadDataData.bitmap_base4)) {
					imageArrayList.add(uploadDataData.bitmap_base4);
				}

				// Gson writes this list as a JSON array inside the request body.
				map.put("pic", imageArrayList);
			}
		}

		// Only the keys are logged, not the values entered by the user.
		Log.e("water", "map = " + map.keySet());
		try {
			new FinalHttp().post(
					"https://app.example/index.php/Home/HyyapiWrite/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// The button and the dialog are restored before the reply is parsed,
							// so both branches below leave the screen usable.
							bottom_btn.setEnabled(true);
							stopProgressDialog();
							String result = t.toString();
							Log.e("water", "commit result = " + result);
							PublicDataResponData response = new Gson()
									.fromJson(result,
											PublicDataResponData.class);
							if (response.result) {
								// After a successful sign-up the form is hidden and empty_layout
								// is shown in its place.
								huodong_personprofile_layout.setVisibility(View.GONE);
								empty_layout.setVisibility(View.VISIBLE);
							} else {
								Common.showToast(
										ActivityPersonProfileAcitivity.this,
										response.errMsg, Gravity.CENTER);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							bottom_btn.setEnabled(true);
							stopProgressDialog();
							Common.showToast(
									ActivityPersonProfileAcitivity.this,
									R.string.add_profile_fail, Gravity.CENTER);
						}

					});
		} catch (UnsupportedEncodingException e) {
			// Failing to build the body ends the same way as a network failure: the button is
			// enabled again, the dialog closes and a failure toast is shown.
			bottom_btn.setEnabled(true);
			stopProgressDialog();
			e.printStackTrace();
			Common.showToast(ActivityPersonProfileAcitivity.this,
					R.string.add_profile_fail, Gravity.CENTER);

		}
	}

}
