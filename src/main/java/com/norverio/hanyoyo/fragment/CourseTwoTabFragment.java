/*
 * Shows the second-level entries of one first-level course tab as a grid, and opens CourseActivity
 * for a tapped entry. The tab arrives as JSON in the arguments under DATA_STRING; its twodata
 * value is parsed again into CourseTabTwoData items for the adapter.
 */
package com.norverio.hanyoyo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.CourseTwoTabAdapter;
import com.norverio.hanyoyo.databean.CourseTabData;
import com.norverio.hanyoyo.databean.CourseTabTwoData;
import com.norverio.hanyoyo.ui.CourseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CourseTwoTabFragment extends Fragment {

	public static final String DATA_STRING="CourseTwoTabFragment";
	private CourseTabData courseTabData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not resolved against the
		// container.
		View homeView = inflater.inflate(R.layout.categoryfragment, null);

		GridView gview = (GridView) homeView.findViewById(R.id.gview);

		// The arguments must be set before display, as the parent does, or this lookup has nothing
		// to read.
		String tabString=getArguments().getString(DATA_STRING);
		courseTabData=new Gson().fromJson(tabString, CourseTabData.class);
		Type coursetab=new TypeToken<ArrayList<CourseTabTwoData>>(){}.getType();
		// The nested list is decoded in a second pass, from the twodata value of the already
		// decoded tab.
		ArrayList<CourseTabTwoData> courseTabTwoDatas=new Gson().fromJson(courseTabData.twodata, coursetab);
		
		CourseTwoTabAdapter adapter = new CourseTwoTabAdapter(getActivity(),courseTabTwoDatas);
		gview.setAdapter(adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is read back through the adapter at the click position, and the same
				// two extras are sent as for type 1 tabs.
				CourseTwoTabAdapter adapter = (CourseTwoTabAdapter) parent.getAdapter();
				CourseTabTwoData courseTabTwoData=(CourseTabTwoData) adapter.getItem(position);
				Intent intent=new Intent();
				intent.setClass(getActivity(), CourseActivity.class);
				intent.putExtra("tab_id", courseTabTwoData.course_tab_id);
				intent.putExtra("tab_name", courseTabTwoData.course_tab_name);
				startActivity(intent);
			}
		});

		return homeView;
	}
}
