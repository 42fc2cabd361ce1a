/*
 * Shows a list of ActivitySchoolData as rows that hold only the school name, reusing inflated rows
 * through ViewHolder. changeData replaces the held list and notifies the list so that rows rebind.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.ActivitySchoolData;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    private List<ActivitySchoolData> schoolnames;
    private Context mContext;
    private LayoutInflater mInflator;

    public SchoolAdapter(Context mContext, List<ActivitySchoolData> schoolnames) {
        this.mContext = mContext;
        this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.schoolnames = schoolnames;
    }

    @Override
    public int getCount() {
        return schoolnames.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolnames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a school across changeData.
        return position;
    }

    static class ViewHolder {
        TextView school_name_txt;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and tagged; a recycled row gives back its holder from the
        // tag.
        if (view == null) {
            view = mInflator.inflate(R.layout.school_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.school_name_txt = (TextView) view.findViewById(R.id.school_name_txt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ActivitySchoolData schoolData = schoolnames.get(i);
        viewHolder.school_name_txt.setText(schoolData.school_name);
        return view;
    }

    /**
     * This holds the caller's list itself, so later changes to it show up on the next redraw.
     */
    public void changeData(ArrayList<ActivitySchoolData> schoolDatas) {
        schoolnames = schoolDatas;
        this.notifyDataSetChanged();
    }
}
