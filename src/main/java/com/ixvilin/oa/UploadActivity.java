/*
 * Asks the user, after an edited document is closed, whether to submit it, and uploads it on
 * confirmation. onCreate reads the "filename" and "uuid" extras. With a filename, it shows a
 * confirm dialog whose positive button posts the file through HttpMultipartPost and whose negative
 * button finishes the activity. Without a filename, no dialog appears and the activity stays open.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.tool.HttpMultipartPost;

public class UploadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		Intent intent = getIntent();
		if (intent != null) {
			final String filename = intent.getStringExtra("filename");
			final String uuid = intent.getStringExtra("uuid");

			if (filename != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
				builder.setMessage("正文内容已修改，是否执行提交操作？");
				builder.setTitle("温馨提示");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 上传服务器
						String url = getResources().getString(R.string.sg_oa);
						String[] split = url.split("http://");
						// 域名
						String urlStr = "http://" + split[1].split("/")[0]
								+ "/oa/uploadWordAction!savembgw.action?"
								+ "flowinstid=" + uuid + "&deptid="
								+ Constant.au.getOrganizationid();
						HttpMultipartPost post = new HttpMultipartPost(
								UploadActivity.this, filename, urlStr);
						post.execute();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	public void close() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}
}
