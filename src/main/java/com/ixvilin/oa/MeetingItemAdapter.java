/*
 * Feeds a list of meeting records to a list view, turning each into a row with a shortened title,
 * the start time and the sponsoring unit's name. A null list is treated as empty for both counting
 * and item lookup.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.meeting.MeetingInfo;

import java.util.ArrayList;

public class MeetingItemAdapter extends BaseAdapter{

	private ArrayList<MeetingInfo> taskList = null;
	private Context context = null;
	public MeetingItemAdapter(ArrayList<MeetingInfo> taskList,Context context){
		this.taskList = taskList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return this.taskList==null? 0 : this.taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.taskList==null? null : this.taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so nothing set on
		// one row carries over to another.
		convertView = LayoutInflater.from(this.context).inflate(R.layout.common_task_item, null);
		TextView biaoti = (TextView) convertView.findViewById(R.id.common_biaoti);
		TextView time = (TextView) convertView.findViewById(R.id.common_time);
		TextView deptname = (TextView) convertView.findViewById(R.id.common_deptname);
		MeetingInfo entity = (MeetingInfo)getItem(position);
		
		if(entity != null) {
			// Titles longer than 18 characters keep the first 17 plus "...", so a 20-character
			// title shows 17 characters and the ellipsis, while an 18-character title shows in
			// full.
			if(entity.getTitle().length()>18){
				biaoti.setText(entity.getTitle().substring(0, 17)+ "...");
			}else{
				biaoti.setText(entity.getTitle());
			}		
			time.setText(entity.getStarttime());
			deptname.setText(entity.getSponsorunitname());
		}		
		return convertView;
	}	

}
