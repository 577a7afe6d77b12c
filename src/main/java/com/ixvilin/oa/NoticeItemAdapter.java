/*
 * Turns notice records into list rows that show a plain-text title, shortened when long and red
 * when marked, plus the publish date. A null list counts as empty.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.notice.NoticeInfo;

import java.util.ArrayList;

public class NoticeItemAdapter extends BaseAdapter{

	private ArrayList<NoticeInfo> taskList = null;
	private Context context = null;
	
	public NoticeItemAdapter(ArrayList<NoticeInfo> taskList,Context context){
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
		convertView = LayoutInflater.from(this.context).inflate(R.layout.common_task_item, null);
		TextView biaoti = (TextView) convertView.findViewById(R.id.common_biaoti);
		TextView time = (TextView) convertView.findViewById(R.id.common_time);
		TextView deptname = (TextView) convertView.findViewById(R.id.common_deptname);
		NoticeInfo entity = (NoticeInfo)getItem(position);
		
		if(entity != null) {
			
			// The ":red" marker is searched for in the raw title. Every row is freshly inflated,
			// so unmarked rows never need the color reset.
			if(entity.getTitle().indexOf(":red")!=-1){
				biaoti.setTextColor(Color.parseColor("#ff0000"));//标红		
			}
			// Markup is stripped before measuring, so truncation counts only visible characters:
			// "<b>Notice</b>" is measured as the 6 characters of "Notice". Titles longer than 18
			// keep 17 characters plus "...".
			String sureTitle=Html.fromHtml(entity.getTitle()).toString();
			if(sureTitle.length()>18){
				biaoti.setText(sureTitle.substring(0, 17)+ "...");
			}else{
				biaoti.setText(sureTitle);
			}	
			time.setText(entity.getPublishdate());		
		}		
		return convertView;
	}	
}
