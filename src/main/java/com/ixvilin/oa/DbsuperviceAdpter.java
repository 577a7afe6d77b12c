/*
 * Adapter over a list of Dbinfo that draws one of two row layouts, chosen by the type given to the
 * constructor. Type 1 shows a department name with red, yellow and total counts. Any other type
 * shows an item name and a state icon chosen from jczt. A null list reports zero rows. Every
 * getView call inflates a new row and ignores convertView.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.db.Dbinfo;

import java.util.ArrayList;

public class DbsuperviceAdpter extends BaseAdapter {

	private ArrayList<Dbinfo> taskList = null;
	private Context context = null;
	private int type;

	public DbsuperviceAdpter(ArrayList<Dbinfo> taskList, Context context,
			int type) {
		this.taskList = taskList;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the ListView draws nothing and never calls getItem.
		return taskList == null ? 0 : taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList == null ? null : taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position; no id is taken from Dbinfo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View view = null;
		Dbinfo data = (Dbinfo) getItem(position);

		// DbsuperviceAction builds this adapter with type 1; only that branch checks data for
		// null.
		if (type == 1) {
			view = layoutInflater.inflate(R.layout.db_supervice_item, null);
			TextView biaoti = (TextView) view.findViewById(R.id.common_biaoti);
			TextView red = (TextView) view.findViewById(R.id.db_reds);
			TextView yellow = (TextView) view.findViewById(R.id.db_yellows);
			TextView total = (TextView) view.findViewById(R.id.db_total);

			if (data != null) {
				biaoti.setText(data.getDeptname());
				// Appending "" passes the counts as strings; a bare int would be read as a
				// resource id by TextView.setText(int).
				red.setText(data.getRed() + "");
				yellow.setText(data.getYellow() + "");
				total.setText(data.getTotal() + "");
			}
		} else {
			view = layoutInflater.inflate(R.layout.db_item, null);
			TextView itemname = (TextView) view.findViewById(R.id.item_name);
			itemname.setText(data.getItemname());
			ImageView itemstateimg = (ImageView) view
					.findViewById(R.id.itemstateimg);
			
			// jczt values 0, 1, 2 and 5 each pick a drawable; any other value leaves the icon the
			// layout defines.
			if (data.getJczt() == 0)
				itemstateimg.setImageResource(R.drawable.stategreen);
			else if (data.getJczt() == 1)
				itemstateimg.setImageResource(R.drawable.statewarn);
			else if (data.getJczt() == 2)
				itemstateimg.setImageResource(R.drawable.stateyellow);
			else if (data.getJczt() == 5)
				itemstateimg.setImageResource(R.drawable.statered);
			itemname.setText(data.getItemname());
		}

		return view;
	}

}
