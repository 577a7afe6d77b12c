/*
 * Feeds a list view with official-document task rows: each BusyEntity in the held list becomes one
 * freshly inflated row showing its number, title, node name and one time value, and the list size
 * sets the row count. The list is kept by reference, so addData, getCount and getView all work on
 * the same list the caller passed in.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.gw.BusyEntity;

import java.util.ArrayList;

/**
 * 公文办理，首页列表适配器
 *
 */
public class GwTaskListViewAdapter extends BaseAdapter {

	private ArrayList<BusyEntity> taskList = null;

	private Context context = null;
	
	/**
	 * Picks the time each row shows: 2 selects the deal time, and every other value selects the
	 * arrival time.
	 */
	private int type;

	public GwTaskListViewAdapter(ArrayList<BusyEntity> taskList,int type, Context context) {
		this.taskList = taskList;
		this.context = context;
		this.type = type;
	}
	//添加数据
	public void addData(ArrayList<BusyEntity> dataList) {
		// Appends to the list given to the constructor. The rows refresh only after
		// notifyDataSetChanged is called on this adapter.
		taskList.addAll(dataList);
	}

	/**
	 * 获得数量
	 */
	@Override
	public int getCount() {
		return (taskList == null ? 0 : taskList.size());
	}

	/**
	 * 获得元素对象
	 */
	@Override
	public Object getItem(int position) {
		return (taskList == null ? null : taskList.get(position));
	}

	/**
	 * 获得元素对象位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so hiding whline for a type 4 entity never carries
		// over to another row.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_task_item, null);

		LinearLayout whline = (LinearLayout) view.findViewById(R.id.whline);
		
		TextView wenjianbianhaoTextView = (TextView) view.findViewById(R.id.itemdetail_wenjianbianhao);
		TextView titleTextView = (TextView) view.findViewById(R.id.itemdetail_biaoti);
		TextView arrivetimeTextView = (TextView) view.findViewById(R.id.itemdetail_arrivetime);
		TextView nodename = (TextView) view.findViewById(R.id.itemdetail_nodename);

		BusyEntity entity = (BusyEntity) getItem(position);
		
		if (entity != null) {
			wenjianbianhaoTextView.setText(entity.getWenjianbianhao());
			titleTextView.setText(entity.getBiaoti());
			if(type !=2){
				arrivetimeTextView.setText(entity.getArrivetime());
			}else{
				arrivetimeTextView.setText(entity.getDealtime());
			}
			if(entity.getType() == 4){
				whline.setVisibility(View.GONE);
			}
			nodename.setText(entity.getNodename());
		}
		return view;
	}

}
