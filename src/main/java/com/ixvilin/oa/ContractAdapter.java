/*
 * Binds a list of DeptContacts to rows of the user_item layout, showing name, position title and
 * one phone number. getCount and getItem treat a null list as empty. getView inflates a new row on
 * every call and ignores convertView.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.contacts.DeptContacts;

import java.util.ArrayList;

public class ContractAdapter extends BaseAdapter {

	/**
	 * Held by reference, so rows the caller appends to this same list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<DeptContacts> users = null;
	private Context context = null;

	public ContractAdapter(ArrayList<DeptContacts> users, Context context) {
		super();
		this.users = users;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (users == null) ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return (users == null) ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the click handlers shown here go by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptContacts user = (DeptContacts) getItem(position);
		// A new row is inflated for each call, so no visibility state carries over from an earlier
		// item.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.user_item, null);
		TextView name = (TextView) view.findViewById(R.id.user_name);
		TextView positionname = (TextView) view
				.findViewById(R.id.user_positionname);
		TextView mobile = (TextView) view.findViewById(R.id.user_mobile);

		name.setText(user.getName());
		positionname.setText(user.getPositionname());
		// The mobile number is shown when it is non-empty, otherwise the office phone. For
		// example, mobile "" and office "123" shows "123".
		if (user.getMobileno() != null && !user.getMobileno().equals("")) {
			mobile.setText(user.getMobileno());
		} else {
			mobile.setText(user.getOfficetel());
		}

		// A null or empty position title hides its label. Because rows are never reused, the label
		// needs no reset to VISIBLE.
		if (user.getPositionname() != null && !user.getPositionname().equals("")) {
			positionname.setText(user.getPositionname());
		} else {
			positionname.setVisibility(View.GONE);
		}		
		
		return view;
	}
}
