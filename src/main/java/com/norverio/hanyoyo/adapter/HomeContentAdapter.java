/*
 * Adapts a home screen to an expandable list in which every group has exactly one child view. The
 * group whose title equals the recommend_hot string renders a single top view, inflated once and
 * reused, holding an auto-cycling image pager and a row of entrance tiles. Every other group
 * renders a grid of recommendation items that open a course, test or video detail screen. The
 * constructor posts a request for entrance settings, and the response fills six APIData fields
 * that both the response handler and getTopView use to hide tiles and load images, whichever runs
 * later. A main-thread Handler advances the pager every PHOTO_CHANGE_TIME ms, and changeData,
 * pause and resume stop or restart that cycle.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.APIData;
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HotContentData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.ui.ActivityDetailActivity;
import com.norverio.hanyoyo.ui.ActivityEntersActivity;
import com.norverio.hanyoyo.ui.CourseDetailActivity;
import com.norverio.hanyoyo.ui.EmptyActivity;
import com.norverio.hanyoyo.ui.H5Activity;
import com.norverio.hanyoyo.ui.MoreVideoActivity;
import com.norverio.hanyoyo.ui.SignActivity;
import com.norverio.hanyoyo.ui.TestDetailActivity;
import com.norverio.hanyoyo.ui.VideoDetailActivity;
import com.norverio.hanyoyo.widgets.JazzyViewPager;
import com.norverio.hanyoyo.widgets.MyGridView;
import com.norverio.hanyoyo.widgets.ViewPageChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class HomeContentAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles, index-aligned with child_list, so group i's items are child_list.get(i).
	 */
	private List<String> group_list;// 组列表
	/**
	 * Index 0 is treated as the hot list: the pager pages and the auto-cycle wrap point are both
	 * taken from child_list.get(0).
	 */
	private List<List<BeanHomeRecommendData>> child_list;// 子列表
	private Context context;
	private DisplayImageOptions coverOptions;
	/**
	 * The pager, indicator and hot_layout stay null until getTopView first runs, and are then kept
	 * for the adapter's lifetime.
	 */
	private JazzyViewPager mViewPager = null;
	private LinearLayout mIndicatorlayout = null;
	private RelativeLayout hot_layout = null;
	/**
	 * The only message the handler acts on; posting it schedules the next page change.
	 */
	public static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay in milliseconds between automatic page changes, used by every post of
	 * MSG_CHANGE_PHOTO.
	 */
	public static final int PHOTO_CHANGE_TIME = 5000;
	private LinearLayout jifen_layout, xinyongka_layout, qiandao_layout,
			huodong_layout, wifi_layout;
	private ImageView huodong_img, shangcheng;
	/**
	 * Entrance settings filled asynchronously by getAPIDatas; each stays null until a successful
	 * response carries an entry of its apiurl_type.
	 */
	private APIData jifenApiData, xinyongkaApiData, qiandaoApiData,
			huodongApiData, wifiApiData, shangchengApiData;

	public HomeContentAdapter(Context context, List<String> mGroupList,
			List<List<BeanHomeRecommendData>> mChildList) {
		this.context = context;
		this.group_list = mGroupList;
		this.child_list = mChildList;
		// The request starts before the handler and image options exist, but its callback runs
		// later on the main thread, so coverOptions is set by the time the callback can use it.
		getAPIDatas();

		// Bound to the main looper, so page changes and rescheduling run on the UI thread whatever
		// thread posts the message.
		mHandler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_CHANGE_PHOTO:// 这是切换到下一页的操作（自动循环切换）
					// The cycle continues only while the top view exists and the pager holds
					// pages; otherwise pending ticks are removed and it stops until resume,
					// changeData or initHotData posts again.
					if (hot_layout != null && mViewPager != null
							&& mViewPager.getChildCount() > 0) {
						int current = mViewPager.getCurrentItem();
						// Wraps from the last page back to the first: with 3 hot items, current 2
						// becomes -1, and the next item is 0.
						if (current == child_list.get(0).size() - 1) {
							current = -1;
						}
						mViewPager.setCurrentItem(current + 1);
						// Each tick posts the next one, so one initial post keeps the carousel
						// running indefinitely.
						mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
								PHOTO_CHANGE_TIME);
						break;
					}
					mHandler.removeMessages(MSG_CHANGE_PHOTO);
					break;
				}

			}
		};

		// Shared by both entrance images; the same placeholder drawable is shown while loading, on
		// an empty URI and on failure, and RGB_565 decoding uses less memory per bitmap than
		// ARGB_8888.
		this.coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalt_person_cover2)
				.showImageForEmptyUri(R.drawable.defalt_person_cover2)
				.showImageOnFail(R.drawable.defalt_person_cover2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one child: either the top view or a single grid holding all of that
		// group's items.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only childPosition 0 is ever requested, since getChildrenCount returns 1, so this
		// returns the group's first item.
		return child_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// Standard view recycling: the holder is built once per inflated header and read back from
		// the tag on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_group_layout, null);
			groupHolder = new GroupHolder();
			groupHolder.group_view = (LinearLayout) convertView
					.findViewById(R.id.group_view);
			groupHolder.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			groupHolder.group_more = (TextView) convertView
					.findViewById(R.id.group_more);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		String groupnameString = group_list.get(groupPosition);
		// The hot group's header is hidden entirely, so the pager appears without a title bar.
		if (!groupnameString
				.equals(context.getString(R.string.recommend_hot))) {
			groupHolder.group_view.setVisibility(View.VISIBLE);
			// Only the recommend_video group shows the more link; a GONE view takes no clicks, so
			// the listener below fires only for that group.
			if (groupnameString.equals(context
					.getString(R.string.recommend_video))) {
				groupHolder.group_more.setVisibility(View.VISIBLE);
			} else {
				groupHolder.group_more.setVisibility(View.GONE);
			}
			groupHolder.group_title.setText(group_list.get(groupPosition));

			groupHolder.group_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MoreVideoActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			groupHolder.group_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	class GroupHolder {
		public LinearLayout group_view;
		public TextView group_title, group_more;
	}

	class ItemHolder {
		public MyGridView gridview;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The hot group ignores convertView and always returns the one cached top view from
		// getTopView.
		if (group_list.get(groupPosition).equals(
				context.getString(R.string.recommend_hot))) {
			convertView = getTopView();

		} else {
			// Other groups inflate a fresh layout on each call, so the grid adapter and listener
			// below are rebuilt every time the child is shown.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_child_layout, parent, false);
			ItemHolder itemHolder = new ItemHolder();
			itemHolder.gridview = (MyGridView) convertView
					.findViewById(R.id.gridview);
			convertView.setTag(itemHolder);

			itemHolder.gridview.setVisibility(View.VISIBLE);
			// A null item list leaves the grid without an adapter, so it shows nothing.
			if (child_list.get(groupPosition) != null) {
				itemHolder.gridview
						.setAdapter(new HomeContentItemAdapter(context,
								child_list.get(groupPosition)));
			}
			itemHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					BeanHomeRecommendData beanHomeRecommendData = (BeanHomeRecommendData) arg0
							.getAdapter().getItem(arg2);
					// Dispatches on the item's type constant, and only the sub-object matching
					// that type is read; an item of any other type does nothing when tapped.
					if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_COURSE_DATA) {
						Intent intent = new Intent();
						intent.setClass(context, CourseDetailActivity.class);
						intent.putExtra("courseid",
								beanHomeRecommendData.courseData.course_id);
						context.startActivity(intent);
					} else if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_TEST_DATA) {
						Intent intent = new Intent();
						intent.setClass(context, TestDetailActivity.class);
						intent.putExtra("test_id",
								beanHomeRecommendData.testData.test_id);
						context.startActivity(intent);
					} else if (beanHomeRecommendData.type == BeanHomeRecommendData.RECOMMEND_VIDEO_DATA) {
						Intent intent = new Intent();
						intent.setClass(context, VideoDetailActivity.class);
						intent.putExtra("video_id",
								beanHomeRecommendData.videoData.video_id);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Created in the constructor; used by the auto-cycle, initHotData, changeData, pause and
	 * resume.
	 */
	private Handler mHandler;

	private void initHotData(List<BeanHomeRecommendData> mHotContentDatas) {
		// Returns early while the top view is not yet inflated, so data passed to changeData
		// before the first getTopView call is shown later, when getTopView calls this itself.
		if (mHotContentDatas == null || mHotContentDatas.isEmpty()
				|| mViewPager == null || hot_layout == null) {
			return;
		}
		List<String> mHotImageUrls = new ArrayList<String>();
		for (int i = 0; i < mHotContentDatas.size(); i++) {
			mHotImageUrls.add(mHotContentDatas.get(i).hotContentData.content_cover_url);
		}
		// Clears the dots from any earlier call, so repeated data changes do not stack indicators.
		mIndicatorlayout.removeAllViews();
		ImageView[] points = new ImageView[mHotImageUrls.size()];
		// With a single image there is nothing to page between, so the dot row is hidden.
		if (mHotImageUrls.size() <= 1) {
			mIndicatorlayout.setVisibility(View.GONE);

		}
		// One dot per item, with 5 px side margins; dot 0 starts selected to match the pager being
		// set to page 0 below.
		for (int i = 0; i < mHotContentDatas.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			imageView.setLayoutParams(params);
			points[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				points[i].setBackgroundResource(R.drawable.hot_item_selected);
			} else {
				points[i].setBackgroundResource(R.drawable.hot_item_normal);
			}
			mIndicatorlayout.addView(imageView);

		}
		View[] mHotgoosImageViews = new View[mHotContentDatas.size()];
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// 设置viewpager中的图片
		for (int i = 0; i < mHotContentDatas.size(); i++) {
			View view = layoutInflater.inflate(R.layout.home_top_item_layout,
					null);
			HotContentData hotContentData = mHotContentDatas.get(i).hotContentData;
			// The item is stored on the view's tag, so the shared click logic reads whichever
			// item's page was tapped.
			view.setTag(hotContentData);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HotContentData data = (HotContentData) v.getTag();
					// content_type 1, 2 and 3 open the course, test and video screens with
					// content_id under the extra key each screen reads; other values do nothing.
					if (data.content_type == 1) {
						Intent intent = new Intent();
						intent.setClass(context, CourseDetailActivity.class);
						intent.putExtra("courseid", data.content_id);
						context.startActivity(intent);
					} else if (data.content_type == 2) {
						Intent intent = new Intent();
						intent.setClass(context, TestDetailActivity.class);
						intent.putExtra("test_id", data.content_id);
						context.startActivity(intent);
					} else if (data.content_type == 3) {
						Intent intent = new Intent();
						intent.setClass(context, VideoDetailActivity.class);
						intent.putExtra("video_id", data.content_id);
						context.startActivity(intent);
					}
				}
			});
			mHotgoosImageViews[i] = view;
		}
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		// HomeHotAdapter gets the views and the URL list built from the same items, so page i
		// shows image i.
		mViewPager.setAdapter(new HomeHotAdapter(context, mHotgoosImageViews,
				mViewPager, mHotImageUrls));
		// The listener gets the same dot array, so it can move the selected dot as pages change.
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener(points));
		// Starts the cycle; changeData removes pending ticks before calling this, so a data change
		// does not leave two cycles running.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void changeData(List<String> mGroupList,
			List<List<BeanHomeRecommendData>> mChildList) {
		// Stops the running cycle first, because initHotData will post a new tick.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		this.group_list = mGroupList;
		this.child_list = mChildList;
		// Rebuilds the carousel only when the hot list is non-empty; otherwise the old pages stay
		// until new data arrives.
		if (child_list != null && child_list.size() > 0
				&& child_list.get(0) != null && child_list.get(0).size() > 0) {
			initHotData(child_list.get(0));
		}
		// Triggers getGroupView and getChildView again; the top view itself is kept and only its
		// pager contents changed above.
		this.notifyDataSetChanged();
	}

	private View getTopView() {
		// Inflated only on the first call; later calls return the same view with its listeners and
		// settings already applied.
		if (hot_layout == null) {
			hot_layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.home_hot_top_layout, null);
			mIndicatorlayout = (LinearLayout) hot_layout
					.findViewById(R.id.index_product_images_indicator);
			mViewPager = (JazzyViewPager) hot_layout
					.findViewById(R.id.index_product_images_container);

			// The carousel is built here on first inflation because initHotData returns early
			// while the pager is still null.
			if (child_list != null && child_list.size() > 0
					&& child_list.get(0) != null && child_list.get(0).size() > 0) {
				initHotData(child_list.get(0));
			}

			jifen_layout = (LinearLayout) hot_layout
					.findViewById(R.id.jifen_layout);
			xinyongka_layout = (LinearLayout) hot_layout
					.findViewById(R.id.xinyongka_layout);
			qiandao_layout = (LinearLayout) hot_layout
					.findViewById(R.id.qiandao_layout);
			huodong_layout = (LinearLayout) hot_layout
					.findViewById(R.id.huodong_layout);
			wifi_layout = (LinearLayout) hot_layout
					.findViewById(R.id.wifi_layout);

			huodong_img = (ImageView) hot_layout.findViewById(R.id.huodong_img);
			shangcheng = (ImageView) hot_layout.findViewById(R.id.shangcheng);

			// Applies settings that arrived before the top view existed: a tile is hidden only
			// when its config is present and disabled, so tiles stay visible while the response is
			// pending or failed.
			if (jifenApiData != null) {
				if (!jifenApiData.apiurl_state) {
					jifen_layout.setVisibility(View.GONE);
				}
			}

			if (xinyongkaApiData != null) {
				if (!xinyongkaApiData.apiurl_state) {
					xinyongka_layout.setVisibility(View.GONE);
				}
			}

			if (qiandaoApiData != null) {
				if (!qiandaoApiData.apiurl_state) {
					qiandao_layout.setVisibility(View.GONE);
				}
			}

			if (wifiApiData != null) {
				if (!wifiApiData.apiurl_state) {
					wifi_layout.setVisibility(View.GONE);
				}
			}

			if (shangchengApiData != null) {
				if (!shangchengApiData.apiurl_state) {
					shangcheng.setVisibility(View.GONE);
				}
			}

			// A disabled huodong config hides both its tile and its image.
			if (huodongApiData != null) {
				if (!huodongApiData.apiurl_state) {
					huodong_layout.setVisibility(View.GONE);
					huodong_img.setVisibility(View.GONE);
				}
			}

			// Loads the remote image when the config has a non-empty api_img; otherwise it shows
			// the bundled cover.
			if (shangchengApiData != null
					&& !TextUtils.isEmpty(shangchengApiData.api_img)) {
				ImageLoader.getInstance().displayImage(
						shangchengApiData.api_img, shangcheng, coverOptions);
			} else {
				shangcheng.setImageResource(R.drawable.shangcheng_corver);
			}

			if (huodongApiData != null
					&& !TextUtils.isEmpty(huodongApiData.api_img)) {
				ImageLoader.getInstance().displayImage(huodongApiData.api_img,
						huodong_img, coverOptions);
			} else {
				huodong_img.setImageResource(R.drawable.huodong_corver);
			}

			// Each click handler reads the fields when tapped, not when attached, so it uses
			// whatever config the response has since stored; with no config yet, or a disabled
			// one, a tap does nothing.
			qiandao_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (qiandaoApiData != null && qiandaoApiData.apiurl_state) {
						Intent intent = new Intent();
						intent.setClass(context, SignActivity.class);
						// SignActivity gets the jifen config's apiurl under choujiang_url, or null
						// when that config has not arrived.
						intent.putExtra("choujiang_url", jifenApiData != null ? jifenApiData.apiurl : null);
						context.startActivity(intent);
					}
				}
			});

			wifi_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (wifiApiData != null && wifiApiData.apiurl_state) {
						Intent intent = new Intent();
						intent.setClass(context, EmptyActivity.class);
						intent.putExtra("message",
								context.getString(R.string.wifi_empty));
						context.startActivity(intent);
					}
				}
			});

			jifen_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (jifenApiData != null && jifenApiData.apiurl_state) {
						Intent intent = new Intent();
						intent.setClass(context, H5Activity.class);
						intent.putExtra("url", jifenApiData.apiurl);
						context.startActivity(intent);
					}
				}
			});

			xinyongka_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (xinyongkaApiData != null
							&& xinyongkaApiData.apiurl_state) {
						Intent intent = new Intent();
						intent.setClass(context, H5Activity.class);
						intent.putExtra("url", xinyongkaApiData.apiurl);
						context.startActivity(intent);
					}
				}
			});

			huodong_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (huodongApiData != null && huodongApiData.apiurl_state) {

						Intent intent = new Intent();
						intent.setClass(context, ActivityDetailActivity.class);
						intent.putExtra("huodong_data", huodongApiData);
						context.startActivity(intent);
					}
				}
			});

			huodong_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (huodongApiData != null && huodongApiData.apiurl_state) {
						// An entry with is_have_act and an activity_status other than 1 opens the
						// entry screen with id and status; status 1, or no activity, opens the
						// detail screen with the whole config.
						if (huodongApiData.is_have_act) {
							if (huodongApiData.activity_status != 1) {
								Intent intent = new Intent();
								intent.setClass(context,
										ActivityEntersActivity.class);
								intent.putExtra("activity_id",
										huodongApiData.activity_id);
								intent.putExtra("activity_status",
										huodongApiData.activity_status);
								context.startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(context,
										ActivityDetailActivity.class);
								intent.putExtra("huodong_data", huodongApiData);
								context.startActivity(intent);
							}

						} else {
							Intent intent = new Intent();
							intent.setClass(context,
									ActivityDetailActivity.class);
							intent.putExtra("huodong_data", huodongApiData);
							context.startActivity(intent);
						}
					}
				}
			});

			shangcheng.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (shangchengApiData != null
							&& shangchengApiData.apiurl_state) {
						Intent intent = new Intent();
						intent.setClass(context, H5Activity.class);
						intent.putExtra("url", shangchengApiData.apiurl);
						context.startActivity(intent);
					}
				}
			});
		}

		return hot_layout;
	}

	public void resume() {
		// Posts one tick; the handler stops itself if the top view or pages are missing.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
	}

	public void pause() {
		// Drops any pending tick so the carousel stops.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
	}

	private void getAPIDatas() {
		// The request body is the JSON of this map: the operation name and the stored user_id,
		// sent as an empty string when none is saved.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getEntrancelUrl");
		SharedPreferences settings = context.getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		map.put("user_id", settings.getString("user_id", ""));

		Log.e("water", "map = " + new Gson().toJson(map));
		try {
			FinalHttp finalHttp = new FinalHttp();
			// The body is posted as a UTF-8 JSON string entity; its constructor declares the
			// checked UnsupportedEncodingException caught below.
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							Log.e("water", "result = " + result);
							PublicDataResponData publicDataResponData = new Gson()
									.fromJson(result,
											PublicDataResponData.class);
							// Only a response flagged successful is used; otherwise every config
							// stays as it was.
							if (publicDataResponData != null && publicDataResponData.result) {
								if (context == null) {
									return;
								}
								Type apiType = new TypeToken<ArrayList<APIData>>() {
								}.getType();
								// The data field is parsed a second time as a list of APIData,
								// using a TypeToken because the element type cannot be passed as a
								// plain Class.
								ArrayList<APIData> apiDatas = new Gson()
										.fromJson(publicDataResponData.data,
												apiType);
								// Each entry is routed by apiurl_type: 1 jifen, 2 xinyongka, 3
								// shangcheng, 4 wifi, 5 qiandao, 6 huodong; unknown types are
								// skipped, and a later entry of the same type replaces an earlier
								// one.
								for (int i = 0; i < apiDatas.size(); i++) {
									APIData data = apiDatas.get(i);
									if (data.apiurl_type == 1) {
										jifenApiData = data;
										if (jifenApiData != null) {
											if (!jifenApiData.apiurl_state) {
												// the top view may not be inflated yet
												if (jifen_layout != null) {
													jifen_layout
															.setVisibility(View.GONE);
												}
											}
										}
									} else if (data.apiurl_type == 2) {
										xinyongkaApiData = data;
										if (xinyongkaApiData != null) {
											if (!xinyongkaApiData.apiurl_state) {
												if (xinyongka_layout != null) {
													xinyongka_layout
															.setVisibility(View.GONE);
												}
											}
										}
									} else if (data.apiurl_type == 4) {
										wifiApiData = data;
										if (wifiApiData != null) {
											if (!wifiApiData.apiurl_state) {
												if (wifi_layout != null) {
													wifi_layout
															.setVisibility(View.GONE);
												}
											}
										}
									} else if (data.apiurl_type == 5) {
										qiandaoApiData = data;
										if (qiandaoApiData != null) {
											if (!qiandaoApiData.apiurl_state) {
												if (qiandao_layout != null) {
													qiandao_layout
															.setVisibility(View.GONE);
												}
											}
										}
									} else if (data.apiurl_type == 3) {
										shangchengApiData = data;
										if (shangchengApiData != null) {
											if (!shangchengApiData.apiurl_state) {
												if (shangcheng != null) {
													shangcheng
															.setVisibility(View.GONE);
												}
											}
										}
										// Updates the image only when the top view already exists;
										// otherwise getTopView loads it on inflation from the
										// stored config.
										if (shangcheng != null) {
											if (shangchengApiData != null
													&& !TextUtils
															.isEmpty(shangchengApiData.api_img)) {
												ImageLoader.getInstance()
														.displayImage(
																shangchengApiData.api_img,
																shangcheng,
																coverOptions);
											} else {
												shangcheng
														.setImageResource(R.drawable.shangcheng_corver);
											}
										}
									} else if (data.apiurl_type == 6) {
										huodongApiData = data;
										if (huodongApiData != null) {
											if (!huodongApiData.apiurl_state) {
												if (huodong_layout != null) {
													huodong_layout
															.setVisibility(View.GONE);
												}
												if (huodong_img != null) {
													huodong_img
															.setVisibility(View.GONE);
												}
											}
										}
										// Same rule as shangcheng: load api_img when present, else
										// show the bundled huodong cover, and only once the view
										// exists.
										if (huodong_img != null) {
											if (huodongApiData != null
													&& !TextUtils
															.isEmpty(huodongApiData.api_img)) {
												ImageLoader.getInstance()
														.displayImage(
																huodongApiData.api_img,
																huodong_img,
																coverOptions);
											} else {
												huodong_img
														.setImageResource(R.drawable.huodong_corver);
											}
										}

									}
								}

							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A failure only logs through the base class; the configs stay null,
							// so tiles remain visible and their taps do nothing.
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e1) {
			// Reached only if the UTF-8 entity cannot be built, in which case no request is sent.
			e1.printStackTrace();
		}
	}
}
