/*
 * Drives the pages of a ViewPager practice test, with one pre-built page view per
 * TestItemIntentData question. instantiateItem fills in the progress, the type label, the question
 * and the option rows. Each option row's click handler records the choice in recordMap, keyed by
 * page position, and recolours the rows. The next bar checks the current page's recorded choices
 * before asking TestPracticeActivity2 to move on, or to upload through uploadExamination from the
 * last page; the previous bar moves back without checks. getSelect hands out the same map the
 * handlers write.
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
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.ui.TestPracticeActivity2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPracticeAdapter2 extends PagerAdapter {

	List<View> viewItems = null;
	TestPracticeActivity2 mContext;
	List<TestItemIntentData> dataItems = null;
	View convertView;

	/**
	 * Maps a page position to the options currently selected on it. An entry appears only after
	 * the first option click on that page, and it can become an empty list once a multiple-choice
	 * option is toggled off again.
	 */
	private Map<Integer, ArrayList<TestOptionData>> recordMap = new HashMap<Integer, ArrayList<TestOptionData>>();
	private Drawable selectDrawable;
	private Drawable normalDrawable;
	private DisplayMetrics displayMetrics;

	public TestPracticeAdapter2(TestPracticeActivity2 context,
			List<View> viewItems, List<TestItemIntentData> dataItems) {
		this.mContext = context;
		this.viewItems = viewItems;
		this.dataItems = dataItems;
		selectDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_right);
		normalDrawable = context.getResources().getDrawable(
				R.drawable.ic_practice_test_normal);
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Returns the field itself, so later option clicks still change the map the caller holds.
	 */
	public Map<Integer, ArrayList<TestOptionData>> getSelect() {
		return recordMap;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; recordMap keeps the page's selections, and the option rows
		// stay inside the reused view.
		container.removeView(viewItems.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewHolder holder = new ViewHolder();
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

		// Shows a 1-based count, e.g. position 4 of 10 questions gives 5/10; the progress bar
		// below uses the same numbers.
		holder.totalText.setText((position + 1) + "/" + dataItems.size());
		holder.activity_prepare_test_radioBtnLayout = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_radioBtnLayout);

		holder.test_title_txt.setVisibility(View.GONE);
		holder.progressBar.setMax(dataItems.size());
		holder.progressBar.setProgress(position + 1);
		// Type 2 is labelled single choice, 3 multiple choice, and any other value true/false; in
		// every case the question is prefixed with its 1-based number, such as "3.".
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
		// Option rows are built only for an empty layout, so a page that is instantiated again
		// keeps its rows and the colours set by earlier clicks instead of getting a duplicate set.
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
				holder.activity_prepare_test_radioBtnLayout.addView(view);
				// The question type and the option bean are stored as view tags so the click
				// handler can read both from the clicked view alone.
				view.setTag(R.id.option_item_tag_id,
						dataItems.get(position).test_type);
				view.setTag(R.id.option_item_data_id, testOptionData);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are given in dp, converted with the screen density and truncated to
				// whole pixels; at density 2.0 this gives 20px on top and 30px on each side.
				params.topMargin = (int) (10 * displayMetrics.density);
				params.leftMargin = (int) (15 * displayMetrics.density);
				params.rightMargin = (int) (15 * displayMetrics.density);
				view.setLayoutParams(params);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView imageView = (ImageView) v
								.findViewById(R.id.vote_submit_select_image_e);
						TextView textView = (TextView) v
								.findViewById(R.id.vote_submit_select_text_e);
						TestOptionData optionData = (TestOptionData) v
								.getTag(R.id.option_item_data_id);
						// The first click on a page only creates the list with this option and
						// highlights it, whatever the type, since nothing else can be selected
						// yet.
						if (recordMap.containsKey(position)) {
							ArrayList<TestOptionData> selectArrayList = recordMap
									.get(position);
							ViewGroup viewGroup = (ViewGroup) v.getParent();
							int type = (Integer) v
									.getTag(R.id.option_item_tag_id);
							// Types 1 and 2 allow a single choice: the list is cleared and every
							// sibling row in the parent is reset to the normal look before the
							// clicked row is selected, so afterwards the list holds exactly one
							// option.
							if (type == 2 || type == 1) {

								selectArrayList.clear();

								for (int j = 0; j < viewGroup.getChildCount(); j++) {
									View optionView = viewGroup.getChildAt(j);
									ImageView optionimageView = (ImageView) optionView
											.findViewById(R.id.vote_submit_select_image_e);
									TextView optiontextView = (TextView) optionView
											.findViewById(R.id.vote_submit_select_text_e);
									optionimageView
											.setImageDrawable(normalDrawable);
									optiontextView.setTextColor(Color
											.parseColor("#9a9a9a"));
								}
								selectArrayList.add(optionData);
								imageView.setImageDrawable(selectDrawable);
								textView.setTextColor(Color.parseColor("#61bc31"));
								return;
							} else {
								// Other types toggle the option: a selected option is removed and
								// greyed out, and an unselected one is added and highlighted. The
								// tag holds the same TestOptionData instance that was added, so a
								// second click on a row finds its earlier entry.
								if (selectArrayList.contains(optionData)) {
									selectArrayList.remove(optionData);
									imageView.setImageDrawable(normalDrawable);
									textView.setTextColor(Color.parseColor("#9a9a9a"));
								} else {
									selectArrayList.add(optionData);
									imageView.setImageDrawable(selectDrawable);
									textView.setTextColor(Color.parseColor("#61bc31"));
								}
							}
						} else {
							ArrayList<TestOptionData> selectArrayList = new ArrayList<TestOptionData>();
							selectArrayList.add(optionData);
							recordMap.put(position, selectArrayList);
							imageView.setImageDrawable(selectDrawable);
							textView.setTextColor(Color.parseColor("#61bc31"));
						}
					}
				});
			}
		}

		// The last page relabels the next bar with the submit text; its listener gets
		// viewItems.size() as target, which triggers the upload instead of paging.
		if (position == viewItems.size() - 1) {
			holder.nextText.setText("提交");
		}

		// Targets are fixed at build time: -1 on the first page and viewItems.size() on the last
		// mark the two edges for onClick.
		holder.previousBtn.setOnClickListener(new LinearOnClickListener(
				position - 1, false, position, holder));

		holder.nextBtn.setOnClickListener(new LinearOnClickListener(
				position + 1, true, position, holder));

		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	public class ViewHolder {
		TextView questionType;
		TextView question;
		LinearLayout previousBtn;
		LinearLayout nextBtn;
		TextView nextText;
		TextView totalText;
		LinearLayout activity_prepare_test_radioBtnLayout;
		ProgressBar progressBar;
		TextView test_title_txt;
		TextView test_type_txt;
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
			if (!mIsNext) {
				// Going back needs no selection check; only the first page refuses, with a toast.
				if (mPosition == -1) {
					Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT)
							.show();
				} else {
					mContext.setCurrentView(mPosition);
				}
			} else {

				// Single-choice and true/false pages need exactly one recorded option. A missing
				// entry, a null list or an empty list shows select_option_tips, more than one
				// shows select_option_tips2, and in these cases the page does not change.
				if (dataItems.get(mCurrentPosition).test_type == 1
						|| dataItems.get(mCurrentPosition).test_type == 2) {
					if (!recordMap.containsKey(mCurrentPosition)) {
						Toast.makeText(mContext, R.string.select_option_tips,
								Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<TestOptionData> selectArrayList = recordMap
								.get(mCurrentPosition);
						if (selectArrayList == null) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();

						} else if (selectArrayList.size() == 0) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
						} else if (selectArrayList.size() > 1) {
							Toast.makeText(mContext,
									R.string.select_option_tips2,
									Toast.LENGTH_SHORT).show();
						} else {
							// A target equal to the page count means the current page is the last
							// one, so the answers are uploaded instead of paging forward.
							if (mPosition == viewItems.size()) {
								mContext.uploadExamination();
							} else {
								mContext.setCurrentView(mPosition);
							}
						}
					}
				} else if (dataItems.get(mCurrentPosition).test_type == 3) {
					if (!recordMap.containsKey(mCurrentPosition)) {
						Toast.makeText(mContext, R.string.select_option_tips,
								Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<TestOptionData> selectArrayList = recordMap
								.get(mCurrentPosition);
						if (selectArrayList == null) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
						} else if (selectArrayList.size() == 0) {
							Toast.makeText(mContext,
									R.string.select_option_tips,
									Toast.LENGTH_SHORT).show();
						} else if (selectArrayList.size() == 1) {
							Toast.makeText(mContext, R.string.answer_less,
									Toast.LENGTH_SHORT).show();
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
}
