/*
 * Binds a list of ShareContactsGroup items to rows of the group_item layout, showing each group's
 * name. It also shows or hides the row's subgroup section depending on the group's isnode value.
 * Rows are inflated fresh on every getView call, and a null list counts as empty.
 */
package com.ixvilin.oa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.contacts.ShareContactsGroup;

import java.util.List;

public class ContractGroupAdapter extends BaseAdapter {

	private List<ShareContactsGroup> groups = null;
	/**
	 * Typed as ContactGroupActivity, which serves as the Context for inflating rows.
	 */
	private ContactGroupActivity context = null;

	public ContractGroupAdapter(List<ShareContactsGroup> groups,
			ContactGroupActivity context) {
		super();
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (groups == null) ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return (groups == null) ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify groups by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareContactsGroup group = (ShareContactsGroup) getItem(position);
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.group_item, null);
		TextView groupname = (TextView) view.findViewById(R.id.groupname);
		LinearLayout subgrouplinear = (LinearLayout) view.findViewById(R.id.subgroup_linear);
		groupname.setText(group.getName());
		// An isnode value of "1" hides the subgroup section and any other value shows it. Each row
		// sets its visibility explicitly either way.
		if (group.getIsnode().equals("1")) {
			subgrouplinear.setVisibility(View.GONE);
		} else {
			subgrouplinear.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
