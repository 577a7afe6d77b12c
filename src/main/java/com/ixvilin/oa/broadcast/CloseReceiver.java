/*
 * Handles the document-closed broadcast and chooses what to open from the Define.edit flag, which
 * SaveReceiver sets to 1. If a save happened, it opens UploadActivity with the "CloseFile" path
 * and the "ThirdPackage" value as uuid. Otherwise it opens WpsfinishActivity. In both cases the
 * flag is reset to 0 first.
 */
package com.ixvilin.oa.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilin.oa.UploadActivity;
import com.ixvilin.oa.WpsfinishActivity;
import com.ixvilin.oa.tool.Define;

public class CloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String filePath = intent.getExtras().getString("CloseFile");

		// 第三方识别码
		String uuid = intent.getExtras().getString("ThirdPackage");

		if (Define.edit == 1) {
			// 关闭文档
			Define.edit = 0;

			Intent main = new Intent(context, UploadActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("filename", filePath);
			mBundle.putString("uuid", uuid);
			// NEW_TASK is needed because the receiver's Context is not an Activity.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main.putExtras(mBundle);
			context.startActivity(main);
		} else {
			Define.edit = 0;
			Intent main = new Intent(context, WpsfinishActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
		}
	}
}
