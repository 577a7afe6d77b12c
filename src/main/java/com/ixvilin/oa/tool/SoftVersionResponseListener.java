package com.ixvilin.oa.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * /findSoftVersion 的应答：服务器版本号（versionCode）大于本应用的 versionCode 时询问是否更新，确认后打开下载地址（url）。
 */
public class SoftVersionResponseListener implements Response.Listener<JSONObject> {

	private Activity activity;

	public SoftVersionResponseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			int serverVersion = response.getInt("versionCode");
			int localVersion = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			if (serverVersion <= localVersion) {
				return;
			}
			final String url = response.getString("url");
			new AlertDialog.Builder(activity).setTitle("软件更新")
					.setMessage("发现新版本 " + response.optString("versionName") + "，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}).setNegativeButton("以后再说", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
