/*
 * Adapter that draws each ReceiveEntity as a row with file number, title, source time and source
 * department. It gives the row's receive icon a listener that calls the owning activity's receive
 * with that row's entity. A null list reports zero rows. Every getView call inflates a new row and
 * ignores convertView.
 */
package com.ixvilin.oa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.gw.ReceiveEntity;

import java.util.ArrayList;

public class GwDeptReceiveAdapter extends BaseAdapter {

	private ArrayList<ReceiveEntity> taskList = null;
	/**
	 * Typed as the activity rather than a plain Context, because the icon listener calls its
	 * receive method.
	 */
	private GwDeptReceiveActivity context = null;

	public GwDeptReceiveAdapter(ArrayList<ReceiveEntity> taskList,
			GwDeptReceiveActivity context) {
		this.taskList = taskList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem is never reached.
		return taskList == null ? 0 : taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList == null ? null : taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View view = layoutInflater.inflate(
				R.layout.activity_deptreceive_item, null);

		TextView wenjianbianhaoTextView = (TextView) view
				.findViewById(R.id.deptreveice_wenjianbianhao);
		TextView titleTextView = (TextView) view
				.findViewById(R.id.deptreveice_biaoti);
		TextView sourcetimeTextView = (TextView) view
				.findViewById(R.id.deptreveice_sourcetime);
		TextView sourcedeptTextView = (TextView) view
				.findViewById(R.id.deptreveice_sourcedept);
		ImageView iv = (ImageView) view.findViewById(R.id.receivefile);

		ReceiveEntity data = (ReceiveEntity) getItem(position);

		// With no entity the row keeps its layout defaults and its icon gets no listener.
		if (data != null) {

			wenjianbianhaoTextView.setText(data.getWenjianbianhao());

			titleTextView.setText(data.getBiaoti());

			sourcetimeTextView.setText(data.getSourcetime());

			sourcedeptTextView.setText(data.getSourcedeptname());
			
			
			// Each inflated row gets its own listener bound to the entity at this position, so a
			// tap sends the entity of the row shown.
			iv.setOnClickListener(new BtnListener(data));

		}

		return view;
	}
	
	class BtnListener implements View.OnClickListener {
		private ReceiveEntity re;
		
		public BtnListener(ReceiveEntity re) {
			this.re = re;
		}
		
		@Override
		public void onClick(View v) {
			// receive opens a progress dialog and issues the network request; its listener then
			// decides whether to leave this screen.
			context.receive(re);
		}
		
	}

}
