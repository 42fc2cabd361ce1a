// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding its refreshable view; a drag past a threshold at either end asks the listener to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** What getLoadingLayoutProxy() hands back: the label shown while refreshing. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}
	}

	private final T mRefreshableView;
	private final TextView headerText;
	private final TextView footerText;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdatedLabel;
	private boolean refreshingDown;// a pull waits for onRefreshComplete (each end apart, so that
	private boolean refreshingUp;// a listener that never completes one end does not block the other)
	private boolean dragging;
	private boolean pullingDown;
	private float downY;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		headerText = newLabel(context);
		footerText = newLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// the layout's attributes were read by both views: keep id, background and padding on this one only
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(VISIBLE);
		mRefreshableView.setBackground(null);
		setPadding(0, 0, 0, 0);
		super.addView(headerText, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerText, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the view that scrolls; attrs are the ones written on this view in its layout. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshingDown = false;
		refreshingUp = false;
		headerText.setVisibility(GONE);
		footerText.setVisibility(GONE);
	}

	/** Whether the refreshable view shows its first row / top. */
	protected boolean isReadyForPullStart() {
		AbsListView list = (AbsListView) mRefreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** Whether the refreshable view shows its last row / bottom. */
	protected boolean isReadyForPullEnd() {
		AbsListView list = (AbsListView) mRefreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/** Follows one gesture; true once it has become a pull (from then on this view takes the events). */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && listener != null) {
				float dy = ev.getY() - downY;
				if (dy > touchSlop && !refreshingDown && isReadyForPullStart()) {
					dragging = true;
					pullingDown = true;
					startY = ev.getY();
				} else if (dy < -touchSlop && !refreshingUp && isReadyForPullEnd()) {
					dragging = true;
					pullingDown = false;
					startY = ev.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				float pulled = ev.getY() - startY;
				if ((pullingDown ? pulled : -pulled) >= threshold) {
					startRefresh(pullingDown);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startRefresh(boolean down) {
		if (down) {
			refreshingDown = true;
			listener.onPullDownToRefresh(this);
		} else {
			refreshingUp = true;
			listener.onPullUpToRefresh(this);
		}
		if (down ? refreshingDown : refreshingUp) {// not completed at once: show that it loads
			TextView label = down ? headerText : footerText;
			label.setText(lastUpdatedLabel == null ? "正在加载..." : "正在加载...  " + lastUpdatedLabel);
			label.setVisibility(VISIBLE);
		}
	}

	private static TextView newLabel(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xff888888);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setVisibility(GONE);
		return text;
	}
}
