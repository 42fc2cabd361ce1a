/*
 * Supplies the pages of a ViewPager that reviews wrongly answered questions, one page per
 * ErrorQuestionData entry. Each page view is pre-built and passed in through viewItems.
 * instantiateItem finds the page's widgets, decodes the stored question and the user's own answers
 * from JSON with Gson, and marks each option as right or wrong. The previous and next bars get a
 * LinearOnClickListener that asks CheckErrorActivity to switch pages through setCurrentView, or
 * closes it from the last page. viewItems and dataItems are read with the same index, so they must
 * hold matching entries in the same order.
 */
package com.norverio.hanyoyo.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.ui.CheckErrorActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestErrorAdapter extends PagerAdapter {
	List<View> viewItems = null;
	CheckErrorActivity mContext;
	List<ErrorQuestionData> dataItems = null;
	/**
	 * Overwritten by every instantiateItem call, so it only refers to the page that was built most
	 * recently.
	 */
	View convertView;

	/**
	 * Loaded once in the constructor and shared by every option row that gets the right or wrong
	 * mark, on all pages.
	 */
	private Drawable corretDrawable;
	private Drawable errorDrawable;

	public TestErrorAdapter(CheckErrorActivity context, List<View> viewItems,
			ArrayList<ErrorQuestionData> errorQuestionDatas) {
		this.mContext = context;
		this.viewItems = viewItems;
		this.dataItems = errorQuestionDatas;
		corretDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_right);
		errorDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_wrong);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by position rather than through the object argument; this works because
	 * instantiateItem returns viewItems.get(position) itself.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewItems.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewHolder holder = new ViewHolder();
		convertView = viewItems.get(position);

		holder.questionType = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_no);

		holder.question = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_question);

		holder.test_answer_des = (TextView) convertView
				.findViewById(R.id.test_answer_des);

		holder.previousBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_upLayout);

		holder.nextBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_nextLayout);

		holder.nextText = (TextView) convertView
				.findViewById(R.id.menu_bottom_nextTV);

		holder.totalText = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_totalTv);

		holder.nextImage = (ImageView) convertView
				.findViewById(R.id.menu_bottom_nextIV);

		/** 当前答题进度 **/
		holder.totalText.setText((position + 1) + "/" + dataItems.size());
		holder.activity_prepare_test_radioBtnLayout = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_radioBtnLayout);
		ErrorQuestionData errorQuestionData = dataItems.get(position);
		// error_test_answer holds a JSON array of strings, the option numbers the user picked;
		// these are later compared with test_option_number by contains, so the values must match
		// exactly.
		Type answer_type = new TypeToken<ArrayList<String>>() {
		}.getType();

		ArrayList<String> myanswerArrayList = new Gson().fromJson(
				errorQuestionData.error_test_answer, answer_type);

		TestItemIntentData testItemIntentData = new Gson().fromJson(
				errorQuestionData.error_test_content, TestItemIntentData.class);
		// Type 2 gets the single-choice prefix, 3 the multiple-choice one, and any other value
		// falls to the true/false prefix; each prefix is five characters long, which the span
		// below relies on.
		if (testItemIntentData.test_type == 2) {
			holder.question.setText("(单选题)" + testItemIntentData.test_ask);
		} else if (testItemIntentData.test_type == 3) {
			holder.question.setText("(多选题)" + testItemIntentData.test_ask);
		} else {
			holder.question.setText("(判断题)" + testItemIntentData.test_ask);
		}
		holder.test_answer_des.setVisibility(View.VISIBLE);

		StringBuilder stringBuilder = new StringBuilder();
		// Each correct option number is followed by a space, so for example [A, C] becomes "A C "
		// directly before the explanation text.
		for (int i = 0; i < testItemIntentData.test_answer.size(); i++) {
			stringBuilder.append(testItemIntentData.test_answer.get(i))
					.append(" ");
		}

		holder.test_answer_des.setText("正确答案：" + stringBuilder.toString()
				+ testItemIntentData.test_answer_des);
		// Option rows are inflated only while the layout is still empty; the same page view is
		// reused when the pager instantiates a page again, and without this check the options
		// would be appended a second time.
		if (holder.activity_prepare_test_radioBtnLayout.getChildCount() == 0) {
			for (int i = 0; i < testItemIntentData.test_options_data.size(); i++) {
				View view = mContext.getLayoutInflater().inflate(
						R.layout.vote_test_option_layout, null);
				TestOptionData testOptionData = testItemIntentData.test_options_data
						.get(i);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.vote_submit_select_image_e);
				TextView textView = (TextView) view
						.findViewById(R.id.vote_submit_select_text_e);
				textView.setText(testOptionData.test_option_number + ":" + testOptionData.test_option_des);
				holder.activity_prepare_test_radioBtnLayout.addView(view);
				
				// An option in the correct answer is marked right even if the user also picked it.
				// Only a picked option outside the correct answer gets the wrong mark, and
				// unpicked wrong options keep the inflated layout's default look.
				if (testItemIntentData.test_answer
						.contains(testItemIntentData.test_options_data.get(i).test_option_number)) {//正确答案
					imageView.setImageDrawable(corretDrawable);
					textView.setTextColor(Color.parseColor("#61bc31"));
				} else if (myanswerArrayList
						.contains(testItemIntentData.test_options_data.get(i).test_option_number)) {
					//错误答案
					imageView.setImageDrawable(errorDrawable);
					textView.setTextColor(Color.parseColor("#d53235"));
				}
			}
		}

		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.parseColor("#2b89e9"));
		SpannableStringBuilder builder = new SpannableStringBuilder(
				holder.question.getText().toString());
		// Colours characters 0 to 5, exactly the bracketed type prefix such as (单选题), and leaves
		// the question text after it unstyled.
		builder.setSpan(blueSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.question.setText(builder);

	
		// On the last page the next bar shows the finish label and icon; its listener below
		// receives viewItems.size() as target and closes the activity.
		if (position == viewItems.size() - 1) {
			holder.nextText.setText("完成");
			holder.nextImage.setImageResource(R.drawable.vote_submit_finish);
		}

		// Targets are fixed when the page is built: page 0 gets -1 for previous, and the last page
		// gets viewItems.size() for next, which onClick treats as the two edges.
		holder.previousBtn.setOnClickListener(new LinearOnClickListener(
				position - 1, false, position, holder));

		holder.nextBtn.setOnClickListener(new LinearOnClickListener(
				position + 1, true, position, holder));

		// The same view instance is added and returned, which is what isViewFromObject compares by
		// identity.
		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	public class ViewHolder {
		TextView questionType;
		TextView question;
		TextView test_answer_des;
		LinearLayout previousBtn;
		LinearLayout nextBtn;
		TextView nextText;
		TextView totalText;
		ImageView nextImage;
		LinearLayout activity_prepare_test_radioBtnLayout;
	}

	@Override
	public int getCount() {
		return viewItems == null ? 0 : viewItems.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	class LinearOnClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int mPosition;
		private int mCurrentPosition;
		private boolean mIsNext;

		public LinearOnClickListener(int position, boolean isNext,
				int currentPosition, ViewHolder viewHolder) {
			this.mPosition = position;
			this.mCurrentPosition = currentPosition;
			this.viewHolder = viewHolder;
			this.mIsNext = isNext;
		}

		@Override
		public void onClick(View v) {
			// Going back with target -1 shows a first-page toast instead of moving; going forward
			// with a target equal to the page count finishes CheckErrorActivity.
			if (!mIsNext) {
				if (mPosition == -1) {
					Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT)
							.show();
				} else {
					mContext.setCurrentView(mPosition);
				}
			} else {
				if (mPosition == viewItems.size()) {
					mContext.finish();
				} else {
					mContext.setCurrentView(mPosition);
				}
			}
		}
	}
}
