/*
 * Shows one notice passed in by the launching intent: its body page in a WebView and, from the
 * second toolbar button, a list of attachments fetched as JSON from the server. onCreate must run
 * first, since it reads tasktype and noticeInfo from the intent, wires the three buttons to
 * ButtonListener and sets up the WebView. The dialog field is shared by the WebView client, the
 * attachment request and its listeners, so the callback that finishes closes the dialog currently
 * showing. The back key and the return button both close this screen and start NoticeActivity with
 * the same tasktype, while file downloads in the page go to an external app.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Attachment;
import com.ixvilin.oa.cxf.view.notice.NoticeInfo;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 公告明细Activity，可以查询公告的详细信息以及附件的下载。
 *
 */
public class NoticeViewActivity extends Activity {

	/**
	 * Shows the notice body; it is hidden while the attachment list is shown and made visible
	 * again by the first toolbar button.
	 */
	private WebView wv;
	private ImageButton returnBtn;
	private ImageButton toolnavc1;
	private ImageButton toolnavc2;
	private TextView titleView;
	/**
	 * Content URL taken from noticeInfo, loaded at start and again on each tap of the first
	 * button.
	 */
	private String zwurl;
	private ListView listView_attachment;
	/**
	 * Its id builds the attachment request URL.
	 */
	private NoticeInfo noticeInfo;
	private ProgressDialog dialog;
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	//任务类型，返回公告列表时传回
	private int tasktype = 1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_notice_view);
		//得到公告类型
		Intent intent = this.getIntent();
		// Falls back to 1 when the extra is absent, and is passed back unchanged when returning to
		// the list.
		tasktype = intent.getIntExtra("tasktype", 1);
		// The launching intent must carry a NoticeInfo under this key, because the next line reads
		// its content URL.
		noticeInfo = (NoticeInfo) intent.getSerializableExtra("noticeInfo");
		zwurl = noticeInfo.getContenturl();
		//底部工具栏模块
		//工具栏
		toolnavc1 = (ImageButton)findViewById(R.id.toolnavc1);
		toolnavc2 = (ImageButton)findViewById(R.id.toolnavc2);
		//返回按钮
		returnBtn = (ImageButton)findViewById(R.id.notice_veiw_returnBtn);
		//标题
		titleView = (TextView)findViewById(R.id.notice_veiw_title);
		//附件列表
		listView_attachment = (ListView)findViewById(R.id.listView_notice_attachment);
		// Starts hidden so the page is what the user sees first.
		listView_attachment.setVisibility(View.GONE);
		//监听事件
		toolnavc1.setOnClickListener(new ButtonListener());
		toolnavc2.setOnClickListener(new ButtonListener());
		returnBtn.setOnClickListener(new ButtonListener());

		//默认选择第一个按钮
		changeTextIcon(1);
		
		
		wv = (WebView)findViewById(R.id.notice_webView1);
		wv.loadUrl(zwurl);
		// 启用WebView的JavaScript功能
		wv.getSettings().setJavaScriptEnabled(true);
		// 设置文件点击下载监听器
		wv.setDownloadListener(new WebViewDownLoadListener());
		// 滚动条覆盖在WebView内容之上
		wv.setVerticalScrollbarOverlay(true);
		// 设置图片为自适应屏幕自适应屏幕
		WebSettings settings = wv.getSettings();
		// A wide viewport with overview mode fits the page to the screen width, and the next two
		// lines allow pinch zoom.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// 在本Activity中显示新建的加载并显示其内容,否则内容在默认的浏览器中显示
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
			// A page start opens a non-cancelable dialog into the shared field unless one is
			// already up, so a redirect keeps the one that onPageFinished closes.
			@Override
			// 开始加载网页时要做的工作
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 设置显示对话框
				if (dialog == null || !dialog.isShowing()) {
					dialog = ProgressDialog.show(NoticeViewActivity.this, null,
							"正在加载数据，请稍候...", true, false);
				}
			}
			@Override
			// 加载完成后要关闭对话框
			public void onPageFinished(WebView view, String url) {
				// The check avoids dismissing when no dialog was opened or it was already closed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		
		
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatching when the screen is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
	}
	
	/**
	 * 覆写返回事件，返回公告列表
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键或者返回键
		if (keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0) {
			//销毁之前的页面
			NoticeViewActivity.this.finish();
			//跳转至公告列表页面
			Intent intent = new Intent(NoticeViewActivity.this, NoticeActivity.class);
			// Reached only on the first down event of back, because of the repeat-count check, so
			// holding the key opens the list once.
			Bundle bundle = new Bundle();
			bundle.putInt("tasktype", tasktype);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置按钮切换与样式等
	 * @param n 按钮位置，1，2
	 */
	private void changeTextIcon(int n) {
		
		// Only 1 and 2 change anything; any other value leaves the title and icons as they are.
		switch (n) {
		case 1:
			titleView.setText("公告详细信息");
			toolnavc1.setImageResource(R.drawable.toolnavhotc1);
			toolnavc2.setImageResource(R.drawable.toolnavc2);
			break;
		case 2:
			titleView.setText("附件材料");
			toolnavc1.setImageResource(R.drawable.toolnavc1);
			toolnavc2.setImageResource(R.drawable.toolnavhotc2);
			break;
		}
	}

	
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 公告按钮
			if (v.getId() == R.id.toolnavc1) {
				// Hides the list before showing the page, so only one of the two is visible.
				listView_attachment.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				changeTextIcon(1);
				 
				wv.loadUrl(zwurl);
				
				
			}else if (v.getId() == R.id.toolnavc2) {//附件按钮
				
				// The dialog field is set here unless a dialog is already up, and the same instance
				// goes to the error listener, so whichever callback runs closes it.
				changeTextIcon(2);
				//设置数据加载中对话框
				if (dialog == null || !dialog.isShowing()) {
					dialog = ProgressDialog.show(NoticeViewActivity.this, null,
							"正在加载数据，请稍候...", true, false);
				}
		    	//得到根地址
		    	String root = getResources().getString(R.string.app_root);
		    	// For a notice with id 42 the request goes to the app root followed by
		    	// /findNoticeAttachment/42.
		    	String url = root + "/findNoticeAttachment/" + noticeInfo.getId();
		    	//创建请求
		    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, 
		    			url, null, new ResponseListener(),new ResponseErrorListener(NoticeViewActivity.this,dialog));
		    	//将请求新增到新入队列。
		    	requestQueue.add(jsonObjectRequest);
				
			}else if (v.getId() == R.id.notice_veiw_returnBtn) {//返回按钮
				//销毁之前的页面
				NoticeViewActivity.this.finish();
				//跳转至公告列表页面
				Intent intent = new Intent(NoticeViewActivity.this, NoticeActivity.class);
				// Same return path as the back key: this screen is finished and the list is
				// started with the saved tasktype.
				Bundle bundle = new Bundle();
				bundle.putInt("tasktype", tasktype);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}
		
		
	}
	
	/**
	 * 请求响应监听
	 */
	class ResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			// Runs on the main thread, so the views below can be changed directly.
			HTTPDataParseHandler parseHandler;
			int result;
			try {
				// 创建解析器
				parseHandler = new HTTPDataParseHandler();
				// 得到状态
				result = response.getInt("result");
				// The page is hidden only when the list replaces it, so a result other than 1
				// leaves the page on screen.
				if (result == 1) {
					wv.setVisibility(View.GONE);
					//列表化当前附件
					ArrayList<Attachment> attachments = parseHandler.parseAttachment(response);
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachments, NoticeViewActivity.this);
					listView_attachment.setAdapter(attachmentAdapter);
					
					//显示附件列表
					listView_attachment.setVisibility(View.VISIBLE);
				} 
				// Closes the dialog whether or not the result was 1.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 关闭对话框
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A parse failure only logs the stack trace and leaves whatever view was showing.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理下载文件的下载请求 
	 *
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		//参数：
		//Url:要下载文件的地址
        //userAgent：用户代理，用来在多种浏览器裁剪的情况下做出合适调整。
        //contentDisposition：从HTTP标准规格来讲，是用来判断是否可以直接在Web浏览器内显示的属性。
        //mimetype：下载文件的媒体类型，也就是媒体文件的格式。  
        //contentLength：文件大小，用来提示浏览器，当前下载的文件有多大。
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// 交给外部应用打开该网页中的文件url
            Uri uri = Uri.parse(url);  
            // Hands the download URL to whichever installed app handles ACTION_VIEW for it,
            // instead of saving the file here.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            startActivity(intent);	  
		}
		
	}
	
	
	
	
	
	
	
}
