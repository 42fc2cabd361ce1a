/*
 * Backs a two-level expandable list. Groups come from one list, and children come from a parallel
 * list of lists matched to groups by position. Subclasses supply only the group title, the child
 * label and an optional child icon. This class inflates rows once and recycles them through holder
 * objects kept in each view's tag. Clicks are left to the list's owner, and every child reports
 * itself selectable.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

import java.util.List;

/**
 * 目录（课程目录、课程测试、测试试卷）：组为章节，子项为课时或试卷，带展开箭头。点击由调用的界面处理。
 * 子列表只按组的个数和位置取。
 */
public abstract class CatelogAdapter<G, C> extends BaseExpandableListAdapter {
	private Context context;
	private List<G> group_list;
	/**
	 * Index i holds the children of group i; a shorter outer list or a null entry gives that group
	 * no children.
	 */
	private List<List<C>> child_list;

	public CatelogAdapter(Context c, List<G> mGroupList, List<List<C>> mChildList) {
		context = c;
		group_list = mGroupList;
		child_list = mChildList;
	}

	@Override
	public int getGroupCount() {
		return group_list == null ? 0 : group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards against a child list that is null, shorter than the group list or has a null
		// entry, so a group without data shows zero children instead of failing; for example three
		// groups with only two child lists gives group 2 a count of 0.
		if (child_list == null || groupPosition >= child_list.size()
				|| child_list.get(groupPosition) == null) {
			return 0;
		}
		return child_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Unlike the counts, no null or range check is made here, so positions must stay below
		// getGroupCount().
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child's position inside its own group, so group 0 child 1 and group 2
		// child 1 both report id 1.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.catelog_group_item, parent, false);
			groupHolder = new GroupHolder();
			groupHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			groupHolder.group_arrow = (ImageView) convertView.findViewById(R.id.group_arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.group_title.setText(getGroupName(group_list.get(groupPosition)));
		// The arrow is reset on every bind because a recycled row may last have shown a group in
		// the other state.
		groupHolder.group_arrow.setImageResource(isExpanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.catelog_child_item, parent, false);
			childHolder = new ChildHolder();
			childHolder.child_name = (TextView) convertView.findViewById(R.id.child_name);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// The icon is set on every bind so a recycled row never keeps an earlier drawable; the
		// default 0 leaves no left drawable.
		childHolder.child_name.setCompoundDrawablesWithIntrinsicBounds(getChildIcon(), 0, 0, 0);
		childHolder.child_name.setText(getChildName(child_list.get(groupPosition).get(childPosition)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected abstract String getGroupName(G group);

	protected abstract String getChildName(C child);

	/** 子项名前的图标，0 为无 */
	protected int getChildIcon() {
		return 0;
	}

	class GroupHolder {
		public TextView group_title;
		public ImageView group_arrow;
	}

	class ChildHolder {
		public TextView child_name;
	}
}
