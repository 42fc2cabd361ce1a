/*
 * Month calendar view built in code: one weekday header row, then 42 TextViews in six rows of
 * seven that are created once and refilled by showCalendar. showCalendar starts the grid on the
 * Sunday on or before the 1st. It colours today, in-month days and out-of-month days differently.
 * It applies a background from mDayBgs, or else from mMarks, using yyyy-MM-dd keys. The
 * day-background setters and addMarks redraw the current month after changing their maps.
 * lastMonth and nextMonth redraw first and then notify the listener.
 */
package com.norverio.hanyoyo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到日历：星期标题 + 6 行 7 列日期（周日开始），月份从 1 开始计
 */
public class SignCalendar extends LinearLayout {
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Six weeks always fit: at most 6 leading days plus 31 days of the month fill 37 cells.
	 */
	private TextView[] mDays = new TextView[42];
	private int mYear;
	/**
	 * Runs from 1 to 12, unlike Calendar.MONTH, which starts at 0.
	 */
	private int mMonth;
	/**
	 * Set at construction and used as today for the highlight.
	 */
	private Date mThisday = new Date();
	/**
	 * Shared by the map keys and the today comparison, so date strings passed in must use this
	 * exact yyyy-MM-dd form to match.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	// 标记和日期背景，键为 yyyy-MM-dd，值为背景图资源
	private Map<String, Integer> mMarks = new HashMap<String, Integer>();
	/**
	 * Checked before mMarks, so a day background set for a date takes priority over a mark on the
	 * same date.
	 */
	private Map<String, Integer> mDayBgs = new HashMap<String, Integer>();
	private OnCalendarDateChangedListener mListener;

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public SignCalendar(Context context) {
		this(context, null);
	}

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = addRow();
		for (int i = 0; i < WEEKS.length; i++) {
			addCell(row).setText(WEEKS[i]);
		}
		for (int i = 0; i < mDays.length; i++) {
			// Cells 0, 7, 14, 21, 28 and 35 each start a row, which gives six rows under the
			// header.
			if (i % 7 == 0) {
				row = addRow();
			}
			mDays[i] = addCell(row);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(mThisday);
		// Adding 1 converts Calendar's 0-based month to this class's 1-based month.
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView addCell(LinearLayout row) {
		TextView tv = new TextView(getContext());
		// 8dp converted to pixels. For example, a density of 2.0 gives 16px of padding at the top
		// and the bottom.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#999999"));
		// Zero width with weight 1 divides each row into seven equal columns.
		row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	public int getCalendarYear() {
		return mYear;
	}

	public int getCalendarMonth() {
		return mMonth;
	}

	public Date getThisday() {
		return mThisday;
	}

	public void showCalendar(int year, int month) {
		mYear = year;
		mMonth = month;
		Calendar c = Calendar.getInstance();
		// clear resets the time fields, so the date arithmetic starts at midnight on the 1st.
		c.clear();
		// month - 1 converts back to 0-based. DAY_OF_WEEK, where Sunday is 1, sets how far back to
		// go: a 1st that falls on a Wednesday (4) moves back 3 days to the Sunday.
		c.set(year, month - 1, 1);
		// 从本月 1 号所在周的周日开始
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		String today = mFormat.format(mThisday);
		for (int i = 0; i < mDays.length; i++) {
			String date = mFormat.format(c.getTime());
			TextView tv = mDays[i];
			tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
			// Today's colour takes priority over the in-month colour, and it also appears when
			// today falls in the leading or trailing days.
			if (date.equals(today)) {
				tv.setTextColor(Color.parseColor("#ff5a5a"));
			} else if (c.get(Calendar.MONTH) == month - 1) {
				tv.setTextColor(Color.parseColor("#333333"));
			} else {
				tv.setTextColor(Color.parseColor("#cccccc"));
			}
			Integer bg = mDayBgs.get(date);
			if (bg == null) {
				bg = mMarks.get(date);
			}
			// Cells with no entry are reset to transparent. This clears backgrounds left on the
			// reused views by an earlier month.
			if (bg != null) {
				tv.setBackgroundResource(bg);
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void setCalendarDayBgColor(String date, int bgRes) {
		mDayBgs.put(date, bgRes);
		showCalendar(mYear, mMonth);
	}

	public void setCalendarDayBgColor(Date date, int bgRes) {
		setCalendarDayBgColor(mFormat.format(date), bgRes);
	}

	/**
	 * 标记日期（已签到），markId 为 0 时用默认标记
	 */
	public void addMarks(List<String> dates, int markId) {
		for (int i = 0; i < dates.size(); i++) {
			// A later call overwrites the mark for the same date. Marks are kept when the month
			// changes.
			mMarks.put(dates.get(i), markId == 0 ? R.drawable.bg_sign_today : markId);
		}
		showCalendar(mYear, mMonth);
	}

	public void lastMonth() {
		// Month 1 wraps to month 12 of the previous year. nextMonth mirrors this from month 12 to
		// month 1.
		if (mMonth == 1) {
			showCalendar(mYear - 1, 12);
		} else {
			showCalendar(mYear, mMonth - 1);
		}
		// The listener fires after the grid is redrawn and receives the new year and month.
		onDateChanged();
	}

	public void nextMonth() {
		if (mMonth == 12) {
			showCalendar(mYear + 1, 1);
		} else {
			showCalendar(mYear, mMonth + 1);
		}
		onDateChanged();
	}

	private void onDateChanged() {
		if (mListener != null) {
			mListener.onCalendarDateChanged(mYear, mMonth);
		}
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener l) {
		this.mListener = l;
	}
}
