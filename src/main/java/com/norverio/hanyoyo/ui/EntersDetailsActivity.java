/*
 * Shows one entrant's detail page: profile, voter avatars, up to four photos, a paged comment
 * list, a gift panel with the user's points, a comment input with an emoji picker, and a share
 * action. onCreate reads the activity id, sign id and status from the launching intent, builds the
 * emoji pages, binds the views, then fires three independent JSON POST requests whose callbacks
 * fill those views; each request sends the user_id stored in the "adminInfo" preferences. Shared
 * fields link the parts: activityPlaerDetailResponData feeds sharing, picArrayList feeds the photo
 * viewer, and page_no and page_size drive pull-up paging. The tags on the gift layouts carry the
 * gift that liwu_send_txt sends. Emoji go into the input as "#[path]#" text covered by an image
 * span, so a posted comment holds the tag text.
 */
package com.norverio.hanyoyo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.FaceGVAdapter;
import com.norverio.hanyoyo.adapter.FaceVPAdapter;
import com.norverio.hanyoyo.adapter.LiuYanAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.LiWuData;
import com.norverio.hanyoyo.databean.LiuYanData;
import com.norverio.hanyoyo.response.ActivityCommentResponData;
import com.norverio.hanyoyo.response.ActivityGiftScoreResponData;
import com.norverio.hanyoyo.response.ActivityPlaerDetailResponData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.response.SendGiftScoreResponData;
import com.norverio.hanyoyo.widgets.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * Implements OnLayoutChangeListener so that size changes of the root layout can show when the soft
 * keyboard opens or closes; see onLayoutChange.
 */
@SuppressLint("NewApi")
public class EntersDetailsActivity extends BaseActivity implements
		View.OnLayoutChangeListener {
	private ImageView back_img, detail_more_img, face_img;
	private EditText send_comment_edit;
	private Button send_btn, geiliuyan_btn, songliwu_btn;
	/**
	 * Containers switched by clicks: liwu_layout is the gift panel, send_layout the input bar, and
	 * songliwu_layout the bar with the comment and gift buttons. liwu1 to liwu4_layout are gift
	 * slots whose selected state and tag mark the gift to send, and bottom is hidden for activity
	 * status 3.
	 */
	private LinearLayout liuyan_listview, more_layout, dianzan_layout,
			image_layout1, image_layout2, liwu1_layout, liwu2_layout,
			liwu3_layout, liwu4_layout, liwu_layout, send_layout,
			songliwu_layout,bottom;
	private RoundedImageView user_header_icon, dianzan_user1_icon,
			dianzan_user2_icon, dianzan_user3_icon;
	private TextView user_name, id_txt, user_sex, user_xingzuo, my_praise,
			jieshao_txt, share_txt, liuyancount_txt, liwu1_txt, liwu2_txt,
			liwu3_txt, liwu4_txt, liwu_score_txt, liwu_send_txt;
	private ImageView more_dianzan_img, image1, image2, image3, image4,
			liwu1_img, liwu2_img, liwu3_img, liwu4_img, shuru_back_img;
	/**
	 * Used by every image load on this page, so avatars, voter icons, photos and gift icons all
	 * show default_person while loading, for empty URLs and on failure, and are cached in memory
	 * and on disk.
	 */
	private DisplayImageOptions headOptions;
	/**
	 * Comments loaded so far. A refresh load replaces the list, a page load appends to it, and the
	 * whole list is redrawn each time.
	 */
	private ArrayList<LiuYanData> liuYanDatas = new ArrayList<LiuYanData>();
	private LiuYanAdapter liuYanAdapter;
	/**
	 * page_no is the last comment page requested and starts at 1. page_size is the page count from
	 * the last comment response and bounds pull-up paging. The ids and the status come from the
	 * intent extras.
	 */
	private int activity_id, user_sign_id, page_no = 1, page_size,activity_status;
	/**
	 * Photo URLs from the detail response, passed whole to the picture viewer together with the
	 * index of the tapped photo.
	 */
	private ArrayList<String> picArrayList;
	/**
	 * Last detail response. It stays null until that request succeeds, which showShare checks
	 * before sharing.
	 */
	private ActivityPlaerDetailResponData activityPlaerDetailResponData;
	private PullToRefreshScrollView scrollview;
	private Drawable manDrawable, womanDrawable;
	/**
	 * 表情
	 */
	private LinearLayout chat_face_container;
	/**
	 * 表情分页
	 */
	private ViewPager mViewPager;
	/**
	 * 底部小圆点
	 */
	private LinearLayout mDotsLayout;
	/**
	 * Grid size of one emoji page: 6 x 4 = 24 cells, of which 23 hold emoji and the last holds the
	 * delete icon.
	 */
	private int columns = 6;
	private int rows = 4;
	/**
	 * One GridView per emoji page, handed to the pager adapter in InitViewPager.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Emoji asset names, with the delete icon removed.
	 */
	private List<String> staticFacesList;
	private View activityRootView;
	// 获取屏幕尺寸
	private int screenHeight = 0;
	/**
	 * A third of the display height, e.g. 640 px on a 1920 px screen. The bottom of the root
	 * layout must move by more than this to count as the keyboard opening or closing.
	 */
	private int keyHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enters_detail);

		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_person)
		.showImageForEmptyUri(R.drawable.default_person)
		.showImageOnFail(R.drawable.default_person).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

// setCompoundDrawables draws a drawable within its own bounds, so the gender icons get bounds from
// their minimum size here; with the default empty bounds they would draw at zero size.
manDrawable = getResources().getDrawable(R.drawable.man_small);
womanDrawable = getResources().getDrawable(R.drawable.woman_small);
manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(),
		manDrawable.getMinimumHeight());
womanDrawable.setBounds(0, 0, womanDrawable.getMinimumWidth(),
		womanDrawable.getMinimumHeight());

