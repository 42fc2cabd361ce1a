/*
 * Shows one test's detail page. onCreate reads the stored user id and the "test_id" extra, builds
 * the image options and binds the views. Each onResume posts a JSON request, and when the reply's
 * result flag is true, initData fills the screen from it: header and price badge, description text
 * and images, related-test grid, favorite toggle and the chapter catalog. The favorite toggle
 * posts to a write endpoint and flips the shared response object's flag only after the server
 * confirms. A radio group switches between the detail and catalog panes. Catalog children open one
 * of three screens by category, allowed when the test is free, the user is VIP or the test was
 * bought.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestAdapter;
import com.norverio.hanyoyo.adapter.TestCatelogAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.TestChapterContentItemData;
import com.norverio.hanyoyo.databean.TestChapterData;
import com.norverio.hanyoyo.databean.TestData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicTestDetailResponData;
import com.norverio.hanyoyo.widgets.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * The latest reply is kept in publicTestDetailResponData, so the favorite and catalog click
 * handlers read the current flags and cost, not values copied at bind time.
 */
public class TestDetailActivity extends Activity {
	private ImageView back_img;
	private ImageView test_cover_img;
	private ViewGroup test_detail_layout, test_catalog_layout;
	// 测试详情 目录的切换RadioGroup
	private RadioGroup test_detail_radiogroup;

	// 测试详情　目录的切换RadioButton
	private RadioButton test_detail_radio, test_mulu_radio;
	private TextView test_detail_name_txt, test_detail_price_txt,
			test_detail_browser_count_txt, test_detail_buy_txt,
			test_detail_share_txt;
	private ImageView test_detail_favorite_txt;
	private TextView test_introduce_txt;
	private LinearLayout test_des_layout;
	private MyGridView gridview;// 测试详情页面的相关测试

	private DisplayImageOptions coverOptions;
	/**
	 * Assigned only in the load callback, so it is null until the first reply arrives. The
	 * favorite click and catalog child click both read it when tapped.
	 */
	PublicTestDetailResponData publicTestDetailResponData;
	/**
	 * Defaults to 0 when the launching intent has no "test_id" extra. It is also the id sent in
	 * favorite requests and passed to the pay screen as content_id.
	 */
	private int test_id;
	/**
	 * Read once in onCreate from the "adminInfo" preferences and empty when nothing is stored.
	 * favoriteTest and canclefavoriteTest read it again from sp instead.
	 */
	private String user_id;
	/**
	 * Also read at bind and click time for "user_vip_deadline", so a VIP status saved elsewhere
	 * applies on the next load or tap.
	 */
	private SharedPreferences sp;

