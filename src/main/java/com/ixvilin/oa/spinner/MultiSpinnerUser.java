package com.ixvilin.oa.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvilin.oa.R;
import com.ixvilin.oa.cxf.view.ApproveUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 多选办理人：点击弹出带标题的勾选框列表，确认后保留勾选的用户并在控件上显示其姓名。
 */
public class MultiSpinnerUser extends TextView implements View.OnClickListener {

	private String title;
	private List<ApproveUser> dataList = new ArrayList<ApproveUser>();
	private Set<ApproveUser> checkedSet;

	public MultiSpinnerUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDataList(List<ApproveUser> dataList) {
		this.dataList = dataList;
	}

	public Set<ApproveUser> getCheckedSet() {
		return checkedSet;
	}

	public void setCheckedSet(Set<ApproveUser> checkedSet) {
		this.checkedSet = checkedSet;
		showNames();
	}

	@Override
	public void onClick(View v) {
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		final List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (ApproveUser user : dataList) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.multi_spinner_user_item, rows, false);
			CheckBox box = (CheckBox) row.findViewById(R.id.mult_userbox);
			box.setChecked(checkedSet != null && checkedSet.contains(user));
			((TextView) row.findViewById(R.id.multi_username)).setText(user.getUsername());
			boxes.add(box);
			rows.addView(row);
		}
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(rows);
		new AlertDialog.Builder(getContext()).setTitle(title).setView(scroll)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Set<ApproveUser> chosen = new LinkedHashSet<ApproveUser>();
						for (int i = 0; i < boxes.size(); i++) {
							if (boxes.get(i).isChecked()) {
								chosen.add(dataList.get(i));
							}
						}
						setCheckedSet(chosen);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showNames() {
		StringBuilder names = new StringBuilder();
		if (checkedSet != null) {
			for (ApproveUser user : checkedSet) {
				names.append(names.length() == 0 ? "" : "、").append(user.getUsername());
			}
		}
		setText(names);
	}
}
