/*
 * Lists the user's favorite courses, tests and videos, with paging, in a pull-to-refresh list.
 * Every onResume reloads page 1 with the loading layout, and pull-down reloads page 1 without it.
 * Pull-up requests the next page until pageno reaches page_size, the page count returned by the
 * server. Fresh responses replace favoriteDatas while page responses are appended to it. The
 * adapter is created on the first success and given the list through changeData afterwards, and
 * tapping a row opens the detail screen that matches its content_type.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.MyFavoriteAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.FavoriteData;
import com.norverio.hanyoyo.response.PublicFavoriteDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MyFavoriteActivity extends Activity {

	private MyFavoriteAdapter mFavoriteAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<FavoriteData> favoriteDatas;
	private LinearLayout loading_layout;
	private SharedPreferences sp;
	private String user_id;
	/**
	 * The 1-based page last requested. Every fresh load resets it to 1, and each next-page request
	 * raises it by one before sending.
	 */
	private int pageno = 1;
	/**
	 * The page count from the last successful response. Starting at 1 means a pull-up before any
	 * response is treated as being on the last page already.
	 */
	private int page_size = 1;
	/**
	 * A pull-up on the last page posts message 100. Handling it ends the refresh animation and
	 * passes the no_more_content string to Common.showToast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				Common.showToast(MyFavoriteActivity.this, R.string.no_more_content, Gravity.BOTTOM);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		favoriteDatas = new ArrayList<FavoriteData>();
		initView();

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a detail screen, so the list and paging
		// restart from page 1 each time.
		getFavoriteData(true, true);
	}

	private void initView() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		loading_layout.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(onItemClickListener);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(MyFavoriteActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getFavoriteData(false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyFavoriteActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: with page_size 3, two pull-ups request pages 2 and 3. The next pull-up
				// finds pageno 3 >= 3 and posts message 100 after one second instead of sending a
				// request.
				if (pageno >= page_size) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessageDelayed(msg, 1000);
				} else {
					// pageno is raised before the call, because getFavoriteData reads it into
					// page_no.
					pageno = pageno + 1;
					getFavoriteData(false, false);
				}
			}
		});
		if (mFavoriteAdapter != null) {
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			actualListView.setAdapter(mFavoriteAdapter);
		}
	}

	/**
	 * 获取我收藏的内容
	 *
	 * @param hasloading ：是否显示加载动画
	 */
	private void getFavoriteData(boolean hasloading, final boolean isfresh) {
		// A fresh load empties the current list and restarts at page 1 before the request is
		// built, so its page_no is always 1.
		if (isfresh) {
			favoriteDatas.clear();
			pageno = 1;
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getfavoriterecommend");
		map.put("user_id", user_id);
		map.put("page_no", pageno);

		Log.e("water", "map = " + new Gson().toJson(map));

		FinalHttp fh = new FinalHttp();
		StringEntity tt;
		try {
			tt = new StringEntity(new Gson().toJson(map), "UTF-8");
			fh.post("https://service.example/index.php/Home/ApiRead/index", tt, null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					String result = t.toString();
					Log.e("water", "result = " + result);

					// The indicators stop before parsing, so a result of false still ends the
					// refresh.
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}

					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}

					PublicFavoriteDataResponData myFavoriteResponData = new Gson().fromJson(result, PublicFavoriteDataResponData.class);

					if (myFavoriteResponData.result) {
						// Updated from every successful response, so a changed page count on the
						// server affects the next pull-up check.
						page_size = myFavoriteResponData.content_page_size;
						Type listType = new TypeToken<ArrayList<FavoriteData>>() {
						}.getType();
						// isfresh is final so this callback can read it; it tells a replacing load
						// apart from a next-page load.
						if (isfresh) {
							favoriteDatas = new Gson().fromJson(myFavoriteResponData.data, listType);
						} else {
							ArrayList<FavoriteData> faArrayList = new Gson()
									.fromJson(
											myFavoriteResponData.data,
											listType);
							favoriteDatas.addAll(faArrayList);
						}

						// The adapter is created only once. Later responses pass the current
						// favoriteDatas to it, and after a fresh load that is a new list object.
						if (mFavoriteAdapter == null) {
							mFavoriteAdapter = new MyFavoriteAdapter(MyFavoriteActivity.this, favoriteDatas);

							if (mPullRefreshListView != null) {
								ListView actualListView = mPullRefreshListView.getRefreshableView();
								actualListView.setAdapter(mFavoriteAdapter);
							}
						} else {
							mFavoriteAdapter.changeData(favoriteDatas);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}

					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e1) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}

			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			// The offset of one lines position 1 up with index 0 of favoriteDatas; positions that
			// fall outside the list are ignored.
			int pos = position - 1; // 去掉headerview

			if ((pos >= 0) && (pos <= favoriteDatas.size() - 1)) {
				FavoriteData data = favoriteDatas.get(pos);

				if (data != null) {
					// content_type 1 opens CourseDetailActivity with "courseid", 2 opens
					// TestDetailActivity with "test_id", and 3 opens VideoDetailActivity with
					// "video_id"; any other type does nothing.
					if (data.content_type == 1) {// 课程
						Intent intent = new Intent();
						intent.setClass(MyFavoriteActivity.this,
								CourseDetailActivity.class);
						intent.putExtra("courseid", data.content_id);
						startActivity(intent);
					} else if (data.content_type == 2) {// 试题
						Intent intent = new Intent();
						intent.setClass(MyFavoriteActivity.this,
								TestDetailActivity.class);
						intent.putExtra("test_id", data.content_id);
						startActivity(intent);
					} else if (data.content_type == 3) {// 视频
						Intent intent = new Intent();
						intent.setClass(MyFavoriteActivity.this,
								VideoDetailActivity.class);
						intent.putExtra("video_id", data.content_id);
						startActivity(intent);
					}
				}
			}
		}
	};
}