	// ///////////////目录/////////////////
	private List<TestChapterData> test_catelog_group_list = new ArrayList<TestChapterData>();
	/**
	 * Built in the same order as test_catelog_group_list, so index i of both lists refers to the
	 * same chapter. Cleared and refilled on each load.
	 */
	private List<List<TestChapterContentItemData>> test_catelog_child_list = new ArrayList<List<TestChapterContentItemData>>();
	/**
	 * Created at the end of initData; the child click handler reads children through it.
	 */
	private TestCatelogAdapter test_catelog_adapter;
	private ExpandableListView test_catelog_expendlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		test_id = getIntent().getIntExtra("test_id", 0);
		// One options object serves the cover and every description image. It uses the same
		// placeholder for loading, empty URI and failure, caches in memory and on disk, and
		// decodes RGB_565 bitmaps at 2 bytes per pixel instead of 4.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views are bound here, before onResume starts the first request whose callback writes
		// into them.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the pay screen or a related test refreshes
		// purchase, favorite and catalog state. Each reload runs initData again in full.
		gettestDetailData(test_id);
	}

	private void gettestDetailData(int testid) {
		// The body is a JSON object with op, test_id and user_id, sent as the raw request entity
		// rather than as form fields.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "newtestdetails");
		map.put("test_id", testid);
		map.put("user_id", user_id);
		FinalHttp http;
		try {
			http = new FinalHttp();
			http.post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							// A reply whose result flag is false leaves the views showing whatever
							// the previous load put there.
							publicTestDetailResponData = new Gson().fromJson(
									result, PublicTestDetailResponData.class);
							if (publicTestDetailResponData.result) {
								initData(publicTestDetailResponData);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// Failures only reach the base handler, so the screen keeps what it
							// last showed.
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			// A StringEntity with a named charset declares this checked exception; UTF-8 is a
			// charset every Java platform must support.
			e.printStackTrace();
		}
	}

	/**
	 * Called from the load callback with the shared response. It sets each view and rebuilds the
	 * description images, related grid, favorite toggle and catalog, replacing content from
	 * earlier loads where it clears or resets it.
	 */
	private void initData(PublicTestDetailResponData testDetailResponData) {
		// Prefixing "" turns a null URL into the text "null" instead of passing null.
		ImageLoader.getInstance().displayImage(
				"" + testDetailResponData.test_cover_url, test_cover_img,
				coverOptions);
		test_detail_name_txt.setText(testDetailResponData.test_title);
		// A null or empty cost skips the whole pricing block, so the price and buy views keep
		// their earlier state.
		if (!TextUtils.isEmpty(testDetailResponData.test_cost)) {
			try {
				// Four badge states are checked in order: free (the cost parses to 0, e.g.
				// "0.00"), already bought, VIP, and otherwise a price tag with a buy button. A
				// non-numeric cost such as "abc" makes Float.valueOf throw, and the empty catch
				// leaves these views unchanged.
				if (Float.valueOf(testDetailResponData.test_cost) == 0
						|| testDetailResponData.test_cost.equals("0")
						|| testDetailResponData.test_cost.equals("0.0")
						|| testDetailResponData.test_cost.equals("0.00")) {
					test_detail_price_txt
							.setBackgroundResource(R.drawable.xcrount_login_selected);
					// Padding here is in raw pixels, not dp.
					test_detail_price_txt.setPadding(8, 2, 8, 2);
					test_detail_price_txt.setTextColor(Color.WHITE);
					test_detail_price_txt.setText(R.string.free);
					test_detail_buy_txt.setVisibility(View.GONE);
				} else {
					if (testDetailResponData.is_buy) {
						test_detail_price_txt
								.setBackgroundResource(R.drawable.xcrount_green);
						test_detail_price_txt.setPadding(8, 2, 8, 2);
						test_detail_price_txt.setTextColor(Color.WHITE);
						test_detail_price_txt.setText(R.string.has_buy);
						test_detail_buy_txt.setVisibility(View.GONE);
					} else {
						String user_vip = sp.getString("user_vip_deadline", "");
						// A non-empty stored deadline that Common.vipisdeadline accepts shows the
						// VIP badge and hides the buy button. This is the same test that lets
						// catalog clicks through.
						if (!TextUtils.isEmpty(user_vip)
								&& Common.vipisdeadline(user_vip)) {
							test_detail_price_txt
									.setBackgroundResource(R.drawable.xcrount_red);
							test_detail_price_txt.setPadding(8, 2, 8, 2);
							test_detail_price_txt.setTextColor(Color.WHITE);
							test_detail_price_txt.setText(R.string.vip);
							test_detail_buy_txt.setVisibility(View.GONE);
						} else {
							// Paid and not owned. The badge look set by the other branches is
							// reset here, because the same TextView is reused across reloads.
							test_detail_price_txt
									.setBackgroundColor(Color.TRANSPARENT);
							ColorStateList csl = getResources()
									.getColorStateList(R.color.base_color);
							test_detail_price_txt.setTextColor(csl);
							test_detail_price_txt
									.setText("￥" + testDetailResponData.test_cost);
							test_detail_buy_txt.setVisibility(View.VISIBLE);
							// The response goes in the view tag, so a tap reads the response bound
							// by the latest load; each reload replaces both the tag and the
							// listener.
							test_detail_buy_txt.setTag(testDetailResponData);
							test_detail_buy_txt
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											PublicTestDetailResponData data = (PublicTestDetailResponData) v
													.getTag();
											if (data != null) {
												Intent intent = new Intent();
												intent.setClass(
														TestDetailActivity.this,
														PayForActivity.class);
												// PayForActivity gets pay_type 4, the title, the
												// cost and this screen's test_id as content_id.
												intent.putExtra("pay_type", 4);
												intent.putExtra("pay_title",
														data.test_title);
												intent.putExtra("pay_cost",
														data.test_cost);
												intent.putExtra("content_id",
														test_id);
												startActivity(intent);
											}
										}
									});
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// Concatenating with "" is needed, because a bare int passed to setText is taken as a
		// string resource id.
		test_detail_browser_count_txt.setText("" + testDetailResponData.test_browser_count);
		if (TextUtils.isEmpty(testDetailResponData.test_des)) {
			test_introduce_txt.setVisibility(View.GONE);
		} else {
			test_introduce_txt.setVisibility(View.VISIBLE);
			test_introduce_txt.setText(testDetailResponData.test_des);
		}
		// TypeToken keeps the generic type at runtime, so Gson builds an ArrayList<String> from
		// the JSON array that the field holds as a string.
		java.lang.reflect.Type test_image_type = new TypeToken<ArrayList<String>>() {
		}.getType();
		// Clearing first stops images from earlier resumes from piling up, since every onResume
		// runs this method again.
		test_des_layout.removeAllViews();
		// Gson returns null for null or empty input, and the loop condition guards against that.
		ArrayList<String> test_image_array = new Gson().fromJson(
				testDetailResponData.test_image_array, test_image_type);
		for (int i = 0; test_image_array != null && i < test_image_array.size(); i++) {
			final ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			// Each image starts at full width with wrapped height; the listener resizes it once
			// the bitmap arrives.
			ImageLoader.getInstance().displayImage(
					test_image_array.get(i) + "", imageView, coverOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						// 按屏幕宽度等比缩放图片高度
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							// The target width is the screen width minus 20dp of margin; for
							// example, 1080 px at density 3.0 gives 1080 - 60 = 1020 px.
							int pxWidth = metric.widthPixels
									- (int) (20.0f * metric.density);
							float ratio = ((float) pxWidth)
									/ loadedImage.getWidth();
							// The height keeps the bitmap's aspect ratio: an 800x600 bitmap scaled
							// to 1020 px wide gives ratio 1.275 and height 765.
							float imageHeight = loadedImage.getHeight()
									* ratio;
							// The final imageView captured here makes the callback resize the view
							// it was created for; setting the layout params again triggers a new
							// layout pass.
							LayoutParams lp = imageView.getLayoutParams();
							lp.width = pxWidth;
							lp.height = (int) imageHeight;
							imageView.setLayoutParams(lp);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			// Images are added in list order, so they appear in the order the server lists them.
			test_des_layout.addView(imageView);
		}
		java.lang.reflect.Type relevant_type = new TypeToken<ArrayList<TestData>>() {
		}.getType();
		ArrayList<TestData> relevantTests = new Gson().fromJson(
				testDetailResponData.relevant_test, relevant_type);
		// A null list leaves whatever adapter the grid had from an earlier load.
		if (relevantTests != null) {
			TestAdapter testAdapter = new TestAdapter(this, relevantTests);
			gridview.setAdapter(testAdapter);
		}
		// The listener takes the adapter from the parent, so it works with whichever adapter is
		// current.
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TestAdapter testAdapter = (TestAdapter) parent.getAdapter();
				TestData data = (TestData) testAdapter.getItem(position);
				if (data != null) {
					// Opens another instance of this activity for the related test, stacked over
					// the current one.
					Intent intent = new Intent();
					intent.setClass(TestDetailActivity.this,
							TestDetailActivity.class);
					intent.putExtra("test_id", data.test_id);
					intent.putExtra("test_category", data.test_category);
					startActivity(intent);
				}
			}
		});
		// The icon shows the server flag on each load. The click handler below reads the field, so
		// it also sees changes made by favoriteTest and canclefavoriteTest.
		if (testDetailResponData.test_is_favorite) {
			test_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);
		} else {
			test_detail_favorite_txt.setImageResource(R.drawable.favorite);
		}
		test_detail_favorite_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The op is chosen from the current flag, which the request callbacks change only
				// after the server confirms.
				if(publicTestDetailResponData.test_is_favorite){
					canclefavoriteTest(publicTestDetailResponData);
				}else{
					favoriteTest(publicTestDetailResponData);
				}
			}
		});
		///////解析目录//////////
		java.lang.reflect.Type test_chapter_type = new TypeToken<ArrayList<TestChapterData>>() {
		}.getType();
		// Replaces the group list with a new Gson result, which is null for empty input. The child
		// list is cleared and rebuilt in the same order.
		test_catelog_group_list =  new Gson().fromJson(
				testDetailResponData.test_directory, test_chapter_type);
		test_catelog_child_list.clear();
		for (int i = 0; test_catelog_group_list != null && i < test_catelog_group_list.size(); i++) {
			java.lang.reflect.Type test_chapter_content_type = new TypeToken<ArrayList<TestChapterContentItemData>>() {
			}.getType();
			TestChapterData chapterData = test_catelog_group_list.get(i);
			// Each chapter holds its children as a nested JSON string. A null parse is still
			// added, so the indices stay aligned with the groups.
			ArrayList<TestChapterContentItemData> testChapterContentItemDatas = new Gson().fromJson(
					chapterData.chapter_content, test_chapter_content_type);
			test_catelog_child_list.add(testChapterContentItemDatas);
		}
		// Looked up again on each load; the listeners and adapter below are also set again each
		// time.
		test_catelog_expendlist = (ExpandableListView) findViewById(R.id.test_catelog_expendlist);
		test_catelog_expendlist.setGroupIndicator(null);
		test_catelog_expendlist
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							ExpandableListView parent,
							View v,
							int groupPosition, long id) {
						// Returning false lets the list expand and collapse groups as usual.
						return false;
					}
				});
		// Free tests always open. Otherwise a non-empty VIP deadline that Common.vipisdeadline
		// accepts opens the paper; failing that, a purchase does, and if neither holds a "not
		// bought" toast appears. Category 1 goes to mode selection and 2 and 3 to the two practice
		// screens; any other value does nothing. Every target gets the same three extras.
		test_catelog_expendlist.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TestChapterContentItemData chapterContentItemData = (TestChapterContentItemData) test_catelog_adapter
						.getChild(groupPosition, childPosition);
				try {
					// This is the same zero-cost test as the badge. A non-numeric or null cost
					// throws, and the empty catch turns the tap into a no-op.
					if (Float.valueOf(publicTestDetailResponData.test_cost) == 0
							|| publicTestDetailResponData.test_cost.equals("0")
							|| publicTestDetailResponData.test_cost.equals("0.0")
							|| publicTestDetailResponData.test_cost.equals("0.00")) {
						if (chapterContentItemData.test_papert_category == 1) {
							Intent intent = new Intent();
							intent.setClass(TestDetailActivity.this, TestModeSelectActivity.class);
							intent.putExtra("test_id", chapterContentItemData.test_papert_id);
							intent.putExtra("test_name", chapterContentItemData.test_papert_name);
							intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
							startActivity(intent);
						} else if (chapterContentItemData.test_papert_category == 2) {
							Intent intent = new Intent();
							intent.setClass(TestDetailActivity.this, TestPracticeActivity2.class);
							intent.putExtra("test_id", chapterContentItemData.test_papert_id);
							intent.putExtra("test_name", chapterContentItemData.test_papert_name);
							intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
							startActivity(intent);
						} else if (chapterContentItemData.test_papert_category == 3) {
							Intent intent = new Intent();
							intent.setClass(TestDetailActivity.this, TestPracticeActivity3.class);
							intent.putExtra("test_id", chapterContentItemData.test_papert_id);
							intent.putExtra("test_name", chapterContentItemData.test_papert_name);
							intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
							startActivity(intent);
						}
					}  else {
						String user_vip = sp.getString("user_vip_deadline", "");
						// An empty VIP deadline goes straight to the purchase check.
						if (!TextUtils.isEmpty(user_vip)) {
							if (Common.vipisdeadline(user_vip)) {
								if (chapterContentItemData.test_papert_category == 1) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestModeSelectActivity.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								} else if (chapterContentItemData.test_papert_category == 2) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestPracticeActivity2.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								} else if (chapterContentItemData.test_papert_category == 3) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestPracticeActivity3.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								}
							} else {
								// A VIP deadline is stored but Common.vipisdeadline rejects it, so
								// the purchase flag decides.
								if (publicTestDetailResponData.is_buy) {
									if (chapterContentItemData.test_papert_category == 1) {
										Intent intent = new Intent();
										intent.setClass(TestDetailActivity.this, TestModeSelectActivity.class);
										intent.putExtra("test_id", chapterContentItemData.test_papert_id);
										intent.putExtra("test_name", chapterContentItemData.test_papert_name);
										intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
										startActivity(intent);
									} else if (chapterContentItemData.test_papert_category == 2) {
										Intent intent = new Intent();
										intent.setClass(TestDetailActivity.this, TestPracticeActivity2.class);
										intent.putExtra("test_id", chapterContentItemData.test_papert_id);
										intent.putExtra("test_name", chapterContentItemData.test_papert_name);
										intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
										startActivity(intent);
									} else if (chapterContentItemData.test_papert_category == 3) {
										Intent intent = new Intent();
										intent.setClass(TestDetailActivity.this, TestPracticeActivity3.class);
										intent.putExtra("test_id", chapterContentItemData.test_papert_id);
										intent.putExtra("test_name", chapterContentItemData.test_papert_name);
										intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
										startActivity(intent);
									}
								} else {
									Common.showToast(TestDetailActivity.this, R.string.no_buy_test, Gravity.CENTER);
								}
							}
						} else {
							if (publicTestDetailResponData.is_buy) {
								if (chapterContentItemData.test_papert_category == 1) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestModeSelectActivity.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								} else if (chapterContentItemData.test_papert_category == 2) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestPracticeActivity2.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								} else if (chapterContentItemData.test_papert_category == 3) {
									Intent intent = new Intent();
									intent.setClass(TestDetailActivity.this, TestPracticeActivity3.class);
									intent.putExtra("test_id", chapterContentItemData.test_papert_id);
									intent.putExtra("test_name", chapterContentItemData.test_papert_name);
									intent.putExtra("test_cover", publicTestDetailResponData.test_cover_url);
									startActivity(intent);
								}
							} else {
								Common.showToast(TestDetailActivity.this, R.string.no_buy_test, Gravity.CENTER);
							}
						}
					} 
				} catch (Exception e) {
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
		// The adapter is built after both lists are filled, from the current group list and the
		// shared child list.
		test_catelog_adapter = new TestCatelogAdapter(this, test_catelog_group_list, test_catelog_child_list);
		test_catelog_expendlist.setAdapter(test_catelog_adapter);
	}

	/**
	 * Posts op "favoritetest" for this screen's test_id to the write endpoint. On a true result it
	 * sets the flag on the passed response (the shared field) and swaps the icon; otherwise it
	 * shows the failure toast. Network failures show nothing.
	 */
	protected void favoriteTest(final PublicTestDetailResponData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "favoritetest");
		map.put("test_id", test_id);
		// The user id is read fresh from preferences here, not from the field cached in onCreate.
		map.put("user_id", sp.getString("user_id", ""));
		FinalHttp http;
		try {
			http = new FinalHttp();
			http.post("https://api.example/index.php/Home/HyyapiWrite/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							PublicResponData publicResponData = new Gson()
									.fromJson(result, PublicResponData.class);
							if (publicResponData.result) {
								data.test_is_favorite = true;
								test_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);
								Common.showToast(TestDetailActivity.this, R.string.favorite_success, Gravity.CENTER);
							} else {
								Common.showToast(TestDetailActivity.this, R.string.favorite_fail, Gravity.CENTER);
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
	 * Mirrors favoriteTest with op "cancelfavoritetest"; success clears the flag and restores the
	 * plain icon.
	 */
	protected void canclefavoriteTest(final PublicTestDetailResponData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "cancelfavoritetest");
		map.put("test_id", test_id);
		map.put("user_id", sp.getString("user_id", ""));
		FinalHttp http;
		try {
			http = new FinalHttp();
			http.post("https://api.example/index.php/Home/HyyapiWrite/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							PublicResponData publicResponData = new Gson()
									.fromJson(result, PublicResponData.class);
							if (publicResponData.result) {
								data.test_is_favorite = false;
								test_detail_favorite_txt.setImageResource(R.drawable.favorite);
								Common.showToast(TestDetailActivity.this, R.string.cancel_favorite_success, Gravity.CENTER);
							} else {
								Common.showToast(TestDetailActivity.this, R.string.cancel_favorite_fail, Gravity.CENTER);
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
	 * Called once from onCreate. It binds the views and registers the pane toggle before the
	 * initial check, so that check can set the panes through the listener.
	 */
	private void initView() {
		test_cover_img = (ImageView) findViewById(R.id.test_cover_img);
		test_detail_layout = (ViewGroup) findViewById(R.id.test_detail_layout);
		test_catalog_layout = (ViewGroup) findViewById(R.id.test_catalog_layout);
		test_detail_radiogroup = (RadioGroup) findViewById(R.id.test_detail_radiogroup);
		test_detail_radio = (RadioButton) findViewById(R.id.test_detail_radio);
		test_mulu_radio = (RadioButton) findViewById(R.id.test_mulu_radio);
		test_detail_name_txt = (TextView) findViewById(R.id.test_detail_name_txt);
		test_detail_price_txt = (TextView) findViewById(R.id.test_detail_price_txt);
		test_detail_browser_count_txt = (TextView) findViewById(R.id.test_detail_browser_count_txt);
		test_detail_favorite_txt = (ImageView) findViewById(R.id.test_detail_favorite_txt);
		test_detail_share_txt = (TextView) findViewById(R.id.test_detail_share_txt);
		test_detail_buy_txt = (TextView) findViewById(R.id.test_detail_buy_txt);
		test_introduce_txt = (TextView) findViewById(R.id.test_introduce_txt);
		test_des_layout = (LinearLayout) findViewById(R.id.test_des_layout);
		gridview = (MyGridView) findViewById(R.id.gridview);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		test_detail_radiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the group's checked id instead of the checkedId argument; any
						// other id leaves visibility as it was.
						if (group.getCheckedRadioButtonId() == R.id.test_detail_radio) {
							test_detail_layout.setVisibility(View.VISIBLE);
							test_catalog_layout.setVisibility(View.GONE);
						} else if (group.getCheckedRadioButtonId() == R.id.test_mulu_radio) {
							test_detail_layout.setVisibility(View.GONE);
							test_catalog_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		// Selects the group's first child as the default pane. If that child is already checked,
		// check() does not fire the listener, and the layout's own visibility stands.
		test_detail_radiogroup.check(test_detail_radiogroup.getChildAt(0).getId());
	}
}
