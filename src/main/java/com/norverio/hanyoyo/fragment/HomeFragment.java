/*
 * Builds the home screen as an expandable list with one group per content section, refreshed by
 * pulling down. A load runs two requests in sequence: hot content first, then, only if that
 * succeeds, the recommendations, whose course, test and video sections are appended after the hot
 * group. group_list and child_list grow in parallel, so group index i always has its children at
 * child_list index i. Each request keeps the group list it started with and drops its response if
 * a newer refresh has replaced that list. initData then builds the adapter or hands it the new
 * lists.
 */
package com.norverio.hanyoyo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.HomeContentAdapter;
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HomeCourseData;
import com.norverio.hanyoyo.databean.HomeTestData;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.norverio.hanyoyo.databean.HotContentData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.response.PublicHomeRecommendDataResponData;
import com.norverio.hanyoyo.ui.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class HomeFragment extends BaseFragment {

	private List<String> group_list;
	private List<List<BeanHomeRecommendData>> child_list;
	
	private PullToRefreshExpandableListView mPullToRefreshListView;
	private HomeContentAdapter homeContentAdapter;
	/**
	 * Private "adminInfo" preferences; user_id is read from them for both requests, defaulting to
	 * an empty string.
	 */
	private SharedPreferences sp;
	private FinalHttp finalHttp;
	private LinearLayout loading_layout, search_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finalHttp = new FinalHttp();
		sp = getActivity().getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		group_list = new ArrayList<String>();
		child_list = new ArrayList<List<BeanHomeRecommendData>>();
		// The first load starts before any view exists, so loading_layout is still null and no
		// loading indicator is shown for it.
		getHotContent(true, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards lifecycle pauses and resumes to the adapter only once a load has created it.
		if(homeContentAdapter!=null)
			homeContentAdapter.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(homeContentAdapter!=null)
			homeContentAdapter.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View homeView = inflater.inflate(R.layout.fragmenthome, container,
				false);
		loading_layout = (LinearLayout) homeView
				.findViewById(R.id.loading_layout);
		// Hidden at first; only a refresh with hasloading set shows it again.
		loading_layout.setVisibility(View.GONE);

		mPullToRefreshListView = (PullToRefreshExpandableListView) homeView
				.findViewById(R.id.home_listview);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Stamps the pull header with the current date and time, then reloads without the
				// full-screen loading indicator.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getHotContent(false, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {

			}
		});

		// Groups stay expanded; consume clicks so they cannot collapse
		mPullToRefreshListView.getRefreshableView()
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView parent, View v,
							int groupPosition, long id) {
						return true;
					}
				});

		// When the view is rebuilt after a load, the existing adapter is reattached and every
		// group re-expanded, because a new ExpandableListView starts collapsed.
		if (homeContentAdapter != null) {
			ExpandableListView actualListView = mPullToRefreshListView
					.getRefreshableView();
			actualListView.setAdapter(homeContentAdapter);
			for (int i = 0; i < homeContentAdapter.getGroupCount(); i++) {
				actualListView.expandGroup(i);
			}
		}

		search_layout = (LinearLayout) homeView
				.findViewById(R.id.search_layout);
		search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		return homeView;
	}

	private void getRecommendDatas(boolean hasloading, boolean isfresh) {
		// Captures the list instance that getHotContent has just filled, so the check in the
		// callback can tell whether a newer refresh has started since.
		final List<String> groups = group_list;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "newgethomerecommend");
		map.put("user_id", sp.getString("user_id", ""));
		Log.e("water", "map = " + new Gson().toJson(map));
		try {
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// The refresh spinner and the loading indicator are cleared before the
							// result is parsed, so they stop even when the result is false.
							if (mPullToRefreshListView != null)
								mPullToRefreshListView.onRefreshComplete();
							if (loading_layout != null)
								loading_layout.setVisibility(View.GONE);
							String result = t.toString();
							PublicHomeRecommendDataResponData publicHomeRecommendDataResponData = new Gson()
									.fromJson(
											result,
											PublicHomeRecommendDataResponData.class);
							if (publicHomeRecommendDataResponData.result) {
								// Example: a pull-down starts while this request is in flight.
								// getHotContent replaces group_list, so groups no longer equals it
								// and this response is discarded.
								if (getActivity() != null && groups == group_list) {
									Type courseType = new TypeToken<ArrayList<HomeCourseData>>() {
									}.getType();
									Type testType = new TypeToken<ArrayList<HomeTestData>>() {
									}.getType();
									Type videoType = new TypeToken<ArrayList<HomeVideoData>>() {
									}.getType();
									ArrayList<HomeCourseData> coursedatas = new Gson().fromJson(
													publicHomeRecommendDataResponData.coursedata,
													courseType);
									ArrayList<HomeTestData> testdatas = new Gson().fromJson(
													publicHomeRecommendDataResponData.testdata,
													testType);
									ArrayList<HomeVideoData> videodatas = new Gson().fromJson(
													publicHomeRecommendDataResponData.videodata,
													videoType);
									
									// Each recommend section is added only when it has items.
									// Example: no courses, with tests and videos present, gives
									// groups [hot, test, video] at indexes 0 to 2, each child list
									// at the same index.
									if(coursedatas!=null&&coursedatas.size()>0&&getActivity()!=null){
										group_list.add(getString(R.string.recommend_course));
										ArrayList<BeanHomeRecommendData> homeRecommendDatas=new ArrayList<BeanHomeRecommendData>();
										for (int i = 0; i < coursedatas.size(); i++) {
											BeanHomeRecommendData beandata=new BeanHomeRecommendData();
											beandata.type=BeanHomeRecommendData.RECOMMEND_COURSE_DATA;
											beandata.courseData=coursedatas.get(i);
											homeRecommendDatas.add(beandata);
										}
										child_list.add(homeRecommendDatas);
									}
									
									if(testdatas!=null&&testdatas.size()>0){
										group_list.add(getString(R.string.recommend_test));
										ArrayList<BeanHomeRecommendData> homeRecommendDatas=new ArrayList<BeanHomeRecommendData>();
										for (int i = 0; i < testdatas.size(); i++) {
											BeanHomeRecommendData beandata=new BeanHomeRecommendData();
											beandata.type=BeanHomeRecommendData.RECOMMEND_TEST_DATA;
											beandata.testData=testdatas.get(i);
											homeRecommendDatas.add(beandata);
										}
										child_list.add(homeRecommendDatas);
									}
									
									if(videodatas!=null&&videodatas.size()>0){
										group_list.add(getString(R.string.recommend_video));
										ArrayList<BeanHomeRecommendData> homeRecommendDatas=new ArrayList<BeanHomeRecommendData>();
										for (int i = 0; i < videodatas.size(); i++) {
											BeanHomeRecommendData beandata=new BeanHomeRecommendData();
											beandata.type=BeanHomeRecommendData.RECOMMEND_VIDEO_DATA;
											beandata.videoData=videodatas.get(i);
											homeRecommendDatas.add(beandata);
										}
										child_list.add(homeRecommendDatas);
									}
									// Runs only once both requests have added their sections, so
									// the adapter sees the whole set at once.
									initData();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (mPullToRefreshListView != null)
								mPullToRefreshListView.onRefreshComplete();
							if (loading_layout != null)
								loading_layout.setVisibility(View.GONE);
						}
					});
		} catch (UnsupportedEncodingException e) {
			if (mPullToRefreshListView != null)
				mPullToRefreshListView.onRefreshComplete();
			if (loading_layout != null)
				loading_layout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * A refresh starts with new list instances rather than clearing the old ones. The adapter and
	 * any in-flight response keep the previous instances until initData hands over the new ones.
	 */
	private void getHotContent(boolean hasloading, boolean isfresh) {
		if (isfresh) {
			group_list = new ArrayList<String>();
			child_list = new ArrayList<List<BeanHomeRecommendData>>();
			if (loading_layout != null && hasloading) {
				loading_layout.setVisibility(View.VISIBLE);
			}
		}
		// This reference is compared in the callback to detect a newer refresh.
		final List<String> groups = group_list;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "newgethotcontent");
		map.put("user_id", sp.getString("user_id", ""));
		try {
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
							if (publicDataResponData.result) {
								if (getActivity() != null && groups == group_list) {
									Type listType = new TypeToken<ArrayList<HotContentData>>() {
									}.getType();
									ArrayList<HotContentData> hotContentDatas = new Gson().fromJson(
													publicDataResponData.data,
													listType);
									// Unlike the recommend sections, the hot group is added even
									// when its list has no items, so it is always group 0 of a
									// successful load.
									group_list.add(getString(R.string.recommend_hot));
									ArrayList<BeanHomeRecommendData> homeRecommendDatas=new ArrayList<BeanHomeRecommendData>();
									for (int i = 0; i < hotContentDatas.size(); i++) {
										BeanHomeRecommendData beandata=new BeanHomeRecommendData();
										beandata.type=BeanHomeRecommendData.RECOMMEND_HOT_DATA;
										beandata.hotContentData=hotContentDatas.get(i);
										homeRecommendDatas.add(beandata);
									}
									child_list.add(homeRecommendDatas);
									// The recommendations are chained here so they are appended
									// after the hot group; they are never requested when the hot
									// request fails.
									getRecommendDatas(hasloading, isfresh);
								}
							} else {
								// A false result ends the chain, so the indicators have to be
								// cleared here, since nothing later will.
								if (mPullToRefreshListView != null)
									mPullToRefreshListView.onRefreshComplete();
								if (loading_layout != null)
									loading_layout.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A network failure keeps the current lists and adapter unchanged.
							if (mPullToRefreshListView != null)
								mPullToRefreshListView.onRefreshComplete();
							if (loading_layout != null)
								loading_layout.setVisibility(View.GONE);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void initData() {

		// The first load creates the adapter and expands all groups. If the view does not exist
		// yet, onCreateView attaches it later.
		if (homeContentAdapter == null) {
			if (getActivity() != null) {
				homeContentAdapter = new HomeContentAdapter(getActivity(),
						group_list, child_list);
				if (mPullToRefreshListView != null) {
					ExpandableListView actualListView = mPullToRefreshListView
							.getRefreshableView();
					actualListView.setAdapter(homeContentAdapter);
					for (int i = 0; i < group_list.size(); i++) {
						actualListView.expandGroup(i);
					}
				}
			}
		} else {
			// Later loads pass the new list instances to the existing adapter, which is already
			// attached to the list.
			homeContentAdapter.changeData(group_list, child_list);
		}
	}

}
