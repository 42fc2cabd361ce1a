/*
 * Drives a pager of prebuilt question pages for a practice run. Binding a page fills its counter
 * and question text, builds the option rows once, and wires the previous and next buttons. Option
 * clicks record choices in recordMap keyed by page position, and getSelect hands that map back to
 * the activity. Moving forward is checked against the question type, and from the last page the
 * next button calls uploadExamination instead of turning the page.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.ui.TestPracticeActivity3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 练习 3（不计分的测评）答题页，同 TestPracticeAdapter2：记录每页所选选项，检查选择个数后才能下一题或提交。
 * 页面是 vote_submit_viewpager_item_has_des，答题时不显示答案说明。
 */
public class TestPracticeAdapter3 extends PagerAdapter {

	/**
	 * One view per question in the same order as dataItems; a page position indexes both lists.
	 */
	List<View> viewItems = null;
	TestPracticeActivity3 mContext;
	List<TestItemIntentData> dataItems = null;

	/**
	 * 页位置 -> 该页选中的选项
	 */
	private Map<Integer, ArrayList<TestOptionData>> recordMap = new HashMap<Integer, ArrayList<TestOptionData>>();
	private Drawable selectDrawable;
	private Drawable normalDrawable;
	private DisplayMetrics displayMetrics;

	public TestPracticeAdapter3(TestPracticeActivity3 context,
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
	 * Returns the live map rather than a copy, so the caller also sees choices made after this
	 * call.
	 */
	public Map<Integer, ArrayList<TestOptionData>> getSelect() {
		return recordMap;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewItems.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ViewHolder holder = new ViewHolder();
		View convertView = viewItems.get(position);
		holder.question = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_question);
		holder.previousBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_upLayout);
		holder.nextBtn = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_nextLayout);
		holder.nextText = (TextView) convertView
				.findViewById(R.id.menu_bottom_nextTV);
		holder.nextImage = (ImageView) convertView
				.findViewById(R.id.menu_bottom_nextIV);
		holder.totalText = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_totalTv);
		holder.activity_prepare_test_radioBtnLayout = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_radioBtnLayout);

		holder.totalText.setText((position + 1) + "/" + dataItems.size());
		TestItemIntentData itemData = dataItems.get(position);
		String type;
		// Type 2 is labelled single choice, 3 multiple choice, and any other value, including 1,
		// true-or-false.
		if (itemData.test_type == 2) {
			type = "(单选题)";
		} else if (itemData.test_type == 3) {
			type = "(多选题)";
		} else {
			type = "(判断题)";
		}
		holder.question.setText((position + 1) + "." + type + itemData.test_ask);
		// 每页的选项只创建一次
		if (holder.activity_prepare_test_radioBtnLayout.getChildCount() == 0) {
			for (int i = 0; i < itemData.test_options_data.size(); i++) {
				View view = mContext.getLayoutInflater().inflate(
						R.layout.vote_test_option_layout, null);
				final TestOptionData optionData = itemData.test_options_data.get(i);
				final int test_type = itemData.test_type;
				TextView textView = (TextView) view
						.findViewById(R.id.vote_submit_select_text_e);
				textView.setText(optionData.test_option_number + ":"
						+ optionData.test_option_des);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are given in dp and converted to pixels; at density 2.0, 10 dp is 20 px
				// and 15 dp is 30 px.
				params.topMargin = (int) (10 * displayMetrics.density);
				params.leftMargin = (int) (15 * displayMetrics.density);
				params.rightMargin = (int) (15 * displayMetrics.density);
				holder.activity_prepare_test_radioBtnLayout.addView(view, params);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The page's selection list is created on the first click, so a page never
						// touched has no entry in recordMap.
						ArrayList<TestOptionData> selectArrayList = recordMap.get(position);
						if (selectArrayList == null) {
							selectArrayList = new ArrayList<TestOptionData>();
							recordMap.put(position, selectArrayList);
						}
						// 单选（1、2）先清空本页所有选择
						if (test_type == 1 || test_type == 2) {
							selectArrayList.clear();
							// All option rows of the page share this parent, so unmarking each
							// child clears the page's marks before the clicked row is toggled.
							ViewGroup viewGroup = (ViewGroup) v.getParent();
							for (int j = 0; j < viewGroup.getChildCount(); j++) {
								mark(viewGroup.getChildAt(j), false);
							}
						}
						// For types 1 and 2 the list was just cleared, so this always adds; for
						// other types, clicking a chosen option removes it again.
						if (selectArrayList.contains(optionData)) {
							selectArrayList.remove(optionData);
							mark(v, false);
						} else {
							selectArrayList.add(optionData);
							mark(v, true);
						}
					}
				});
			}
		}

		// 最后一页的下一题按钮为提交
		if (position == viewItems.size() - 1) {
			holder.nextText.setText("提交");
			holder.nextImage.setImageResource(R.drawable.vote_submit_finish);
		}
		// Each button gets its target page plus the current page whose answers are checked; on the
		// first page the previous target is -1.
		holder.previousBtn.setOnClickListener(new LinearOnClickListener(
				position - 1, false, position));
		holder.nextBtn.setOnClickListener(new LinearOnClickListener(
				position + 1, true, position));

		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	/**
	 * Marks or unmarks one option row by swapping its icon and text colour; it serves both the
	 * clicked row and the clearing of its siblings.
	 */
	private void mark(View optionView, boolean selected) {
		ImageView imageView = (ImageView) optionView
				.findViewById(R.id.vote_submit_select_image_e);
		TextView textView = (TextView) optionView
				.findViewById(R.id.vote_submit_select_text_e);
		imageView.setImageDrawable(selected ? selectDrawable : normalDrawable);
		textView.setTextColor(Color.parseColor(selected ? "#61bc31" : "#9a9a9a"));
	}

	public class ViewHolder {
		TextView question;
		LinearLayout previousBtn;
		LinearLayout nextBtn;
		TextView nextText;
		ImageView nextImage;
		TextView totalText;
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

	/**
	 * Handles one navigation button: mPosition is the target page, mCurrentPosition the page whose
	 * answers are checked, and mIsNext picks forward or back.
	 */
	class LinearOnClickListener implements View.OnClickListener {
		private int mPosition;
		private int mCurrentPosition;
		private boolean mIsNext;

		public LinearOnClickListener(int position, boolean isNext, int currentPosition) {
			this.mPosition = position;
			this.mCurrentPosition = currentPosition;
			this.mIsNext = isNext;
		}

		@Override
		public void onClick(View v) {
			if (!mIsNext) {
				if (mPosition == -1) {
					Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT).show();
				} else {
					mContext.setCurrentView(mPosition);
				}
				return;
			}
			// 1、2 必须选一个；3 至少选两个；其他类型不响应
			int type = dataItems.get(mCurrentPosition).test_type;
			ArrayList<TestOptionData> selectArrayList = recordMap.get(mCurrentPosition);
			if (type != 1 && type != 2 && type != 3) {
				return;
			}
			// Checks run in order: nothing chosen, then more than one for types 1 and 2, then
			// exactly one for type 3; for example two choices on a type 2 page show
			// select_option_tips2 and the page stays.
			if (selectArrayList == null || selectArrayList.size() == 0) {
				Toast.makeText(mContext, R.string.select_option_tips, Toast.LENGTH_SHORT).show();
			} else if (type != 3 && selectArrayList.size() > 1) {
				Toast.makeText(mContext, R.string.select_option_tips2, Toast.LENGTH_SHORT).show();
			} else if (type == 3 && selectArrayList.size() == 1) {
				Toast.makeText(mContext, R.string.answer_less, Toast.LENGTH_SHORT).show();
			} else if (mPosition == viewItems.size()) {
				mContext.uploadExamination();
			} else {
				mContext.setCurrentView(mPosition);
			}
		}
	}
}
