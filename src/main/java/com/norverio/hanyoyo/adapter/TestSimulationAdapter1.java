/*
 * Builds one quiz page per question for a PagerAdapter. It uses page views the caller supplies in
 * viewItems and question data in dataItems at matching indices. instantiateItem fills each page's
 * header, progress and question text, adds one tappable row per option the first time the page is
 * shown, and wires the Previous and Next buttons. Option taps record answers in two maps keyed by
 * page position, one for option numbers and one for option values, which the activity reads
 * through the two getters. Next checks the current page's answers against its question type before
 * asking the activity to move on or, from the last page, to upload the examination.
 */
package com.norverio.hanyoyo.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.ui.TestSimulationActivity1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestSimulationAdapter1 extends PagerAdapter {
	TestSimulationActivity1 mContext;
	List<View> viewItems;
	List<TestItemIntentData> dataItems;
	/**
	 * Holds whichever page view instantiateItem handled most recently; each call overwrites it,
	 * and the click listeners work from the tapped view instead.
	 */
	View convertView;
	/**
	 * The selected and unselected option icons are loaded once here, so every option row on every
	 * page shares these two drawables.
	 */
	private Drawable selectDrawable;
	private Drawable normalDrawable;
	private String testname;
	private DisplayMetrics displayMetrics;
	/**
	 * Selected option numbers per page position; a page has no key until its first option tap, and
	 * Next treats a missing key like an empty list.
	 */
	private Map<Integer, ArrayList<String>> test_option_number_Map = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Selected option values per page position, kept in step with test_option_number_Map: every
	 * add, clear or remove on one list is paired with the same change on the other.
	 */
	private Map<Integer, ArrayList<Integer>> test_option_Map = new HashMap<Integer, ArrayList<Integer>>();

	public TestSimulationAdapter1(TestSimulationActivity1 context,
			List<View> viewItems,List<TestItemIntentData> dataItems,DBManager2 db, String test_name) {
		mContext = context;
		this.viewItems = viewItems;
		this.dataItems = dataItems;
		selectDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_right);
		normalDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_normal);
		testname=test_name;
		displayMetrics=context.getResources().getDisplayMetrics();
	}

	/**
	 * Returns the adapter's own map, so later option taps keep changing what the caller holds.
	 */
	public Map<Integer, ArrayList<String>> getSelectOptionNumber() {
		return test_option_number_Map;
	}

	public Map<Integer, ArrayList<Integer>> getSelectOptionId() {
		return test_option_Map;
	}

	public class ViewHolder {
		TextView questionType;
		TextView question;
		LinearLayout nextBtn;
		TextView nextText;
		LinearLayout previousBtn;
		TextView totalText;
		LinearLayout activity_prepare_test_radioBtnLayout;
		TextView test_title_txt;
		TextView test_type_txt;
		ProgressBar progressBar;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the page; the view, its option rows and their highlight colours stay in
		// viewItems and come back as they were when the page is instantiated again.
		container.removeView(viewItems.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// dataItems is read at the same index as viewItems, so both lists need an entry for every
		// page.
		final ViewHolder holder = new ViewHolder();
		convertView = viewItems.get(position);
		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		holder.test_title_txt = (TextView) convertView
				.findViewById(R.id.test_title_txt);
		holder.test_type_txt = (TextView) convertView
				.findViewById(R.id.test_type_txt);
		holder.questionType = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_no);
		holder.question = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_question);
		holder.previousBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_upLayout);
		holder.nextBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_nextLayout);
		holder.nextText = (TextView) convertView
				.findViewById(R.id.menu_bottom_nextTV);
		holder.totalText = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_totalTv);
		// Example: position 0 of 20 questions shows "1/20".
		holder.totalText.setText((position + 1) + "/" + dataItems.size());
		holder.activity_prepare_test_radioBtnLayout = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_radioBtnLayout);
		holder.test_title_txt.setText(testname);
		// Progress runs from 1 up to the question count, so the bar is full on the last page.
		holder.progressBar.setMax(dataItems.size());
		holder.progressBar.setProgress(position + 1);
		// Type 2 is labelled single choice and 3 multiple choice; every other value, including 1,
		// gets the true/false label.
		if (dataItems.get(position).test_type == 2) {
			holder.test_type_txt.setText("单选题");
			holder.question.setText((position + 1) + "."
					+ dataItems.get(position).test_ask);

		} else if (dataItems.get(position).test_type == 3) {
			holder.test_type_txt.setText("多选题");
			holder.question.setText((position + 1) + "."
					+ dataItems.get(position).test_ask);

		} else {
			holder.test_type_txt.setText("判断题");
			holder.question.setText((position + 1) + "."
					+ dataItems.get(position).test_ask);

		}
		// Options are added only while the container is empty, so showing a page again keeps its
		// existing rows, listeners and highlights instead of adding duplicates.
		if (holder.activity_prepare_test_radioBtnLayout.getChildCount() == 0) {
			for (int i = 0; i < dataItems.get(position).test_options_data
					.size(); i++) {
				View view = mContext.getLayoutInflater().inflate(
						R.layout.vote_test_option_layout, null);
				TestOptionData testOptionData = dataItems.get(position).test_options_data
						.get(i);
				TextView textView = (TextView) view
						.findViewById(R.id.vote_submit_select_text_e);
				textView.setText(testOptionData.test_option_number + ":"
						+ testOptionData.test_option_des);
				textView.setTag(testOptionData.test_option_number);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins of 10 and 15 density-independent pixels are converted to pixels; at
				// density 2.0 that is 20 px on top and 30 px on each side, truncated by the int
				// cast.
				params.topMargin = (int) (10 * displayMetrics.density);
				params.leftMargin = (int) (15 * displayMetrics.density);
				params.rightMargin = (int) (15 * displayMetrics.density);
				view.setLayoutParams(params);
				holder.activity_prepare_test_radioBtnLayout.addView(view);
				// The question type and option data travel as keyed tags on the row, so the click
				// listener reads them from the tapped view.
				view.setTag(R.id.option_item_tag_id,
						dataItems.get(position).test_type);
				view.setTag(R.id.option_item_data_id, testOptionData);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView imageView = (ImageView) v
								.findViewById(R.id.vote_submit_select_image_e);
						TextView textView = (TextView) v
								.findViewById(R.id.vote_submit_select_text_e);
						TestOptionData optionData = (TestOptionData) v
								.getTag(R.id.option_item_data_id);
						// The listener captures this page's position, so answers always go to the
						// map entries of the page the row was built on.
						if (test_option_number_Map.containsKey(position)) {
							ArrayList<String> selectOptionNumberArrayList = test_option_number_Map
									.get(position);
							ArrayList<Integer> selectOptionArrayList = test_option_Map
									.get(position);
							ViewGroup viewGroup = (ViewGroup) v.getParent();
							int type = (Integer) v
									.getTag(R.id.option_item_tag_id);
							// single choice and true/false: only one option may stay selected
							if (type == 2 || type == 1) {
								// Clearing both lists and greying every sibling row before adding
								// the tapped one keeps at most one answer for these types; tapping
								// the selected row again leaves it selected.
								selectOptionNumberArrayList.clear();
								selectOptionArrayList.clear();
								for (int j = 0; j < viewGroup.getChildCount(); j++) {
									View view = viewGroup.getChildAt(j);
									ImageView imageView2 = (ImageView) view
											.findViewById(R.id.vote_submit_select_image_e);
									TextView textView2 = (TextView) view
											.findViewById(R.id.vote_submit_select_text_e);
									imageView2.setImageDrawable(normalDrawable);
									textView2.setTextColor(Color
											.parseColor("#9a9a9a"));
								}
								selectOptionNumberArrayList
										.add(optionData.test_option_number);
								selectOptionArrayList
										.add(optionData.test_option);
								imageView.setImageDrawable(selectDrawable);
								textView.setTextColor(Color
										.parseColor("#61bc31"));
							} else {
								// Multiple choice toggles: tapping a selected row deselects it,
								// and tapping any other row adds it.
								if (selectOptionNumberArrayList
										.contains(optionData.test_option_number)) {
									selectOptionNumberArrayList
											.remove(optionData.test_option_number);
									// The Integer cast makes ArrayList.remove drop that value
									// instead of treating test_option as an index into the list.
									selectOptionArrayList
											.remove((Integer) optionData.test_option);
									imageView.setImageDrawable(normalDrawable);
									textView.setTextColor(Color
											.parseColor("#9a9a9a"));
								} else {
									selectOptionNumberArrayList
											.add(optionData.test_option_number);
									selectOptionArrayList
											.add(optionData.test_option);
									imageView.setImageDrawable(selectDrawable);
									textView.setTextColor(Color
											.parseColor("#61bc31"));
								}
							}
						} else {
							// First tap on this page: both lists are created holding only this
							// option, whatever the question type, and the row is highlighted.
							ArrayList<String> selectArrayList = new ArrayList<String>();
							selectArrayList.add(optionData.test_option_number);
							test_option_number_Map.put(position,
									selectArrayList);
							ArrayList<Integer> selectOptionArrayList = new ArrayList<Integer>();
							selectOptionArrayList.add(optionData.test_option);
							test_option_Map.put(position,
									selectOptionArrayList);
							imageView.setImageDrawable(selectDrawable);
							textView.setTextColor(Color.parseColor("#61bc31"));
						}
					}
				});
			}
		}
		// On the last page the Next label becomes the submit text; its listener then uploads
		// instead of paging because position + 1 equals the page count.
		if (position == viewItems.size() - 1) {
			holder.nextText.setText("提交");
		}
		// Previous targets position - 1, which is -1 on the first page; Next targets position + 1,
		// which equals the page count on the last page.
		holder.previousBtn.setOnClickListener(new LinearOnClickListener(
				position - 1, false, position, holder));
		holder.nextBtn.setOnClickListener(new LinearOnClickListener(
				position + 1, true, position, holder));
		container.addView(viewItems.get(position));
		// The page view itself is returned as the key, which isViewFromObject compares by
		// identity.
		return viewItems.get(position);
	}

	/**
	 * mPosition is the page to move to (current ± 1). mCurrentPosition is the page the button
	 * belongs to, whose answers are checked.
	 */
	class LinearOnClickListener implements View.OnClickListener {
		private int mPosition;
		private int mCurrentPosition;
		private ViewHolder viewHolder;
		private boolean mIsNext;

		public LinearOnClickListener(int position, boolean isNext,
				int currentPosition, ViewHolder viewHolder) {
			this.mPosition = position;
			this.mCurrentPosition = currentPosition;
			this.viewHolder = viewHolder;
			this.mIsNext = isNext;
		}

		public void onClick(View v) {
			// Previous skips every answer check and only refuses to go before page 0, showing a
			// first-page toast.
			if (!mIsNext) {
				if (mPosition == -1) {
					Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					mContext.setCurrentView(mPosition);
				}
			} else {
				// Types 1 and 2 need exactly one selection: a missing key, a null list or an empty
				// list shows select_option_tips, and more than one shows select_option_tips2.
				if (dataItems.get(mCurrentPosition).test_type == 1
						|| dataItems.get(mCurrentPosition).test_type == 2) {
					if (!test_option_number_Map.containsKey(mCurrentPosition)) {
						Toast.makeText(mContext, R.string.select_option_tips,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						ArrayList<String> selectArrayList = test_option_number_Map
								.get(mCurrentPosition);
						if (selectArrayList == null) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
							return;
						} else if (selectArrayList.size() == 0) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
							return;
						} else if (selectArrayList.size() > 1) {
							Toast.makeText(mContext,
									R.string.select_option_tips2,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// mPosition equals the page count only when Next is pressed on the
							// last page; example: with 10 pages the last is 9, its Next targets 10
							// and calls uploadExamination.
							if (mPosition == viewItems.size()) {
								mContext.uploadExamination();
							} else {
								mContext.setCurrentView(mPosition);
							}
						}
					}
				} else if (dataItems.get(mCurrentPosition).test_type == 3) {
					if (!test_option_number_Map.containsKey(mCurrentPosition)) {
						Toast.makeText(mContext, R.string.select_option_tips,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						ArrayList<String> selectArrayList = test_option_number_Map
								.get(mCurrentPosition);
						if (selectArrayList == null) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
							return;
						} else if (selectArrayList.size() == 0) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
							return;
						} else if (selectArrayList.size() == 1) {
							Toast.makeText(mContext,
									R.string.answer_less,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (mPosition == viewItems.size()) {
								mContext.uploadExamination();
							} else {
								mContext.setCurrentView(mPosition);
							}
						}
					}
				}

			}
		}
	}

	@Override
	public int getCount() {
		// A null page list gives an empty pager rather than an exception.
		return viewItems == null ? 0 : viewItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
