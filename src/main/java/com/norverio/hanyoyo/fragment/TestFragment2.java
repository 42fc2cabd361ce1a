/*
 * Shows a list of test tabs and, below it, a child TestTwoTabFragment with the selected tab's
 * second-level items. The tabs are fetched by getTestTab and kept in testTabDatas, so when the
 * view is rebuilt the cached list is reused instead of requested again. The selected index lives
 * in the static mPosition, which all instances share and which survives recreation;
 * initTwoFragment and the item listener both hand the tab at that index to a new child fragment as
 * a JSON argument. Tapping a tab whose test_tab_type is 1 also opens TestActivity directly.
 */
package com.norverio.hanyoyo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TabTestListAdapter;
import com.norverio.hanyoyo.databean.TestTabData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.ui.TestActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class TestFragment2 extends BaseFragment{

	/**
	 * Static, so it is shared by all instances and kept across rebuilds; initTwoFragment indexes
	 * testTabDatas with it, so it must stay below the list size.
	 */
	public static int mPosition = 0;
	private ListView listView;
	private TabTestListAdapter adapter;
	/**
	 * Starts empty; getTestTab clears it and then replaces it with the parsed list.
	 */
	private ArrayList<TestTabData> testTabDatas = new ArrayList<TestTabData>();
	private TestTwoTabFragment testTwoTabFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_test_tab,container , false);
		initView(view);
		// A cached list exists: the adapter is created or refilled and set again, because each
		// inflation creates a new ListView.
		if(testTabDatas!=null && testTabDatas.size()>0){
			if(adapter==null){
				adapter = new TabTestListAdapter(getActivity(), testTabDatas);
				listView.setAdapter(adapter);
				initTwoFragment();
			}else{
				adapter.changeData(testTabDatas);
				listView.setAdapter(adapter);
				initTwoFragment();
			}
		}else{
			getTestTab();
		}
		
		return view;
	}

	/**
	 * Replaces whatever sits in fragment_container with a fresh child that holds the tab at
	 * mPosition; commitAllowingStateLoss keeps the call from throwing when it runs from a network
	 * callback after state was saved.
	 */
	private void initTwoFragment(){
		testTwoTabFragment = new TestTwoTabFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, testTwoTabFragment);	
		Bundle arguments = new Bundle();			
		TestTabData testTabData = testTabDatas.get(mPosition);
		arguments.putString(TestTwoTabFragment.DATA_STRING, new Gson().toJson(testTabData));
		testTwoTabFragment.setArguments(arguments);
		ft.commitAllowingStateLoss();
	}
	
	private void initView(View view){
		listView = (ListView)view.findViewById(R.id.listview);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The selection is stored first, so the child built here and any later rebuild use the
			// same index.
			mPosition = position;
			adapter.notifyDataSetChanged();
			TestTabData testTabData = testTabDatas.get(mPosition);
			testTwoTabFragment = new TestTwoTabFragment();
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_container, testTwoTabFragment);	
			Bundle arguments = new Bundle();			
			arguments.putString(TestTwoTabFragment.DATA_STRING, new Gson().toJson(testTabData));
			testTwoTabFragment.setArguments(arguments);
			// The arguments are set before the commit, so the child can read them in its
			// onCreateView.
			ft.commit();
			// A type 1 tab also launches TestActivity with its tab_id and tab_name, in addition to
			// swapping the child.
			if(testTabData.test_tab_type == 1){
				Intent intent_test = new Intent();
				intent_test.setClass(getActivity(), TestActivity.class);
				intent_test.putExtra("tab_id", testTabData.test_tab_id);
				intent_test.putExtra("tab_name", testTabData.test_tab_name);
				startActivity(intent_test);
			}
		}
	};
	
	
	//TestTab
	private void getTestTab() {
		// Clears the cache, then posts {"op":"newgettesttab"}; only a true result while attached
		// fills the list and builds the child, an empty or null list leaves both empty, and
		// failure does nothing.
		testTabDatas.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "newgettesttab");
		try {
			new FinalHttp().post("https://api.example/index.php/Home/HyyapiRead/index",
					new StringEntity(new Gson().toJson(map),"UTF-8"), 
					null, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicDataResponData resp = new Gson().fromJson(
							result, PublicDataResponData.class);
					if (resp.result && getActivity()!=null) {
						//如果成功
						Type type = new TypeToken<ArrayList<TestTabData>>() {}.getType();
						// resp.data is itself a JSON array string; the TypeToken gives Gson the
						// element type that erasure would otherwise lose.
						testTabDatas = new Gson().fromJson(resp.data, type);
						if(testTabDatas!=null && testTabDatas.size()>0){
							if(adapter==null){
								adapter = new TabTestListAdapter(getActivity(), testTabDatas);
								listView.setAdapter(adapter);
								initTwoFragment();
							}else{
								adapter.changeData(testTabDatas);
								initTwoFragment();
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
	
	
}
