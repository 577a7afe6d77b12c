package com.ixvilin.oa.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出系统：确认后关闭当前界面。各界面打开下一个界面前都已关闭自己，所以这就关闭了应用。
 */
public class ExitSystem {

	private Activity activity;

	public ExitSystem(Activity activity) {
		this.activity = activity;
	}

	public void exit() {
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("确定要退出系统吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
