/*
 * Runs a timed simulated exam: question data and the exam description arrive through the launching
 * Intent, each question becomes one page of a swipeable pager, and a countdown runs while the user
 * answers. A java.util.Timer ticks once a second on its own thread and posts to handlerTime, which
 * updates the minute and second fields and the clock text on the main thread. Pausing and resuming
 * go through handlerStopTime, and submitting goes through handlerSubmit. On submit, each selection
 * is compared with its stored answer, wrong questions are saved through DBManager2 for later
 * review, a score is shown, and results are posted as JSON to a remote endpoint.
 */
package com.norverio.hanyoyo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestSimulationAdapter1;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.databean.MyTestPostItemData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicTestDesResponData;
import com.norverio.hanyoyo.response.PublicUserScoreResponData;
import com.norverio.hanyoyo.utils.ViewPagerScroller;
import com.norverio.hanyoyo.widgets.Effectstype;
import com.norverio.hanyoyo.widgets.NiftyDialogBuilder;
import com.norverio.hanyoyo.widgets.VoteSubmitViewPager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * Shares minute, second, isFirst, enter_time and the timer objects between the countdown, the
 * pause/resume handlers and the submit handler, so a retake must reset them before the timer
 * restarts.
 */
public class TestSimulationActivity1 extends Activity {
	private RelativeLayout vote_submit_relative;
	private ImageView leftIv;
	private TextView right;
	VoteSubmitViewPager viewPager;
	TestSimulationAdapter1 pagerAdapter;
	List<View> viewItems = new ArrayList<View>();
	/**
	 * One entry per question, in pager order; the list index is the position used as the key in
	 * recordMap and in the adapter's selection maps.
	 */
	private ArrayList<TestItemIntentData> testItemIntentDatas = new ArrayList<>();

	private String test_name;
	private int test_id;
	private String test_cover;
	private PublicTestDesResponData publicTestDesResponData;
	private String test_content;
	private boolean test_no_score;
	private  boolean is_coursetest;
	private ImageView error_img;
	private TextView test_mark,test_mark_txt,test_cost_time_txt,share_to_friend_btn,see_error_btn,test_again_btn;
	private LinearLayout giving_layout;
	private LinearLayout test_over_layout;
	/**
	 * Wall-clock start of the current attempt in milliseconds; the elapsed time shown on the
	 * result screen is measured from it.
	 */
	private long enter_time;
	NiftyDialogBuilder dialogBuilder;
	Dialog builderSubmit;

