/*
 * Shows a web page in a WebView, loading the URL from the "contenturl" extra. The title comes from
 * the "deptname" extra when tasktype is 1, and is a fixed text otherwise. Links stay inside the
 * same WebView. A progress dialog is shown when a page starts loading and dismissed when it
 * finishes. Downloads are handed to an ACTION_VIEW intent. The back key and the return button only
 * finish this activity.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class DbviewAction extends Activity {

	private WebView wv;
	private TextView title;
	private int tasktype;
	private ProgressDialog dialog;
	private ImageButton returnBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbview_action);

		Intent intent = this.getIntent();
		// Defaults to 1 when the extra is absent, so such a launch also takes its title from
		// deptname.
		tasktype = intent.getIntExtra("tasktype", 1);
		
		
		returnBtn = (ImageButton) findViewById(R.id.db_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());

		title = (TextView) findViewById(R.id.textview_db_title);
		if (tasktype == 1) {
			String deptname = intent.getStringExtra("deptname");
			title.setText(deptname);
		} else {
			title.setText("子事项办理情况");
		}
		

		// This URL is loaded as given; the caller builds it from the row data.
		String url = intent.getStringExtra("contenturl");

		wv = (WebView) findViewById(R.id.db_webView1);
		wv.loadUrl(url);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		wv.setDownloadListener(new WebViewDownLoadListener());
		// 如果访问的页面中有链接，如果希望点击链接继续在当前browser中响应
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link in this view and returning true keeps navigation inside the
				// page instead of handing the URL to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 当网页开始加载的时候，显示提示框，关闭和页面load完成的事件方法，也有onReceivedTitle,onProgressChanged等回调事件
				// A redirect starts the page again: the dialog already up stays the one to dismiss.
				if (dialog == null || !dialog.isShowing()) {
					dialog = ProgressDialog.show(DbviewAction.this, null, "正在加载数据，请稍候...", true,
							false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// dialog is null until the first onPageStarted, so both checks are needed before
				// dismissing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		// Only the first event of a held back key finishes the screen; repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 销毁当前Activity
			finish();
		} else {
			// 其它情况时的操作
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dbview_action, menu);
		return true;
	}

	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.db_returnBtn) {
				finish();
			}
		}
	}

	/**
	 * webview下载监听器,用于在android设备上如何形象下载文件。
	 * 
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Passes the download URL to whatever activity handles ACTION_VIEW for it; if none
			// exists, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
