/*
 * Shows a pull-to-refresh grid of videos fetched from the ApiRead endpoint with op "getallvideo"
 * and the stored user_id. onCreate opens the preferences, wires the views in initView and then
 * requests the list with the full-screen loading layout. Pulling down repeats the request without
 * that layout, since the grid's own refresh header shows progress instead. Each response replaces
 * videoDatas as a whole, with no paging, and tapping a cell opens VideoDetailActivity for that
 * item's video_id.
 */
package com.norverio.hanyoyo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.VideoAdapter;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.norverio.hanyoyo.response.PublicDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MoreVideoActivity extends BaseActivity {
	private VideoAdapter videoAdapter;
	private PullToRefreshGridView mPullToRefreshListView;
	private LinearLayout loading_layout;
	private SharedPreferences sp;
	/**
	 * Replaced, not appended to, by each successful response, and the adapter is then given the
	 * new list reference.
	 */
	private ArrayList<HomeVideoData> videoDatas = new ArrayList<HomeVideoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_video);
		// Must be assigned before getMoreVideo runs, because getMoreVideo reads user_id from it on
		// every request.
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		initView();
		getMoreVideo(true, true);
	}

	/**
	 * The loading layout appears only when both hasloading and isfresh are true. onCreate passes
	 * (true, true) and shows it, while pull-down passes (false, true) and relies on the refresh
	 * header. isfresh has no other effect here.
	 */
	private void getMoreVideo(boolean hasloading, boolean isfresh) {
		if (isfresh && loading_layout != null && hasloading) {
			loading_layout.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getallvideo");
		map.put("user_id", sp.getString("user_id", ""));
		FinalHttp fh = new FinalHttp();
		StringEntity tt;
		try {
			// The map is sent as a JSON object body holding op and user_id; an empty user_id is
			// sent when none is stored.
			tt = new StringEntity(new Gson().toJson(map), "UTF-8");
			fh.post("https://service.example/index.php/Home/ApiRead/index", tt, null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Both indicators are reset before parsing, so even a response whose result is
					// false stops the spinner.
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
					String result = t.toString();
					PublicDataResponData mPublicDataResponData = new Gson()
							.fromJson(result, PublicDataResponData.class);
					// When result is false the grid keeps its previous contents.
					if (mPublicDataResponData.result) {
						Type listType = new TypeToken<ArrayList<HomeVideoData>>() {
						}.getType();
						videoDatas = new Gson().fromJson(
								mPublicDataResponData.data, listType);
						// The first successful load creates the adapter and attaches it to the
						// grid inside the pull-to-refresh wrapper, and later loads hand the new
						// list to changeData. A null parse leaves the adapter untouched.
						if (videoDatas != null && videoAdapter == null) {
							videoAdapter = new VideoAdapter(MoreVideoActivity.this, videoDatas);
							if (mPullToRefreshListView != null) {
								GridView actualListView = mPullToRefreshListView
										.getRefreshableView();
								actualListView.setAdapter(videoAdapter);
							}
						} else if (videoDatas != null) {
							videoAdapter.changeData(videoDatas);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure only clears the indicators, and the grid keeps whatever it already
					// showed.
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e1) {
			// StringEntity's charset constructor declares this checked exception. The same
			// indicator reset runs here, so a pull-down refresh does not stay spinning when no
			// request is sent.
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.onRefreshComplete();
			}
			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
			e1.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// Hidden at first; getMoreVideo shows it for the initial load.
		loading_layout.setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.community_grid);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								MoreVideoActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getMoreVideo(false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}
				});

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Takes the item from the grid's adapter at the tapped position rather
						// than from videoDatas, so the adapter decides which item a position maps
						// to.
						HomeVideoData data = (HomeVideoData) parent
								.getAdapter().getItem(position);
						Intent intent = new Intent();
						intent.setClass(MoreVideoActivity.this, VideoDetailActivity.class);
						intent.putExtra("video_id", data.video_id);
						startActivity(intent);
					}
				});
	}
}