	DBManager2 dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simulation_test1);
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		test_id = getIntent().getIntExtra("test_id", 0);
		test_name = getIntent().getStringExtra("test_name");
		test_cover = getIntent().getStringExtra("test_cover");
		test_content = getIntent().getStringExtra("test_content");
		test_no_score = getIntent().getBooleanExtra("test_no_score", false);
		// The extras must hold a serializable list under "test_data"; getExtras() is dereferenced
		// directly, so a launch without extras fails here.
		testItemIntentDatas = (ArrayList<TestItemIntentData>) getIntent().getExtras().getSerializable("test_data");
		is_coursetest = getIntent().getExtras().getBoolean("is_coursetest");
		// test_content is JSON for the exam description; test_time, total score, share URL and the
		// one-attempt flag are all read from this parsed object later.
		publicTestDesResponData = new Gson().fromJson(test_content, PublicTestDesResponData.class);
		minute = publicTestDesResponData.test_time;
		// A zero duration only shows a notice and closes the screen; the database is never opened
		// and initView never runs, which is why onDestroy and onBackPressed check for null.
		if (minute == 0){
			dialogBuilder.withTitle(getString(R.string.tips)).withTitleColor("#ff0779e4")
					.withDividerColor("#11000000").withMessage(getString(R.string.cost_time_0))
					.withMessageColor("#ff0779e4").withIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.withEffect(Effectstype.Fadein).isCancelable(false)
					.withButton1Text(getString(R.string.ok))
					.setButton1Click(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							TestSimulationActivity1.this.finish();
						}
					}).show();
		} else {
			dbManager = new DBManager2(this);
			dbManager.openDB();
			initView();
			loadData();
			// Errors left from an earlier attempt are cleared so the error review only lists
			// questions missed in this attempt.
			ArrayList<ErrorQuestionData> errorQuestionDatas = dbManager.queryAllErrorData();
			if (!errorQuestionDatas.isEmpty()){
				dbManager.deleteAllErrorData();
			}
			enter_time = System.currentTimeMillis();
			isPause = false;
			//开始计时
			Message msg = new Message();
			msg.what = 1;
			handlerStopTime.sendMessage(msg);
		}
	}

	/**
	 * Binds the views and starts with the question area shown and the result and reward layouts
	 * hidden; it must run before loadData because loadData sets the adapter on viewPager.
	 */
	public void initView() {
		vote_submit_relative = (RelativeLayout) findViewById(R.id.vote_submit_relative);
		leftIv = (ImageView) findViewById(R.id.back_img);
		viewPager = (VoteSubmitViewPager) findViewById(R.id.vote_submit_viewpager);
		// The back arrow pauses the countdown and asks whether to leave; message 0 cancels the
		// timer, and choosing to continue restarts it from the remaining minute and second.
		leftIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isPause = true;
				showTimeOutDialog(true,"1");
				Message msg = new Message();
				msg.what = 0;
				handlerStopTime.sendMessage(msg);
			}
		});
		right = (TextView) findViewById(R.id.test_time);
		right.setText("15:00");
		initViewPagerScroll();
		giving_layout = (LinearLayout) findViewById(R.id.giving_layout);
		test_over_layout = (LinearLayout) findViewById(R.id.test_over_layout);
		error_img = (ImageView) findViewById(R.id.error_img);
		test_mark = (TextView) findViewById(R.id.test_mark);
		test_mark_txt = (TextView) findViewById(R.id.test_mark_txt);
		test_cost_time_txt = (TextView) findViewById(R.id.test_cost_time_txt);
		share_to_friend_btn = (TextView) findViewById(R.id.share_to_friend_btn);
		see_error_btn = (TextView) findViewById(R.id.see_error_btn);
		test_again_btn = (TextView) findViewById(R.id.test_again_btn);
		vote_submit_relative.setVisibility(View.VISIBLE);
		test_over_layout.setVisibility(View.GONE);
		giving_layout.setVisibility(View.GONE);
		error_img.setOnClickListener(onClickListener);
		share_to_friend_btn.setOnClickListener(onClickListener);
		see_error_btn.setOnClickListener(onClickListener);
		test_again_btn.setOnClickListener(onClickListener);
		// For an unscored exam the mark row stays hidden, though scoring still runs on submit.
		if (test_no_score){
			test_mark.setVisibility(View.GONE);
			test_mark_txt.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared handler for the result screen's close icon, share, error review and retake buttons.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.error_img:
					TestSimulationActivity1.this.finish();
					break;
				case R.id.share_to_friend_btn:
					if (!TextUtils.isEmpty(publicTestDesResponData.share_url)){
						// Score and time for the share link are recovered from the displayed
						// result text by removing the unit strings, so the link depends on the
						// format written by handlerSubmit.
						String fenshu = test_mark_txt.getText().toString().replace(getString(R.string.fen),"");
						String costtime = test_cost_time_txt.getText().toString().replace(getString(R.string.time),"");
						StringBuilder stringBuilder = new StringBuilder();
						// The share URL gets the score as "fenshu" and the elapsed time as
						// "shijian" query parameters; no share happens when the exam has no
						// share_url.
						stringBuilder.append(publicTestDesResponData.share_url).append("?fenshu=").append(fenshu).append("&shijian=").append(costtime);
						showShare(stringBuilder.toString());
					}
					break;
				case R.id.see_error_btn:
					Intent intent = new Intent();
					intent.setClass(TestSimulationActivity1.this, CheckErrorActivity.class);
					startActivity(intent);
					break;
				case R.id.test_again_btn:
					// When is_one_exam is 1 only a toast is shown and the result screen stays as
					// it is.
					if (publicTestDesResponData.is_one_exam == 1){
						Common.showToast(TestSimulationActivity1.this, R.string.is_one_exam_done, Gravity.CENTER);
					} else {
						vote_submit_relative.setVisibility(View.VISIBLE);
						test_over_layout.setVisibility(View.GONE);
						giving_layout.setVisibility(View.GONE);
						//开始计时
						isPause = false;
						// The retake resumes the countdown with the minute and second values that
						// handlerSubmit reset to the full exam time.
						Message message = new Message();
						message.what = 1;
						handlerStopTime.sendMessage(message);
						// loadData builds a new adapter, so earlier selections are not carried
						// into the new attempt.
						loadData();
						ArrayList<ErrorQuestionData> errorQuestionDatas = dbManager.queryAllErrorData();
						if (!errorQuestionDatas.isEmpty()){
							dbManager.deleteAllErrorData();
						}
						enter_time = System.currentTimeMillis();
					}
					break;
			}
		}
	};

	/**
	 * Names longer than 30 characters become their first 29 characters plus "...", so a
	 * 40-character name gives a 32-character title.
	 */
	private void showShare(String shareString) {
		String contentString;
		if (test_name.length() > 30){
			contentString = test_name.substring(0,29) + "...";
		} else
			contentString = test_name;
		ShareSDK.initSDK(this);
		final OnekeyShare oks = new OnekeyShare();
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.disableSSOWhenAuthorize();
		oks.setTitle(contentString);
		oks.setTitleUrl(shareString);
		// Without a cover URL a fixed launcher image is used so the share card still has a
		// picture.
		if (!TextUtils.isEmpty(test_cover)){
			oks.setImageUrl(test_cover);
		} else {
			oks.setImageUrl("https://api.example/Public/pic/common/ic_launcher.png");
		}
		if (!TextUtils.isEmpty(shareString)){
			oks.setUrl(shareString);
		}
		oks.show(this);
	}

	/**
	 * Maps each question position to its correct option list; the lists are the same objects held
	 * by the question data, so sorting them during scoring also reorders test_answer.
	 */
	private Map<Integer, ArrayList<String>> recordMap = new HashMap<Integer, ArrayList<String>>();

	/**
	 * Inflates one page per question and records its answer; on a retake, keys 0 to n-1 are
	 * overwritten because the question list does not change.
	 */
	private void loadData() {
		viewItems.clear();
		ArrayList<View> views = new ArrayList<>();
		for (int i = 0; i < testItemIntentDatas.size(); i++) {
			views.add(getLayoutInflater().inflate(R.layout.vote_submit_viewpager_item_no_des, null));
			recordMap.put(i, testItemIntentDatas.get(i).test_answer);
		}
		viewItems.addAll(views);
		pagerAdapter = new TestSimulationAdapter1(this,viewItems, testItemIntentDatas, dbManager, test_name);
		viewPager.setAdapter(pagerAdapter);
		// Lets the pager's parent keep intercepting touch events, so page swipes are not claimed
		// exclusively by the pager.
		viewPager.getParent().requestDisallowInterceptTouchEvent(false);
	}

	// 设置切换滚动时间
	private void initViewPagerScroll() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Jumps the pager to the given question index.
	 */
	public void setCurrentView(int index) {
		viewPager.setCurrentItem(index);
	}

	/**
	 * Counts how many ticks have found the time at 00:00 in the current attempt, so the time-up
	 * dialog opens only on the first; handlerSubmit resets it to 0.
	 */
	int isFirst;

	@Override
	protected void onDestroy() {
		// dbManager is null when the zero-duration path closed the screen.
		if (dbManager != null){
			dbManager.closeDB();
		}
		stopTime();
		// Negative values keep a tick that is already queued from reaching the 00:00 branch.
		minute = -1;
		second = -1;
		super.onDestroy();
	}

	/**
	 * 提交试卷.
	 */
	public void uploadExamination() {
		// Scoring runs as a handlerSubmit message on the main thread because it updates views and
		// may be called from dialog clicks.
		Message msg = handlerSubmit.obtainMessage();
		msg.what = 1;
		handlerSubmit.sendMessage(msg);
	}

	/**
	 * backtype "0" is the time-up prompt: confirm submits and cancel leaves. "1" is the leave
	 * prompt: confirm finishes and cancel resumes the timer. Any other value shows only a confirm
	 * button, which finishes.
	 */
	protected void showTimeOutDialog(boolean flag,final String backtype) {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(R.layout.my_dialog);
		TextView content = (TextView) builder.findViewById(R.id.dialog_content);
		if (backtype.equals("0")){
			content.setText("您的答题时间结束,是否提交试卷?");
		} else if (backtype.equals("1")){
			content.setText("您要结束本次模拟答题吗？");
		}
		Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
		Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
		if (backtype.equals("0")){
			confirm_btn.setText("提交");
			cancel_btn.setText("退出");
		} else if (backtype.equals("1")){
			confirm_btn.setText("退出");
			cancel_btn.setText("继续答题");
		} else {
			confirm_btn.setText("确定");
			cancel_btn.setVisibility(View.GONE);
		}
		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backtype.equals("0")){
					//提交试卷
					builder.dismiss();
					uploadExamination();
				} else {
					//退出
					builder.dismiss();
					TestSimulationActivity1.this.finish();
				}
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving after time-up skips submission, so nothing is scored or posted.
				if (backtype.equals("0")){
					TestSimulationActivity1.this.finish();
					builder.dismiss();
				} else {
					//开始计时
					isPause = false;
					builder.dismiss();
					Message msg = new Message();
					msg.what = 1;
					handlerStopTime.sendMessage(msg);
				}
			}
		});
		// The dialog cannot be dismissed by back or an outside touch, so the user must choose a
		// button and the timer's state follows that choice.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * A buttonless dialog whose key listener consumes every key, so back cannot close it;
	 * handlerSubmit dismisses it once scoring is done.
	 */
	protected void showSubmitDialog() {
		builderSubmit = new Dialog(this, R.style.dialog);
		builderSubmit.setContentView(R.layout.my_dialog);
		TextView content = (TextView) builderSubmit.findViewById(R.id.dialog_content);
		content.setText("提交成功，感谢您的参与!");
		Button confirm_btn = (Button) builderSubmit.findViewById(R.id.dialog_sure);
		confirm_btn.setVisibility(View.GONE);
		Button cancel_btn = (Button) builderSubmit.findViewById(R.id.dialog_cancle);
		cancel_btn.setVisibility(View.GONE);

		builderSubmit.setCanceledOnTouchOutside(false);
		builderSubmit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		builderSubmit.show();
	}

	@Override
	public void onBackPressed() {
		// test_over_layout is null only when initView never ran, which happens on the
		// zero-duration path.
		if (test_over_layout == null){
			super.onBackPressed();
		} else {
			// On the result screen back just closes; during the exam it pauses the timer and asks
			// for confirmation, the same as the back arrow.
			if (test_over_layout.getVisibility() == View.VISIBLE){
				finish();
			} else {
				isPause = true;
				showTimeOutDialog(true, "1");
				Message msg = new Message();
				msg.what = 0;
				handlerStopTime.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts an exam record as a JSON body; user_id comes from the "adminInfo" preferences and
	 * defaults to an empty string. test_category is always 1 here, and the raw description JSON is
	 * sent as test_detail_data.
	 */
	private void inserMyTest(int mark){
		Map<String, Object> map = new HashMap<>();
		map.put("op","addtestrecord");
		map.put("user_id",getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		map.put("test_id",test_id);
		map.put("test_name",test_name);
		map.put("test_cover",test_cover);
		map.put("test_category",1);
		map.put("test_mark",mark);
		map.put("test_detail_data",test_content);
		try {
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicResponData publicResponData = new Gson().fromJson(result,PublicResponData.class);
					boolean result1 = publicResponData.result;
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

	@Override
	protected void onPause() {
		if (giving_layout!= null){
			giving_layout.setVisibility(View.GONE);
		}
		// Drops the pending delayed hide for the reward layout, since the layout is hidden right
		// away.
		mHandler.removeMessages(100);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hides the full-marks reward layout; it is posted with a 2000 ms delay after a perfect score.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			giving_layout.setVisibility(View.GONE);
		}
	};

	Timer timer;
	TimerTask timerTask;
	/**
	 * Remaining time. minute is replaced in onCreate by test_time and second starts at 0, so a
	 * 2-minute exam shows 01:59 on the first tick.
	 */
	int minute = 2;
	int second = 0;
	/**
	 * Written when the exam pauses or resumes.
	 */
	boolean isPause = false;
	@SuppressLint("HandlerLeak")
	Handler handlerTime = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (minute < 1){
				right.setTextColor(Color.RED);
			} else {
				right.setTextColor(Color.parseColor("#0779e4"));
			}
			if (minute == 0) {
				if (second == 0) {
					isFirst++;
					if (isFirst == 1) {
						showTimeOutDialog(true,"0");
					}
					right.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						// The task is only dropped here; Timer.cancel above already stops it from
						// running again.
						timerTask = null;
					}
				}else{
					second--;
					if (second >= 10) {
						right.setText("0"+minute+":"+second);
					}else{
						right.setText("0"+minute+":0"+ second);
					}
				}
			} else {
				if (second == 0) {
					second = 59;
					minute--;
					if (minute >= 10) {
						right.setText(minute+":" + second);
					}else{
						// Here second is always 59, so only the minute needs zero padding.
						right.setText("0"+minute+":" + second);
					}
				}else{
					second--;
					if (second >= 10) {

						if (minute >= 10) {
							right.setText(minute+":"+ second);
						}else{
							right.setText("0"+minute+":"+ second);
						}
					}else{
						if (minute >= 10) {
							right.setText(minute+":0"+ second);
						}else{
							right.setText("0"+minute+":0"+ second);
						}
					}
				}
			}
		}
	};

	/**
	 * Reuses an existing Timer or task and schedules the task with no delay and a 1000 ms period;
	 * each run posts a message to handlerTime because the Timer thread cannot touch views.
	 */
	private void startTime() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					handlerTime.sendMessage(msg);
				}
			};
		}
		if (timer != null && timerTask != null){
			timer.schedule(timerTask, 0, 1000);
		}
	}
	/**
	 * Cancels and nulls both objects so the next startTime builds fresh ones, since a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Message 0 pauses the countdown and message 1 starts or resumes it, keeping the current
	 * minute and second.
	 */
	private Handler handlerStopTime = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				//停止计时
				stopTime();
				break;
			case 1:
				//开始计时
				startTime();
				break;
			}

			super.handleMessage(msg);
		}
	};

	private Handler handlerSubmit = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//结束计时器
				stopTime();
				// The clock is reset to the full duration now, so a later retake starts from the
				// beginning.
				minute = publicTestDesResponData.test_time;
				second = 0;
				isFirst = 0;
				showSubmitDialog();
				// With no selections at all, the score is 0 without checking each question, and
				// nothing is posted through postResult.
				if (pagerAdapter.getSelectOptionNumber().isEmpty()){
					vote_submit_relative.setVisibility(View.GONE);
					test_over_layout.setVisibility(View.VISIBLE);
					test_mark_txt.setText(String.format(getResources().getString(R.string.test_over_score),0));
					long costtime = System.currentTimeMillis()-enter_time;
					test_cost_time_txt.setText(getString(R.string.cost_time) + Common.timeconvertmmss(costtime));
					inserMyTest(0);
					builderSubmit.dismiss();
				} else {
					// Sum of the points lost. A question with no correct answer listed is never
					// penalized; an unanswered question loses its full points.
					int errerscore = 0;
					for (Map.Entry<Integer, ArrayList<String>> entry : recordMap
							.entrySet()) {
						int position = entry.getKey();
						int item_score = testItemIntentDatas.get(position).test_score;
						ArrayList<String> answerArrayList = recordMap
								.get(position);
						ArrayList<String> selectArrayList = pagerAdapter.getSelectOptionNumber()
								.get(position);
						if (answerArrayList != null && answerArrayList.size() > 0) {
							if (selectArrayList != null && selectArrayList.size() > 0) {
								// Both lists are sorted first so a multi-choice answer matches
								// regardless of the order the options were picked, e.g. [C, A]
								// equals [A, C].
								Collections.sort(answerArrayList);
								Collections.sort(selectArrayList);
								if (!answerArrayList.equals(selectArrayList)){
									// The wrong selection and the whole question are stored as
									// JSON so CheckErrorActivity can show them.
									String error_answer = new Gson().toJson(selectArrayList);
									String error_content = new Gson().toJson(testItemIntentDatas.get(position));
									String error_ask = testItemIntentDatas.get(position).test_ask;
									ErrorQuestionData info = new ErrorQuestionData();
									info.error_test_answer = error_answer;
									info.error_test_ask = error_ask;
									info.error_test_content = error_content;
									dbManager.insertErrorQuestion(info);
									errerscore += item_score;
								}
							} else
								errerscore += item_score;
						}
					}
					vote_submit_relative.setVisibility(View.GONE);
					test_over_layout.setVisibility(View.VISIBLE);
					giving_layout.setVisibility(View.GONE);
					// Example: a total of 100 with questions worth 40, 30 and 30, where the first
					// is right, the second wrong and the third unanswered, gives an error score of
					// 60 and a score of 40.
					int score = publicTestDesResponData.test_total_score-errerscore;
					// Only full marks show the reward layout for two seconds and request the bonus
					// points.
					if (score == publicTestDesResponData.test_total_score){
						giving_layout.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(100, 2000);
						adduserscore();
					}
					test_mark_txt.setText(String.format(getResources().getString(R.string.test_over_score),score));
					long costtime = System.currentTimeMillis()-enter_time;
					test_cost_time_txt.setText(getString(R.string.cost_time) + Common.timeconvertmmss(costtime));
					inserMyTest(score);
					builderSubmit.dismiss();
					final ArrayList<MyTestPostItemData> myTestPostItemDatas = new ArrayList<>();
					// Builds one post item per question that has selections, pairing the question
					// id with the chosen option ids.
					Map<Integer, ArrayList<Integer>> selectOpitonMap = pagerAdapter.getSelectOptionId();
					for (Map.Entry<Integer, ArrayList<Integer>> entry : selectOpitonMap.entrySet()){
						MyTestPostItemData testPostItemData = new MyTestPostItemData();
						int position = entry.getKey();
						TestItemIntentData testItemIntentData = testItemIntentDatas.get(position);
						testPostItemData.que_id = testItemIntentData.test_question_id;
						testPostItemData.op_id = selectOpitonMap.get(position);
						myTestPostItemDatas.add(testPostItemData);
					}
					postResult(myTestPostItemDatas);
				}
				break;
			}
		}
	};
	/**
	 * Posts the chosen options for each answered question; test_type is 1 for a course test and 2
	 * otherwise.
	 */
	private void postResult(ArrayList<MyTestPostItemData> myTestPostItemDatas){
		Map<String,Object> map = new HashMap<>();
		map.put("op","addtestlog");
		map.put("user_id",getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		if (is_coursetest){
			map.put("test_type",1);
		} else {
			map.put("test_type",2);
		}
		map.put("test_id",test_id);
		map.put("test_arr",myTestPostItemDatas);
		try {
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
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
	/**
	 * Requests a fixed bonus of "10" points for a perfect score, sending the same 1 or 2 type code
	 * as postResult.
	 */
	private void adduserscore(){
		Map<String,Object> map = new HashMap<>();
		map.put("op","adduserscore");
		map.put("user_id",getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		map.put("add_score_value","10");
		if (is_coursetest){
			map.put("type",1);
		} else {
			map.put("type",2);
		}
		map.put("test_id",test_id);
		try {
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map),"UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicUserScoreResponData publicUserScoreResponData = new Gson().fromJson(result,PublicUserScoreResponData.class);
					// Only a successful response updates the cached user_score in preferences;
					// commit writes it synchronously.
					if (publicUserScoreResponData.result){
						SharedPreferences.Editor editor = getSharedPreferences("adminInfo",MODE_PRIVATE).edit();
						editor.putString("user_score",publicUserScoreResponData.user_score);
						editor.commit();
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
