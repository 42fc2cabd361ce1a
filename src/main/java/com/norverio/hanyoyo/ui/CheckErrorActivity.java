/*
 * Shows the stored wrong-answer questions one per page in a swipeable pager. onCreate opens
 * DBManager2, binds the views and swaps in a custom pager scroller, then loadData reads all error
 * records and inflates one page view per record for TestErrorAdapter. The database stays open
 * until onDestroy closes it, and setCurrentView jumps the pager to a given page index.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestErrorAdapter;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.utils.ViewPagerScroller;
import com.norverio.hanyoyo.widgets.VoteSubmitViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CheckErrorActivity extends Activity {
	private ImageView back_img;
	List<View> viewItems = new ArrayList<View>();
	TestErrorAdapter pagerAdapter;
	VoteSubmitViewPager viewPager;
	ArrayList<ErrorQuestionData> errorQuestionDatas = new ArrayList<ErrorQuestionData>();
	DBManager2 dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_error);
		// Opened here and closed only in onDestroy, so the connection lasts the whole life of the
		// activity.
		dbManager = new DBManager2(this);
		dbManager.openDB();
		initView();
		loadData();
		back_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	private void loadData(){
		errorQuestionDatas.clear();
		errorQuestionDatas = dbManager.queryAllErrorData();
		viewItems.clear();//清空数据
		// One inflated view per record keeps both lists the same size with matching indexes; an
		// empty query leaves the pager empty.
		for(int i = 0;i<errorQuestionDatas.size();i++){
			viewItems.add(getLayoutInflater().inflate(R.layout.vote_submit_viewpager_item_has_des,null));
		}
		pagerAdapter = new TestErrorAdapter(this,viewItems,errorQuestionDatas);
		viewPager.setAdapter(pagerAdapter);
		// Allows the pager's parent to intercept touch events again.
		viewPager.getParent().requestDisallowInterceptTouchEvent(false);
	}
	
	private void initView(){
		back_img = (ImageView) findViewById(R.id.back_img);
		viewPager = (VoteSubmitViewPager) this.findViewById(R.id.vote_submit_viewpager);
		// Needs viewPager to be assigned first, because the replacement scroller is set on that
		// instance.
		initViewPagerScroll();
	}
	
	// Replaces the ViewPager's private scroller via reflection to change the paging animation
	private void initViewPagerScroll() {
		try {
                // Looked up by the private field name; if it is missing or cannot be set, the
                // exception is swallowed and the default scroller stays.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
                mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }   
	}
	
	public void setCurrentView(int index){
		viewPager.setCurrentItem(index);
	}
	
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy, pairing with the openDB call in onCreate.
		dbManager.closeDB();
		super.onDestroy();		
	}
	
}
