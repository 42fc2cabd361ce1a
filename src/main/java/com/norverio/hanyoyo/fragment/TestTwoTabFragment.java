/*
 * Displays the second-level entries of one test tab in a grid and opens TestActivity for the
 * tapped entry. The tab arrives as JSON under DATA_STRING in the arguments, so the caller must
 * call setArguments before the fragment is shown. Its twodata field is itself a JSON array string,
 * which is parsed a second time into TestTabTwoData items.
 */
package com.norverio.hanyoyo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestTwoTabAdapter;
import com.norverio.hanyoyo.databean.TestTabData;
import com.norverio.hanyoyo.databean.TestTabTwoData;
import com.norverio.hanyoyo.ui.TestActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TestTwoTabFragment extends Fragment {

	/**
	 * Argument key shared with TestFragment2, which writes the tab's JSON under it.
	 */
	public static final String DATA_STRING = "TestTwoTabFragment";
	private TestTabData testTabData;
	
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.categoryfragment, null);
        GridView gview =  (GridView) view.findViewById(R.id.gview);
        
        Bundle bundle = getArguments();
        String tabString = bundle.getString(DATA_STRING);
        Log.e("water", "tv_title = "+tabString);
        // getArguments returns null when setArguments was never called, so this line depends on
        // that precondition.
        testTabData = new Gson().fromJson(tabString, TestTabData.class);
        
		Type type = new TypeToken<ArrayList<TestTabTwoData>>() {}.getType();
		// A TypeToken is needed so that Gson builds TestTabTwoData elements rather than generic
		// maps.
		ArrayList<TestTabTwoData> testTabTwoDatas = new Gson().fromJson(testTabData.twodata, type);
		TestTwoTabAdapter adapter = new TestTwoTabAdapter(getActivity(), testTabTwoDatas);
		gview.setAdapter(adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item is taken from the grid's own adapter at the tapped position; the tab_id
				// and tab_name extras match the ones TestFragment2 sends to the same activity.
				TestTwoTabAdapter adapter = (TestTwoTabAdapter)arg0.getAdapter();
				TestTabTwoData testTabTwoData = (TestTabTwoData)adapter.getItem(arg2);
					Intent intent_test = new Intent();
					intent_test.setClass(getActivity(), TestActivity.class);
					intent_test.putExtra("tab_id", testTabTwoData.test_tab_id);
					intent_test.putExtra("tab_name", testTabTwoData.test_tab_name);
					getActivity().startActivity(intent_test);
			}
			
		});
		
		return view;
    }  
}
