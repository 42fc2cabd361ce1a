/*
 * Loads one practice test from the read API, shows its questions as pages in a ViewPager, and on
 * submission shows the chosen options' explanations and reports the attempt to the write API. The
 * flow runs getTestData, then on a successful response initData, initView and loadData in that
 * order. Submission runs through uploadExamination, whose message reaches handlerSubmit. That
 * handler builds the result text from the adapter's selections, shows the result layout, and posts
 * both a test record and the per-question answers. The list testItemIntentDatas is shared between
 * parsing, the adapter and submission, and selection keys index into it by position.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestPracticeAdapter3;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.MyTestPostItemData;
import com.norverio.hanyoyo.databean.TestItemData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicTestDesResponData;
import com.norverio.hanyoyo.utils.ViewPagerScroller;
import com.norverio.hanyoyo.widgets.VoteSubmitViewPager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class TestPracticeActivity3 extends Activity {
	/**
	 * Parsed questions in page order; filled by initData, handed to each new adapter, and indexed
	 * by page position when answers are submitted.
	 */
	private ArrayList<TestItemIntentData> testItemIntentDatas = new ArrayList<TestItemIntentData>();
	private SharedPreferences sp;
	List<View> viewItems = new ArrayList<View>();
	TestPracticeAdapter3 pagerAdapter;
	VoteSubmitViewPager viewPager;
	Dialog builderSubmit;
	private LinearLayout vote_submit_relative, test_over_layout;
	private TextView test_result_des_txt, test_again_btn, test_title_txt,
			result_title_txt;
	private ImageView leftIv, result_back_img;
	/**
	 * Taken from the intent; defaults to 0 when the extra is absent, and is sent unchanged to both
	 * the read and write requests.
	 */
	private int test_id;
	private String test_name, test_cover;
	private PublicTestDesResponData publicTestDesResponData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_practice_test3);
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		test_id = getIntent().getIntExtra("test_id", 0);
		test_name = getIntent().getStringExtra("test_name");
		test_cover = getIntent().getStringExtra("test_cover");
		// Views are not looked up here; they are bound only after the network response succeeds,
		// so view fields stay null until then.
		getTestData(test_id);

	}

	// 获取模拟测试接口数据
	private void getTestData(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "gettestdetail3");
		map.put("test_id", id);
		// An unknown user is sent as an empty user_id rather than omitted.
		map.put("user_id", sp.getString("user_id", ""));
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map),
					"UTF-8"), null, new AjaxCallBack<Object>() {
				public void onSuccess(Object t) {
					super.onSuccess(t);

					String result = t.toString();
					publicTestDesResponData = new Gson().fromJson(result,
							PublicTestDesResponData.class);

					// 初始化获取的数据

					if (publicTestDesResponData.result) {
						// Order matters: initData fills the question list, initView binds the
						// ViewPager, and loadData needs both to build the pages.
						initData(publicTestDesResponData);
						initView();
						loadData();
					} else {
						Common.showToast(TestPracticeActivity3.this,
								R.string.not_get_content, Gravity.CENTER);
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					Common.showToast(TestPracticeActivity3.this,
							R.string.not_get_content, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Reached only if the UTF-8 StringEntity cannot be built, in which case no request is
			// sent.
			Common.showToast(this, R.string.not_get_content, Gravity.CENTER);
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param publicResponData
	 */
	private void initData(PublicTestDesResponData publicResponData) {

		Type test_item_type = new TypeToken<ArrayList<TestItemData>>() {
		}.getType();
		ArrayList<TestItemData> test_item = new Gson()
				.fromJson(publicResponData.data, test_item_type);
		// Clearing first keeps a repeated call from appending a second copy of every question.
		testItemIntentDatas.clear();
		for (int i = 0; i < test_item.size(); i++) {
			TestItemData testItemData = test_item.get(i);
			Type test_option_type = new TypeToken<ArrayList<TestOptionData>>() {
			}.getType();
			ArrayList<TestOptionData> testOptionDatas = new Gson()
					.fromJson(testItemData.test_options_data, test_option_type);
			Type test_answer = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> testanswer = new Gson()
					.fromJson(testItemData.test_answer, test_answer);

			TestItemIntentData testItemIntentData = new TestItemIntentData();
			testItemIntentData.test_ask = testItemData.test_ask;
			testItemIntentData.test_question_id = testItemData.test_question_id;
			testItemIntentData.test_answer_des = testItemData.test_answer_des;
			testItemIntentData.test_type = testItemData.test_type;
			// Answers end up as a list of strings and options as typed objects; the adapter reads
			// these converted forms rather than the raw JSON.
			testItemIntentData.test_answer = testanswer;
			testItemIntentData.test_options_data = testOptionDatas;
			testItemIntentDatas.add(testItemIntentData);
		}
	}

	public void initView() {

		vote_submit_relative = (LinearLayout) findViewById(R.id.vote_submit_relative);
		leftIv = (ImageView) findViewById(R.id.back_img);
		viewPager = (VoteSubmitViewPager) findViewById(R.id.vote_submit_viewpager);
		leftIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses back type "1", the quit-confirmation variant, with key events consumed so
				// the dialog cannot be dismissed with the back key.
				showTimeOutDialog(true, "1");
			}
		});

		Drawable drawable = this.getBaseContext().getResources()
				.getDrawable(R.drawable.ic_practice_time);

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		// Must run after viewPager is assigned above, since the replacement scroller is installed
		// on that instance.
		initViewPagerScroll();
		test_title_txt = (TextView) findViewById(R.id.test_title_txt);
		test_over_layout = (LinearLayout) findViewById(R.id.test_over_layout);
		result_back_img = (ImageView) findViewById(R.id.result_back_img);
		result_title_txt = (TextView) findViewById(R.id.result_title_txt);
		test_result_des_txt = (TextView) findViewById(R.id.test_result_des_txt);
		test_again_btn = (TextView) findViewById(R.id.test_again_btn);
		vote_submit_relative.setVisibility(View.VISIBLE);
		test_over_layout.setVisibility(View.GONE);

		result_back_img.setOnClickListener(onClickListener);
		test_again_btn.setOnClickListener(onClickListener);
		test_title_txt.setText(test_name);
		result_title_txt.setText(test_name);
	}

	// 点击事件监听
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.test_again_btn:
				vote_submit_relative.setVisibility(View.VISIBLE);
				test_over_layout.setVisibility(View.GONE);

				// Retry builds a fresh adapter through loadData, so the next submission reads only
				// selections made after the retry.
				loadData();
				break;
			case R.id.result_back_img:
				finish();
				break;
			}
		}
	};

	/**
	 * Inflates one page view per question, so page i corresponds to testItemIntentDatas.get(i).
	 * Example: 10 questions give 10 views. The adapter is recreated on every call rather than
	 * refreshed.
	 */
	private void loadData() {
		viewItems.clear();
		for (int i = 0; i < testItemIntentDatas.size(); i++) {
			viewItems.add(getLayoutInflater().inflate(
					R.layout.vote_submit_viewpager_item_has_des, null));
		}
		pagerAdapter = new TestPracticeAdapter3(this, viewItems,
				testItemIntentDatas);
		viewPager.setAdapter(pagerAdapter);
		viewPager.getParent().requestDisallowInterceptTouchEvent(false);
	}

	// 通过反射替换ViewPager的滚动器
	private void initViewPagerScroll() {
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(
					viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	public void setCurrentView(int id) {
		viewPager.setCurrentItem(id);
	}

	/**
	 * Posts rather than calls directly, so the submission runs later on the handler's thread
	 * instead of inside the caller's stack.
	 */
	public void uploadExamination() {
		Message msg = handlerSubmit.obtainMessage();
		msg.what = 1;
		handlerSubmit.sendMessage(msg);
	}

	/**
	 * Created during activity construction, so it is bound to that thread's looper.
	 */
	private Handler handlerSubmit = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// showSubmitDialog assigns builderSubmit, which both branches below dismiss; that
				// dismiss would hit a null or stale dialog if this call moved after them.
				showSubmitDialog();
				// With no selections at all, the result screen shows a fixed string and the test
				// record is still inserted, but no per-question answers are posted.
				if(pagerAdapter.getSelect().isEmpty()){
					vote_submit_relative.setVisibility(View.GONE);
					test_over_layout.setVisibility(View.VISIBLE);
					test_result_des_txt.setText(R.string.null1);
					inserMyTest();
					builderSubmit.dismiss();
					
					break;
				}
				ArrayList<MyTestPostItemData> myTestPostItemDatas = new ArrayList<MyTestPostItemData>();
				StringBuilder stringBuilder = new StringBuilder();
				Map<Integer, ArrayList<TestOptionData>> selectArrayMap = pagerAdapter
						.getSelect();

				// Only questions with an entry in the selection map are reported; unanswered pages
				// produce no MyTestPostItemData.
				for (Entry<Integer, ArrayList<TestOptionData>> entry : selectArrayMap
						.entrySet()) {
					MyTestPostItemData testPostItemData = new MyTestPostItemData();
					int position = entry.getKey();
					TestItemIntentData testItemIntentData = testItemIntentDatas
							.get(position);
					testPostItemData.que_id = testItemIntentData.test_question_id;
					ArrayList<Integer> opArrayList = new ArrayList<Integer>();
					ArrayList<TestOptionData> selectArrayList = selectArrayMap
							.get(position);

					// For each selected option, its explanation is appended to the result text and
					// its option id is collected. Example: two options with explanations "A" and
					// "B" add "A\nB\n" and two ids to op_id.
					if (selectArrayList != null && selectArrayList.size() > 0) {
						for (int i = 0; i < selectArrayList.size(); i++) {
							stringBuilder.append(
									selectArrayList.get(i).test_option_answer_des)
									.append("\n");
							opArrayList.add(selectArrayList.get(i).test_option);
						}
					}
					testPostItemData.op_id = opArrayList;
					myTestPostItemDatas.add(testPostItemData);
				}
				vote_submit_relative.setVisibility(View.GONE);
				test_over_layout.setVisibility(View.VISIBLE);
				test_result_des_txt.setText(stringBuilder.toString());
				inserMyTest();
				builderSubmit.dismiss();
				
				
				// The answers are posted after the UI has switched to the result view, so a slow
				// or failed request does not delay the result screen.
				postResult(myTestPostItemDatas);
				break;
			}
		}

	};

	/**
	 * backtype "0" is the time-up prompt: submit or quit. "1" is the quit prompt: quit or
	 * continue. Any other value shows a single confirm button that finishes the activity. flag is
	 * returned from the key listener, so true swallows every key, including back.
	 */
	protected void showTimeOutDialog(final boolean flag,final String backtype) {

		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(R.layout.my_dialog);
		TextView content = (TextView) builder.findViewById(R.id.dialog_content);
		if(backtype.equals("0")){
			content.setText("您的答题时间结束,是否提交试卷?");
		}else if(backtype.equals("1")){
			content.setText("您要结束本次模拟答题吗？");
		}
		Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
		Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
		
		if(backtype.equals("0")){
			confirm_btn.setText("提交");
			cancel_btn.setText("退出");
		}else if(backtype.equals("1")){
			confirm_btn.setText("退出");
			cancel_btn.setText("继续答题");
		}else{
			confirm_btn.setText("确定");
			cancel_btn.setVisibility(View.GONE);
			
		}
		

		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(backtype.equals("0")){
					builder.dismiss();
					uploadExamination();
				}else{
					builder.dismiss();
					finish();
				}
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(backtype.equals("0")){
					finish();
					builder.dismiss();
				}else{
					builder.dismiss();
				}
			}
		});
		builder.setCanceledOnTouchOutside(false);
		builder.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return flag;
			}
		});
		builder.show();
	}

	protected void showSubmitDialog() {

		// Stored in a field so handlerSubmit can dismiss it after the result screen is shown.
		builderSubmit = new Dialog(this, R.style.dialog);
		builderSubmit.setContentView(R.layout.my_dialog);
		TextView content = (TextView) builderSubmit
				.findViewById(R.id.dialog_content);
		content.setText("提交成功，感谢您的参与!");
		Button confirm_btn = (Button) builderSubmit
				.findViewById(R.id.dialog_sure);
		confirm_btn.setVisibility(View.GONE);
		Button cancel_btn = (Button) builderSubmit
				.findViewById(R.id.dialog_cancle);
		cancel_btn.setVisibility(View.GONE);
		builderSubmit.setCanceledOnTouchOutside(false);
		builderSubmit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming all keys and disabling outside touches means only code can close this
				// dialog.
				return true;
			}
		});

		builderSubmit.show();
	}

	@Override
	public void onBackPressed() {
		// test_over_layout is null until a successful fetch has run initView, so back exits
		// normally while loading or after a failed fetch.
		if(test_over_layout==null){
			super.onBackPressed();
		}else if(test_over_layout.getVisibility()==View.VISIBLE){
			// On the result screen, back leaves at once; during answering it asks for confirmation
			// first.
			finish();
		}else{
			showTimeOutDialog(true, "1");
		}
	}
	
	/**
	 * 插入我的模拟测试
	 */
	private void inserMyTest(){
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("op", "addtestrecord");
		map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		map.put("test_id", test_id);
		map.put("test_name", test_name);
		map.put("test_cover", test_cover);
		map.put("test_category", 3);
		map.put("test_detail_data", new Gson().toJson(publicTestDesResponData));
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(
					new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);

							String result = t.toString();

							PublicResponData publicResponData = new Gson()
									.fromJson(result, PublicResponData.class);

							if (publicResponData.result) {
							}

						}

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
	 * Sends the per-question answers as test_arr, with test_type 2. Gson serializes the list
	 * inline within the request map, and both outcomes of the request are ignored.
	 */
	private void postResult(ArrayList<MyTestPostItemData> myTestPostItemDatas){
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("op", "addtestlog");
		map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		map.put("test_type", 2);
		map.put("test_id", test_id);
		map.put("test_arr", myTestPostItemDatas);
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(
					new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
						}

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
