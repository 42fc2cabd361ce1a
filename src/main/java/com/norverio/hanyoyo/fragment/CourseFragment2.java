/*
 * Shows a list of first-level course tabs beside a child fragment that holds the selected tab's
 * second level. On first display it posts the "newgetcoursetab" op, parses the returned data into
 * CourseTabData objects and fills the list. If the view is rebuilt while the list is still held,
 * the list is shown again with no request. Each selection, including the first, replaces the child
 * CourseTwoTabFragment and passes the chosen tab to it as JSON. The static mPosition is shared by
 * load and click and picks which tab is passed.
 */
package com.norverio.hanyoyo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TabCourseListAdapter;
import com.norverio.hanyoyo.databean.CourseTabData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.ui.CourseActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class CourseFragment2 extends BaseFragment {
	/**
	 * Static, so the selected index outlives a single fragment instance and is shared by every
	 * instance. It must stay below the size of courseTabDatas, because initTwoFragment reads that
	 * index directly.
	 */
	public static int mPosition=0;
	private ListView listView;
	private TabCourseListAdapter adapter;
	private CourseTwoTabFragment courseTwoTabFragment;
	/**
	 * Survives view rebuilds because it belongs to the fragment instance; getCourseTab replaces it
	 * with the parsed list instead of filling it.
	 */
	private ArrayList<CourseTabData> courseTabDatas=new ArrayList<CourseTabData>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_course_tab, container,false);
		initView(v);
		// Data already held: reuse or build the adapter and restore the child panel without a
		// request. An empty or missing list falls through to a fresh fetch.
		if(courseTabDatas!=null&&courseTabDatas.size()>0){
			if(adapter==null){
				adapter=new TabCourseListAdapter(getActivity(), courseTabDatas);
				listView.setAdapter(adapter);
				initTwoFragment();
			}else{
				adapter.changeData(courseTabDatas);
				listView.setAdapter(adapter);
				initTwoFragment();
			}
		}else{
			getCourseTab();
		}
		return v;
	}
	/**
	 * Builds the child panel for the tab at mPosition, serialised with Gson under DATA_STRING so
	 * CourseTwoTabFragment can rebuild it. It needs a non-empty list.
	 */
	private void initTwoFragment() {
		courseTwoTabFragment=new CourseTwoTabFragment();
		FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, courseTwoTabFragment);
		Bundle bundle=new Bundle();
		CourseTabData courseTabData=courseTabDatas.get(mPosition);
		bundle.putString(CourseTwoTabFragment.DATA_STRING, new Gson().toJson(courseTabData));
		courseTwoTabFragment.setArguments(bundle);
		// This also runs from the network callback, which can arrive after the state is saved;
		// commitAllowingStateLoss does not throw in that case.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void initView(View v) {
		listView=(ListView) v.findViewById(R.id.listview);
		listView.setOnItemClickListener(onItemClickListener);
	}
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Record the selection first so the list redraw and the child panel both use the new
			// index.
			mPosition=position;
			adapter.notifyDataSetChanged();
			CourseTabData courseTabData=courseTabDatas.get(mPosition);
			courseTwoTabFragment=new CourseTwoTabFragment();
			FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, courseTwoTabFragment);
			Bundle bundle=new Bundle();
			bundle.putString(CourseTwoTabFragment.DATA_STRING, new Gson().toJson(courseTabData));
			courseTwoTabFragment.setArguments(bundle);
			fragmentTransaction.commit();
			// Tabs of type 1 also open CourseActivity directly with their id and name, after the
			// child panel has already been swapped.
			if(courseTabData.course_tab_type==1){
				Intent intent=new Intent();
				intent.setClass(getActivity(), CourseActivity.class);
				intent.putExtra("tab_id", courseTabData.course_tab_id);
				intent.putExtra("tab_name", courseTabData.course_tab_name);
				startActivity(intent);
			}
		}
	};
	private void getCourseTab(){
		// The list is emptied before the request, so a failed call leaves it empty and the next
		// view rebuild fetches again.
		courseTabDatas.clear();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("op", "newgetcoursetab");
		try {
			new FinalHttp().post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					PublicDataResponData publicDataResponData=new Gson().fromJson(result,PublicDataResponData.class);
					if(publicDataResponData.result){
						if(getActivity()!=null){
							Type listType=new TypeToken<ArrayList<CourseTabData>>(){}.getType();
							// Results are only applied while the fragment is still attached; a
							// false result or a failure changes nothing on screen.
							courseTabDatas=new Gson().fromJson(publicDataResponData.data, listType);
							if(courseTabDatas!=null&&courseTabDatas.size()>0){
								if(adapter==null){
									adapter=new TabCourseListAdapter(getActivity(), courseTabDatas);
									listView.setAdapter(adapter);
									initTwoFragment();
								}else{
									adapter.changeData(courseTabDatas);
									initTwoFragment();
								}
							}
						}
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

}