activityRootView = findViewById(R.id.root_layout);
// The display height is read once here and only feeds the keyboard threshold.
screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
keyHeight = screenHeight / 3;
		// Bundle.getInt returns 0 for a missing key, so a launch without these extras uses id 0
		// and status 0.
		user_sign_id = getIntent().getExtras().getInt("user_sign_id");
		activity_id = getIntent().getExtras().getInt("activity_id");
		activity_status = getIntent().getExtras().getInt("activity_status");
		// Faces must be listed before initView, because initView builds the emoji pager from
		// staticFacesList. Views must be bound before the requests, because their callbacks write
		// into them.
		initStaticFaces();
		initView();
		// The three requests run independently and their callbacks can arrive in any order; each
		// writes only its own section of the page.
		getPlayerDetail();
		getLiuYanData(true);
		getUserLiWuScore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume so that keyboard-driven layout changes of the root view reach
		// onLayoutChange.
		activityRootView.addOnLayoutChangeListener(this);
	}

	/**
	 * Posts op GetAccessInformation with the activity, user and sign ids to the read endpoint and
	 * fills the profile section from the reply.
	 */
	private void getPlayerDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetAccessInformation");
		map.put("activity_id", activity_id);
		map.put("user_id",
				getSharedPreferences("adminInfo", MODE_PRIVATE).getString(
						"user_id", ""));
		map.put("sign_id", user_sign_id);
		Log.e("water", "map = " + new Gson().toJson(map));
		StringEntity entity = null;
		try {
			// The body is the map as UTF-8 JSON. The only exception caught is the
			// UnsupportedEncodingException of the StringEntity constructor, and it is only logged.
			entity = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fhp = new FinalHttp();
			fhp.post("https://api.example/index.php/Home/HyyapiRead/index",
					entity,null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							// The response is kept in the field so that the share action can read
							// share_url, headerpic and other_info later.
							activityPlaerDetailResponData = new Gson()
									.fromJson(result,
											ActivityPlaerDetailResponData.class);
							// Views are filled only when result is true. Otherwise, and on a
							// network failure, the section keeps its layout defaults.
							if (activityPlaerDetailResponData.result) {
								ImageLoader.getInstance().displayImage(
										activityPlaerDetailResponData.headerpic,
										user_header_icon, headOptions);
								user_name
										.setText(activityPlaerDetailResponData.name);
								id_txt.setText(activityPlaerDetailResponData.number
										+ getString(R.string.hao));
								user_sex.setText(activityPlaerDetailResponData.sex);
								if (!TextUtils
										.isEmpty(activityPlaerDetailResponData.sex)) {
									// Sex text containing 男 (male) gets the blue badge and the man
									// icon, and text containing 女 (female) gets the pink badge and
									// the woman icon. The constellation label shares the badge
									// colour, and any other text keeps the layout styling.
									if (activityPlaerDetailResponData.sex
											.contains("男")) {
										user_sex.setBackgroundResource(R.drawable.xcrount_man_5);
										user_xingzuo
												.setBackgroundResource(R.drawable.xcrount_man_5);
										user_sex.setTextColor(Color
												.parseColor("#8eb6eb"));
										user_xingzuo.setTextColor(Color
												.parseColor("#8eb6eb"));
										user_sex.setCompoundDrawables(
												manDrawable, null, null, null);
									} else if (activityPlaerDetailResponData.sex
											.contains("女")) {
										user_sex.setBackgroundResource(R.drawable.xcrount_woman_5);
										user_xingzuo
												.setBackgroundResource(R.drawable.xcrount_woman_5);
										user_sex.setTextColor(Color
												.parseColor("#ea8181"));
										user_xingzuo.setTextColor(Color
												.parseColor("#ea8181"));
										user_sex.setCompoundDrawables(
												womanDrawable, null, null, null);
									}
								}
								user_xingzuo
										.setText(activityPlaerDetailResponData.constellation);
								my_praise
										.setText(activityPlaerDetailResponData.number_votes
												+ getString(R.string.piao));
								// The intro may arrive with literal backslash-n sequences, which
								// are turned into real line breaks here.
								jieshao_txt
										.setText(activityPlaerDetailResponData.other_info
												.replace("\\n", "\n"));

								Type voterheaderpicType = new TypeToken<ArrayList<String>>() {
								}.getType();
								// voterheaderpic holds a JSON array of avatar URLs, which Gson
								// turns into a string list.
								ArrayList<String> voterheaderpicArrayList = new Gson()
										.fromJson(
												activityPlaerDetailResponData.voterheaderpic,
												voterheaderpicType);
								// Up to three avatars are shown. One URL shows icon 1, two show
								// icons 1 and 2, and three or more show all three icons with the
								// first three URLs. The more button appears whenever any voter
								// exists, and an empty list hides the whole row.
								if (voterheaderpicArrayList.size() > 0) {
									dianzan_layout
											.setVisibility(View.VISIBLE);
									if (voterheaderpicArrayList.size() == 1) {
										dianzan_user1_icon
												.setVisibility(View.VISIBLE);
										dianzan_user2_icon
												.setVisibility(View.GONE);
										dianzan_user3_icon
												.setVisibility(View.GONE);
										more_dianzan_img
												.setVisibility(View.VISIBLE);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(0),
														dianzan_user1_icon,
														headOptions);
									} else if (voterheaderpicArrayList.size() == 2) {
										dianzan_user1_icon
												.setVisibility(View.VISIBLE);
										dianzan_user2_icon
												.setVisibility(View.VISIBLE);
										dianzan_user3_icon
												.setVisibility(View.GONE);
										more_dianzan_img
												.setVisibility(View.VISIBLE);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(0),
														dianzan_user1_icon,
														headOptions);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(1),
														dianzan_user2_icon,
														headOptions);
									} else {
										dianzan_user1_icon
												.setVisibility(View.VISIBLE);
										dianzan_user2_icon
												.setVisibility(View.VISIBLE);
										dianzan_user3_icon
												.setVisibility(View.VISIBLE);
										more_dianzan_img
												.setVisibility(View.VISIBLE);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(0),
														dianzan_user1_icon,
														headOptions);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(1),
														dianzan_user2_icon,
														headOptions);
										ImageLoader
												.getInstance()
												.displayImage(
														voterheaderpicArrayList
																.get(2),
														dianzan_user3_icon,
														headOptions);
									}
								} else {
									dianzan_layout.setVisibility(View.GONE);
								}
								Type picType = new TypeToken<ArrayList<String>>() {
								}.getType();
								// pic is parsed the same way. Row 1 holds image1 and image2, row 2
								// holds image3 and image4, so three URLs show both rows with
								// image4 gone. Each count from zero to four has its own branch.
								picArrayList = new Gson()
										.fromJson(
												activityPlaerDetailResponData.pic,
												picType);

								if (picArrayList.size() == 0) {
									image_layout1.setVisibility(View.GONE);
									image_layout2.setVisibility(View.GONE);
								} else if (picArrayList.size() == 1) {
									image_layout1.setVisibility(View.VISIBLE);
									image_layout2.setVisibility(View.GONE);
									image1.setVisibility(View.VISIBLE);
									image2.setVisibility(View.GONE);
									image3.setVisibility(View.GONE);
									image4.setVisibility(View.GONE);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(0), image1,
											headOptions);
								} else if (picArrayList.size() == 2) {
									image_layout1.setVisibility(View.VISIBLE);
									image_layout2.setVisibility(View.GONE);
									image1.setVisibility(View.VISIBLE);
									image2.setVisibility(View.VISIBLE);
									image3.setVisibility(View.GONE);
									image4.setVisibility(View.GONE);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(0), image1,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(1), image2,
											headOptions);
								} else if (picArrayList.size() == 3) {
									image_layout1.setVisibility(View.VISIBLE);
									image_layout2.setVisibility(View.VISIBLE);
									image1.setVisibility(View.VISIBLE);
									image2.setVisibility(View.VISIBLE);
									image3.setVisibility(View.VISIBLE);
									image4.setVisibility(View.GONE);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(0), image1,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(1), image2,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(2), image3,
											headOptions);
								} else if (picArrayList.size() == 4) {
									image_layout1.setVisibility(View.VISIBLE);
									image_layout2.setVisibility(View.VISIBLE);
									image1.setVisibility(View.VISIBLE);
									image2.setVisibility(View.VISIBLE);
									image3.setVisibility(View.VISIBLE);
									image4.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(0), image1,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(1), image2,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(2), image3,
											headOptions);
									ImageLoader.getInstance().displayImage(
											picArrayList.get(3), image4,
											headOptions);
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
	 * Posts op GetCommentList for page_no. With refresh true the reply replaces liuYanDatas; with
	 * false it is appended, as pull-up paging does. Either way the container is cleared and every
	 * comment is inflated again.
	 */
	private void getLiuYanData(final boolean refresh) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetCommentList");
		map.put("activity_id", activity_id);
		map.put("user_id",
				getSharedPreferences("adminInfo", MODE_PRIVATE).getString(
						"user_id", ""));
		map.put("sign_id", user_sign_id);
		map.put("page_no", page_no);
		Log.e("water", "map = " + new Gson().toJson(map));
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fhp = new FinalHttp();
			fhp.post("https://api.example/index.php/Home/HyyapiRead/index",
					entity,null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							// The pull-to-refresh spinner is stopped on success, on failure and on
							// an encoding error, so a pull always ends. scrollview is null only
							// before initView.
							if (scrollview != null) {
								scrollview.onRefreshComplete();
							}
							ActivityCommentResponData activityCommentResponData = new Gson()
									.fromJson(result,
											ActivityCommentResponData.class);
							if (activityCommentResponData.result) {
								liuyan_listview.removeAllViews();
								// comment_page_size is stored as page_size and compared with
								// page_no on the next pull-up.
								page_size = activityCommentResponData.comment_page_size;
								Type liuyanType = new TypeToken<ArrayList<LiuYanData>>() {
								}.getType();
								if (refresh) {
									liuYanDatas = new Gson()
											.fromJson(
													activityCommentResponData.data,
													liuyanType);
								} else {
									ArrayList<LiuYanData> liuYanDatas2 = new Gson()
											.fromJson(
													activityCommentResponData.data,
													liuyanType);
									liuYanDatas.addAll(liuYanDatas2);
								}
								// The label counts the comments loaded so far, not a server total;
								// with ten comments per page it reads 10 after page 1 and 20 after
								// page 2.
								liuyancount_txt.setText(String.format(
										getString(R.string.liuyancount),
										liuYanDatas.size()));
								for (int i = 0; i < liuYanDatas.size(); i++) {
									View view = LayoutInflater
											.from(EntersDetailsActivity.this)
											.inflate(R.layout.liuyan_item, null,
													false);
									TextView liuyan_name_txt = (TextView) view
											.findViewById(R.id.liuyan_name_txt);
									TextView liuyan_time_txt = (TextView) view
											.findViewById(R.id.liuyan_time_txt);
									TextView liuyan_content_txt = (TextView) view
											.findViewById(R.id.liuyan_content_txt);
									// Rows are inflated with a null parent, so they get explicit
									// params to fill the width of the LinearLayout.
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									view.setLayoutParams(params);
									LiuYanData liuYanData = liuYanDatas.get(i);
									// Comments flagged is_oneself are drawn in blue in all three
									// text fields.
									if (liuYanData.is_oneself) {
										liuyan_name_txt.setTextColor(Color
												.parseColor("#0779e4"));
										liuyan_time_txt.setTextColor(Color
												.parseColor("#0779e4"));
										liuyan_content_txt.setTextColor(Color
												.parseColor("#0779e4"));

									}
									liuyan_name_txt
											.setText(liuYanData.user_name);
									liuyan_time_txt.setText(liuYanData.time);
									// Text containing face/png markup goes through Common.handler
									// with the activity context; any other text is set as it is.
									if (liuYanData.comment_content
											.contains("face/png")) {
										liuyan_content_txt
												.setText(Common
														.handler(
																EntersDetailsActivity.this.mContext,
																liuYanData.comment_content));
									} else {
										liuyan_content_txt
												.setText(liuYanData.comment_content);
									}
									liuyan_listview.addView(view);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (scrollview != null) {
								scrollview.onRefreshComplete();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (scrollview != null) {
				scrollview.onRefreshComplete();
			}
		}
	}

	/**
	 * Posts op GetGiftList for the user. The reply gives the user's points and the gift list for
	 * up to four slots.
	 */
	private void getUserLiWuScore() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "GetGiftList");
		map.put("user_id",
				getSharedPreferences("adminInfo", MODE_PRIVATE).getString(
						"user_id", ""));
		Log.e("water", "map = " + new Gson().toJson(map));
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fhp = new FinalHttp();
			fhp.post("https://api.example/index.php/Home/HyyapiRead/index",
					entity,null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							ActivityGiftScoreResponData activityGiftScoreResponData = new Gson()
									.fromJson(result,
											ActivityGiftScoreResponData.class);
							if (activityGiftScoreResponData.result) {
								liwu_score_txt
										.setText(String
												.format(getString(R.string.liwu_myscore),
														activityGiftScoreResponData.integral));
								// The points are also saved as the string user_score in adminInfo.
								// commit writes synchronously.
								SharedPreferences sp = getSharedPreferences(
										"adminInfo", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(
										"user_score",
										activityGiftScoreResponData.integral
												+ "");
								editor.commit();

								Type liwuType = new TypeToken<ArrayList<LiWuData>>() {
								}.getType();
								// Each visible slot gets its LiWuData as the layout's tag, and the
								// send button reads that tag back. The label formats the gift's
								// vg_integ and vg_vote_num. Slots beyond the gift count are
								// hidden, so two gifts show slots 1 and 2 and hide slots 3 and 4.
								ArrayList<LiWuData> liWuDatas = new Gson()
										.fromJson(
												activityGiftScoreResponData.data,
												liwuType);
								if (liWuDatas.size() == 0) {
									liwu1_layout.setVisibility(View.GONE);
									liwu2_layout.setVisibility(View.GONE);
									liwu3_layout.setVisibility(View.GONE);
									liwu4_layout.setVisibility(View.GONE);
								} else if (liWuDatas.size() == 1) {
									liwu1_layout.setVisibility(View.VISIBLE);
									liwu2_layout.setVisibility(View.GONE);
									liwu3_layout.setVisibility(View.GONE);
									liwu4_layout.setVisibility(View.GONE);
									liwu1_layout.setTag(liWuDatas.get(0));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(0).vg_pic,
											liwu1_img, headOptions);
									liwu1_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(0).vg_integ,
															liWuDatas.get(0).vg_vote_num));
								} else if (liWuDatas.size() == 2) {
									liwu1_layout.setVisibility(View.VISIBLE);
									liwu2_layout.setVisibility(View.VISIBLE);
									liwu3_layout.setVisibility(View.GONE);
									liwu4_layout.setVisibility(View.GONE);
									liwu1_layout.setTag(liWuDatas.get(0));
									liwu2_layout.setTag(liWuDatas.get(1));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(0).vg_pic,
											liwu1_img, headOptions);
									liwu1_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(0).vg_integ,
															liWuDatas.get(0).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(1).vg_pic,
											liwu2_img, headOptions);
									liwu2_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(1).vg_integ,
															liWuDatas.get(1).vg_vote_num));
								} else if (liWuDatas.size() == 3) {
									liwu1_layout.setVisibility(View.VISIBLE);
									liwu2_layout.setVisibility(View.VISIBLE);
									liwu3_layout.setVisibility(View.VISIBLE);
									liwu4_layout.setVisibility(View.GONE);
									liwu1_layout.setTag(liWuDatas.get(0));
									liwu2_layout.setTag(liWuDatas.get(1));
									liwu3_layout.setTag(liWuDatas.get(2));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(0).vg_pic,
											liwu1_img, headOptions);
									liwu1_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(0).vg_integ,
															liWuDatas.get(0).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(1).vg_pic,
											liwu2_img, headOptions);
									liwu2_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(1).vg_integ,
															liWuDatas.get(1).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(2).vg_pic,
											liwu3_img, headOptions);
									liwu3_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(2).vg_integ,
															liWuDatas.get(2).vg_vote_num));
								} else if (liWuDatas.size() == 4) {
									liwu1_layout.setVisibility(View.VISIBLE);
									liwu2_layout.setVisibility(View.VISIBLE);
									liwu3_layout.setVisibility(View.VISIBLE);
									liwu4_layout.setVisibility(View.VISIBLE);
									liwu1_layout.setTag(liWuDatas.get(0));
									liwu2_layout.setTag(liWuDatas.get(1));
									liwu3_layout.setTag(liWuDatas.get(2));
									liwu4_layout.setTag(liWuDatas.get(3));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(0).vg_pic,
											liwu1_img, headOptions);
									liwu1_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(0).vg_integ,
															liWuDatas.get(0).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(1).vg_pic,
											liwu2_img, headOptions);
									liwu2_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(1).vg_integ,
															liWuDatas.get(1).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(2).vg_pic,
											liwu3_img, headOptions);
									liwu3_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(2).vg_integ,
															liWuDatas.get(2).vg_vote_num));
									ImageLoader.getInstance().displayImage(
											liWuDatas.get(3).vg_pic,
											liwu4_img, headOptions);
									liwu4_txt
											.setText(String
													.format(getString(R.string.liwu_score),
															liWuDatas.get(3).vg_integ,
															liWuDatas.get(3).vg_vote_num));
								}
							} else {
								// A false result, a network failure or an encoding error all show
								// 0 points.
								liwu_score_txt.setText(String.format(
										getString(R.string.liwu_myscore), "0"));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							liwu_score_txt.setText(String.format(
									getString(R.string.liwu_myscore), "0"));
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			liwu_score_txt.setText(String.format(
					getString(R.string.liwu_myscore), "0"));
		}
	}

	private void initView() {
		liuyan_listview = (LinearLayout) findViewById(R.id.liuyan_listview);
		more_dianzan_img = (ImageView) findViewById(R.id.more_dianzan_img);
		back_img = (ImageView) findViewById(R.id.back_img);
		detail_more_img = (ImageView) findViewById(R.id.detail_more_img);
		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		share_txt = (TextView) findViewById(R.id.share_txt);
		share_txt.setOnClickListener(onClickListener);
		more_dianzan_img.setOnClickListener(onClickListener);
		back_img.setOnClickListener(onClickListener);
		detail_more_img.setOnClickListener(onClickListener);
		face_img = (ImageView) findViewById(R.id.face_img);
		send_comment_edit = (EditText) findViewById(R.id.send_comment_edit);
		send_btn = (Button) findViewById(R.id.send_btn);
		user_header_icon = (RoundedImageView) findViewById(R.id.user_header_icon);
		dianzan_user1_icon = (RoundedImageView) findViewById(R.id.dianzan_user1_icon);
		dianzan_user2_icon = (RoundedImageView) findViewById(R.id.dianzan_user2_icon);
		dianzan_user3_icon = (RoundedImageView) findViewById(R.id.dianzan_user3_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		id_txt = (TextView) findViewById(R.id.id_txt);
		user_sex = (TextView) findViewById(R.id.user_sex);
		user_xingzuo = (TextView) findViewById(R.id.user_xingzuo);
		my_praise = (TextView) findViewById(R.id.my_praise);
		jieshao_txt = (TextView) findViewById(R.id.jieshao_txt);
		dianzan_layout = (LinearLayout) findViewById(R.id.dianzan_layout);
		image_layout1 = (LinearLayout) findViewById(R.id.image_layout1);
		image_layout2 = (LinearLayout) findViewById(R.id.image_layout2);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image1.setOnClickListener(onClickListener);
		image2.setOnClickListener(onClickListener);
		image3.setOnClickListener(onClickListener);
		image4.setOnClickListener(onClickListener);

		liuyancount_txt = (TextView) findViewById(R.id.liuyancount_txt);

		liwu_layout = (LinearLayout) findViewById(R.id.liwu_layout);
		liwu1_layout = (LinearLayout) findViewById(R.id.liwu1_layout);
		liwu2_layout = (LinearLayout) findViewById(R.id.liwu2_layout);
		liwu3_layout = (LinearLayout) findViewById(R.id.liwu3_layout);
		liwu4_layout = (LinearLayout) findViewById(R.id.liwu4_layout);
		liwu1_txt = (TextView) findViewById(R.id.liwu1_txt);
		liwu2_txt = (TextView) findViewById(R.id.liwu2_txt);
		liwu3_txt = (TextView) findViewById(R.id.liwu3_txt);
		liwu4_txt = (TextView) findViewById(R.id.liwu4_txt);
		liwu1_img = (ImageView) findViewById(R.id.liwu1_img);
		liwu2_img = (ImageView) findViewById(R.id.liwu2_img);
		liwu3_img = (ImageView) findViewById(R.id.liwu3_img);
		liwu4_img = (ImageView) findViewById(R.id.liwu4_img);
		liwu_score_txt = (TextView) findViewById(R.id.liwu_score_txt);
		liwu_send_txt = (TextView) findViewById(R.id.liwu_send_txt);

		songliwu_layout = (LinearLayout) findViewById(R.id.songliwu_layout);
		geiliuyan_btn = (Button) findViewById(R.id.geiliuyan_btn);
		songliwu_btn = (Button) findViewById(R.id.songliwu_btn);
		send_layout = (LinearLayout) findViewById(R.id.send_layout);
		shuru_back_img = (ImageView) findViewById(R.id.shuru_back_img);

		face_img.setOnClickListener(onClickListener);
		send_btn.setOnClickListener(onClickListener);
		send_comment_edit.setOnClickListener(onClickListener);
		liwu1_layout.setOnClickListener(onClickListener);
		liwu2_layout.setOnClickListener(onClickListener);
		liwu3_layout.setOnClickListener(onClickListener);
		liwu4_layout.setOnClickListener(onClickListener);
		liwu_send_txt.setOnClickListener(onClickListener);
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mViewPager = (ViewPager) this.findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) this.findViewById(R.id.face_dots_container);
		InitViewPager();
		geiliuyan_btn.setOnClickListener(onClickListener);
		songliwu_btn.setOnClickListener(onClickListener);
		shuru_back_img.setOnClickListener(onClickListener);

		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		// Pull-down only ends the refresh at once; pull-up loads the next comment page. With
		// page_no 1 and page_size 3 it loads page 2 and appends it. At page 3 it posts message 100
		// instead, so a toast says there is no more content.
		scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						refreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								EntersDetailsActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						if (page_no >= page_size) {
							Message msg = new Message();
							msg.what = 100;
							mHandler.sendMessageDelayed(msg, 1000);
						} else {
							page_no++;
							getLiuYanData(false);
						}
					}
				});
		// Status 3 hides the bottom bar, which removes the comment and gift actions from the page.
		bottom = (LinearLayout) findViewById(R.id.bottom);
		if(activity_status == 3){
			bottom.setVisibility(View.GONE);
		}
	}

	private void initStaticFaces() {
		try {
			// Lists the file names under the face/png assets folder. The delete icon is removed
			// afterwards so that it is not shown as an emoji, since each page appends it at its
			// end. If the listing throws, the list keeps whatever was added before the error.
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");
			// 将Assets中的表情名称转为字符串一一添加进staticFacesList
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			// 去掉删除图标
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts op AddGivingGifts with the chosen gift's vg_id to the write endpoint while a progress
	 * dialog is shown.
	 */
	private void sendGift(LiWuData liWuData) {
		startProgressDialog(EntersDetailsActivity.this,
				getString(R.string.waitting));
		// The send button stays disabled until the reply, a failure or an encoding error. Each of
		// these re-enables it and closes the dialog, so a tap sends only one gift at a time.
		liwu_send_txt.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "AddGivingGifts");
		map.put("user_id",
				getSharedPreferences("adminInfo", MODE_PRIVATE).getString(
						"user_id", ""));
		map.put("activity_id", activity_id);
		map.put("sign_id", user_sign_id);
		map.put("vg_id", liWuData.vg_id);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fhp = new FinalHttp();
			fhp.post("https://api.example/index.php/Home/HyyapiWrite/index",
					entity,null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							liwu_send_txt.setEnabled(true);
							String result = t.toString();
							SendGiftScoreResponData sendGiftScoreResponData = new Gson()
									.fromJson(result,
											SendGiftScoreResponData.class);
							if (sendGiftScoreResponData.result) {
								Common.showToast(
										EntersDetailsActivity.this,
										R.string.send_gift_success,
										Gravity.CENTER);
								// On success the points and the vote count are taken from this
								// reply (user_integral and current_votes); the detail is not
								// reloaded.
								liwu_score_txt
										.setText(String
												.format(getString(R.string.liwu_myscore),
														sendGiftScoreResponData.user_integral));
								my_praise
										.setText(sendGiftScoreResponData.current_votes
												+ getString(R.string.piao));

							} else {
								Common.showToast(
										EntersDetailsActivity.this,
										R.string.send_gift_fail,
										Gravity.CENTER);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							liwu_send_txt.setEnabled(true);
							stopProgressDialog();
							Common.showToast(EntersDetailsActivity.this,
									R.string.send_gift_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			liwu_send_txt.setEnabled(true);
			stopProgressDialog();
			Common.showToast(EntersDetailsActivity.this,
					R.string.send_gift_fail, Gravity.CENTER);
		}
	}

	/**
	 * Posts op AddCommentPlayer with the typed text, emoji tags included, to the write endpoint.
	 */
	private void sendComment(String reply) {
		startProgressDialog(EntersDetailsActivity.this,
				getString(R.string.waitting));
		// Disabled the same way as the gift button. Every outcome re-enables it and closes the
		// dialog.
		send_btn.setEnabled(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "AddCommentPlayer");
		map.put("user_id",
				getSharedPreferences("adminInfo", MODE_PRIVATE).getString(
						"user_id", ""));
		map.put("sign_id", user_sign_id);
		map.put("comment_content", reply);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(map), "UTF-8");
			FinalHttp fhp = new FinalHttp();
			fhp.post("https://api.example/index.php/Home/HyyapiWrite/index",
					entity,null, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							stopProgressDialog();
							send_btn.setEnabled(true);
							String result = t.toString();
							PublicDataResponData publicDataResponData = new Gson()
									.fromJson(result,
											PublicDataResponData.class);
							// After a successful post the input and its tag are cleared and the
							// list reloads from page 1 with refresh true, so paging restarts and
							// the new comment appears as the server orders page 1.
							if (publicDataResponData.result) {
								send_comment_edit.setText("");
								send_comment_edit.setTag(null);
								page_no = 1;
								getLiuYanData(true);
							} else {
								stopProgressDialog();
								Common.showToast(
										EntersDetailsActivity.this,
										R.string.send_comment_fail,
										Gravity.CENTER);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							send_btn.setEnabled(true);
							stopProgressDialog();
							Common.showToast(EntersDetailsActivity.this,
									R.string.send_comment_fail, Gravity.CENTER);
						}
					});
		} catch (UnsupportedEncodingException e) {
			send_btn.setEnabled(true);
			stopProgressDialog();
			Common.showToast(EntersDetailsActivity.this,
					R.string.send_comment_fail, Gravity.CENTER);
		}
	}

	/**
	 * 初始化表情viewpager
	 */
	private void InitViewPager() {
		// 获取页数
		for (int i = 0; i < getPagerCount(); i++) {
			// Builds one grid page and one 16 x 16 dot per page, so 50 emoji give 3 pages and 3
			// dots. The adapter takes the page list, and the first dot starts selected to match
			// page 0.
			views.add(viewPagerItem(i));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16,
					16);
			mDotsLayout.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// 设置第1个图标为选中
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	/**
	 * 底部小圆点图标初始化
	 */
	private ImageView dotsItem(int position) {
		// Inflates the dot layout and returns its face_dot image, with the page index as its view
		// id.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * ViewPager获取分页数
	 */
	private int getPagerCount() {
		// Pages needed at 23 emoji per page, rounding up: 46 emoji give 46 / 23 = 2 pages, and 50
		// give 50 / 23 + 1 = 3.
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count
				/ (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}

	/**
	 * ViewPager子项
	 * 
	 * @param position
	 * @return
	 */
	private View viewPagerItem(int position) {
		// Builds the page at position from the 23 emoji starting at position * 23, cut off at the
		// end of the list, and then appends the delete icon. With 50 emoji, page 2 takes indices
		// 46 to 49, so it has 4 emoji and the delete icon.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		subList.addAll(staticFacesList
				.subList(
						position * (columns * rows - 1),
						(columns * rows - 1) * (position + 1) > staticFacesList
								.size() ? staticFacesList.size()
								: (columns * rows - 1) * (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The second child of the tapped cell is a TextView holding the asset name. The delete
			// icon's name calls delete; any other name becomes an image span through getFace and
			// is inserted. Errors, such as a cell of another shape, are only logged.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					String png = ((TextView) ((LinearLayout) view)
							.getChildAt(1)).getText().toString();
					if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
						insert(getFace(png));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/**
	 * 向输入框里添加表情
	 */
	private void insert(CharSequence text) {
		// Replaces any selected text with the new text: the selection is removed first, and the
		// text then goes in at the cursor, which now sits where the selection began.
		int iCursorStart = Selection.getSelectionStart(send_comment_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd(send_comment_edit.getText());
		if (iCursorStart != iCursorEnd) {
			send_comment_edit.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(send_comment_edit.getText());
		send_comment_edit.getText().insert(iCursor, text);
	}

	/**
	 * 删除图标执行事件
	 * 
	 * 有选中内容时删除选中内容；光标前是表情时整体删除该表情，否则删除一个字符
	 */
	private void delete() {
		// With a selection it removes the selection. With a plain cursor it removes a whole emoji
		// tag if one ends at the cursor, else one character. Empty text or a cursor at 0 does
		// nothing.
		if (send_comment_edit.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd(send_comment_edit
					.getText());
			int iCursorStart = Selection.getSelectionStart(send_comment_edit
					.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						// The sample tag only supplies the length, 29 characters, which is the
						// length of every tag that isDeletePng accepts. A cursor at 35 right after
						// a tag deletes characters 6 to 35.
						String st = "#[face/png/f_static_000.png]#";
						send_comment_edit
								.getText()
								.delete(iCursorEnd - (st.length()),
										iCursorEnd);
					} else {
						send_comment_edit.getText().delete(iCursorEnd - 1,iCursorEnd);
					}
				} else {
					send_comment_edit.getText().delete(iCursorStart,iCursorEnd);
				}
			}
		}
	}

	/**
	 * Tells whether the 29 characters before cursor form a face tag: "#[face/png/f_static_", three
	 * digits, any one character, then "png]#". Returns false when fewer than 29 characters come
	 * before the cursor.
	 */
	private boolean isDeletePng(int cursor) {
		String st = "#[face/png/f_static_000.png]#";
		String content = send_comment_edit.getText().toString()
				.substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(
					content.length() - st.length(), content.length());
			String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	/**
	 * 转成 ImageSpan
	 * 
	 * @param png
	 * @return
	 */
	private SpannableStringBuilder getFace(String png) {
		// Builds "#[png]#" and covers all of it with an ImageSpan of the asset decoded as a
		// bitmap. The input shows the picture, while the text stays the tag that is posted and
		// that isDeletePng looks for. If the asset cannot be opened, the builder still holds the
		// tag, without the span.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			/**
			 * 文字#[png]#，用对应的表情图片覆盖显示
			 */
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			InputStream face = getAssets().open(png);
			sb.setSpan(new ImageSpan(this, BitmapFactory
					.decodeStream(face)), sb.length()
					- tempText.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			face.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * 表情页切换时，底部小圆点
	 * 
	 * 
	 */
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Clears every dot, then selects the dot at the new page index. This works because the
		 * dots were added in page order.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(arg0).setSelected(true);
		}

	}

	/**
	 * Hides the keyboard from the focused view's window unless the window's soft input mode is
	 * SOFT_INPUT_STATE_HIDDEN. With nothing focused it does nothing.
	 */
	private void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Forces the keyboard up for the comment input, under the same mode and focus checks as
	 * hideSoftInputView.
	 */
	private void showSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.showSoftInput(send_comment_edit,
						InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * Message 100 comes from pull-up paging when no pages remain. Handled one second later, it
	 * ends the refresh and shows the no-more-content toast; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (scrollview != null) {
					scrollview.onRefreshComplete();
				}
				Common.showToast(EntersDetailsActivity.this,
						R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.detail_more_img:
				// Toggles the more menu, which holds the share entry.
				if (more_layout.getVisibility() != View.VISIBLE) {
					more_layout.setVisibility(View.VISIBLE);
				} else {
					more_layout.setVisibility(View.GONE);
				}
				break;
			// Sharing also closes the more menu.
			case R.id.share_txt:
				showShare();
				more_layout.setVisibility(View.GONE);
				break;
			// Opens TouPiaoListActivity with activity_id and sign_id extras.
			case R.id.more_dianzan_img:
				Intent intent = new Intent();
				intent.setClass(EntersDetailsActivity.this,
						TouPiaoListActivity.class);
				intent.putExtra("activity_id", activity_id);
				intent.putExtra("sign_id", user_sign_id);
				startActivity(intent);
				break;
			// Each photo opens PicShowActivity with the full URL list and its own index, from 0
			// for image1 to 3 for image4.
			case R.id.image1:
				Intent image1Intent = new Intent();
				image1Intent.setClass(EntersDetailsActivity.this.mContext, PicShowActivity.class);
				image1Intent.putExtra("imageurls", picArrayList);
				image1Intent.putExtra("current", 0);
				EntersDetailsActivity.this.mContext.startActivity(image1Intent);
				break;
			case R.id.image2:
				Intent image2Intent = new Intent();
				image2Intent.setClass(EntersDetailsActivity.this.mContext, PicShowActivity.class);
				image2Intent.putExtra("imageurls", picArrayList);
				image2Intent.putExtra("current", 1);
				EntersDetailsActivity.this.mContext.startActivity(image2Intent);
				break;
			case R.id.image3:
				Intent image3Intent = new Intent();
				image3Intent.setClass(EntersDetailsActivity.this.mContext, PicShowActivity.class);
				image3Intent.putExtra("imageurls", picArrayList);
				image3Intent.putExtra("current", 2);
				EntersDetailsActivity.this.mContext.startActivity(image3Intent);
				break;
			case R.id.image4:
				Intent image4Intent = new Intent();
				image4Intent.setClass(EntersDetailsActivity.this.mContext, PicShowActivity.class);
				image4Intent.putExtra("imageurls", picArrayList);
				image4Intent.putExtra("current", 3);
				EntersDetailsActivity.this.mContext.startActivity(image4Intent);
				break;
			// The gift slots act as a single choice: tapping one selects it and deselects the
			// other three.
			case R.id.liwu1_layout:
				liwu1_layout.setSelected(true);
				liwu2_layout.setSelected(false);
				liwu3_layout.setSelected(false);
				liwu4_layout.setSelected(false);
				break;
			case R.id.liwu2_layout:
				liwu1_layout.setSelected(false);
				liwu2_layout.setSelected(true);
				liwu3_layout.setSelected(false);
				liwu4_layout.setSelected(false);
				break;
			case R.id.liwu3_layout:
				liwu1_layout.setSelected(false);
				liwu2_layout.setSelected(false);
				liwu3_layout.setSelected(true);
				liwu4_layout.setSelected(false);
				break;
			case R.id.liwu4_layout:
				liwu1_layout.setSelected(false);
				liwu2_layout.setSelected(false);
				liwu3_layout.setSelected(false);
				liwu4_layout.setSelected(true);
				break;
			case R.id.liwu_send_txt:
				// Sends the gift tagged on the first selected slot. If no slot is selected, the
				// tap does nothing.
				if (liwu1_layout.isSelected()) {
					LiWuData liWuData1 = (LiWuData) liwu1_layout.getTag();
					sendGift(liWuData1);
				} else if (liwu2_layout.isSelected()) {
					LiWuData liWuData2 = (LiWuData) liwu2_layout.getTag();
					sendGift(liWuData2);
				} else if (liwu3_layout.isSelected()) {
					LiWuData liWuData3 = (LiWuData) liwu3_layout.getTag();
					sendGift(liWuData3);
				} else if (liwu4_layout.isSelected()) {
					LiWuData liWuData4 = (LiWuData) liwu4_layout.getTag();
					sendGift(liWuData4);
				}
				break;
			// Switches the bottom area from the action buttons to the comment input and closes the
			// gift panel.
			case R.id.geiliuyan_btn:
				liwu_layout.setVisibility(View.GONE);
				songliwu_layout.setVisibility(View.GONE);
				send_layout.setVisibility(View.VISIBLE);
				break;
			// Shows the gift panel; the action bar stays visible.
			case R.id.songliwu_btn:
				liwu_layout.setVisibility(View.VISIBLE);
				break;
			// Back from the input: restores the action buttons and hides both the input bar and
			// the gift panel.
			case R.id.shuru_back_img:
				songliwu_layout.setVisibility(View.VISIBLE);
				send_layout.setVisibility(View.GONE);
				liwu_layout.setVisibility(View.GONE);
				break;
			// Tapping into the input closes the emoji grid.
			case R.id.send_comment_edit:
				chat_face_container.setVisibility(View.GONE);
				break;
			// Toggles the emoji grid and hides the keyboard either way.
			case R.id.face_img:
				if (chat_face_container.getVisibility() == View.GONE) {
					chat_face_container.setVisibility(View.VISIBLE);
				} else {
					chat_face_container.setVisibility(View.GONE);
				}
				hideSoftInputView();
				break;
			case R.id.send_btn:
				// The text read here includes emoji tags as plain #[...]# text. Empty input sends
				// nothing, but the keyboard and the emoji grid still close.
				String reply = send_comment_edit.getText().toString();
				hideSoftInputView();
				chat_face_container.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(reply)) {
					sendComment(reply);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		// Compares the old and new bottom of the root layout: a drop of more than keyHeight means
		// the keyboard opened, and a rise of more than keyHeight means it closed. With keyHeight
		// 640, a bottom going from 1000 to 1800 counts as closing. Zero bottoms, as on a first
		// layout, are ignored. On close with empty input, the text, hint and tag are cleared.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			// 软键盘弹起，不做处理
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > keyHeight) {
			// 软键盘关闭
			if (TextUtils.isEmpty(send_comment_edit.getText().toString())) {
				send_comment_edit.setText("");
				send_comment_edit.setHint("");
				send_comment_edit.setTag(null);
			}
		}
	}

	/**
	 * Shares the entrant only once the detail response has a share_url; before that, or when it is
	 * empty, it shows share_null.
	 */
	private void showShare() {
		if (activityPlaerDetailResponData == null
				|| TextUtils.isEmpty(activityPlaerDetailResponData.share_url)) {
			Common.showToast(EntersDetailsActivity.this, R.string.share_null,
					Gravity.CENTER);
		} else {
			String contentString = "";
			// An intro longer than 30 characters becomes its first 29 characters plus "...", so 40
			// characters give a 32-character title. A shorter intro is used whole.
			if (activityPlaerDetailResponData.other_info.length() > 30) {
				contentString = activityPlaerDetailResponData.other_info
						.substring(0, 29) + "...";
			} else {
				contentString = activityPlaerDetailResponData.other_info;
			}
			// The SDK is initialised on each share before the classic-theme one-key share dialog
			// is built. The share image is the avatar URL, or a fixed icon URL when the avatar is
			// empty.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.disableSSOWhenAuthorize();
			oks.setTitle(contentString);
			oks.setTitleUrl(activityPlaerDetailResponData.share_url);
			if (!TextUtils.isEmpty(activityPlaerDetailResponData.headerpic)) {
				oks.setImageUrl(activityPlaerDetailResponData.headerpic);
			} else {
				oks.setImageUrl("https://api.example/Public/pic/common/ic_launcher.png");
			}
			if (!TextUtils.isEmpty(activityPlaerDetailResponData.share_url)) {
				oks.setUrl(activityPlaerDetailResponData.share_url);
			}
			oks.show(this);
		}
	}
}
