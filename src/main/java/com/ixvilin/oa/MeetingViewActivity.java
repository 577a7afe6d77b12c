/*
 * Shows one meeting passed in through the launching intent, with three tabs. Two tabs render
 * server pages in a WebView by appending a type parameter to the meeting's content URL; the third
 * fetches an attachment list as JSON through a Volley queue and swaps the WebView for a list. The
 * progress dialog field is shared by page loads and the attachment request, and their completion
 * callbacks dismiss whatever dialog the field holds at that moment. Leaving through the return
 * button or the back key finishes this screen and starts the meeting list again, carrying back the
 * task type it was opened with.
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
import com.ixvilin.oa.cxf.view.meeting.MeetingInfo;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会议详情
 *
 */
public class MeetingViewActivity extends Activity {
		
	private ImageButton toolnave3;
	private ImageButton toolnave4;
	private ImageButton toolnave1;
	private TextView titleView;	
	private MeetingInfo meetingInfo;
	/**
	 * Defaults to 1 when the intent carries no task type; it is read again only to send the same
	 * value back to the meeting list.
	 */
	private int tasktype=1;	
	private String zwurl;
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	private WebView wv;
	private ListView listView_attachment;
	private ImageButton returnBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and stopped in onDestroy; the attachment tab adds its requests to it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_meeting_view);	
		
		Intent intent=getIntent();	
		tasktype =intent.getIntExtra("tasktype", 1);
		meetingInfo = (MeetingInfo)intent.getSerializableExtra("meetingInfo");	
		// The content URL must already carry a query string, because every load appends its type
		// parameter with "&" rather than "?".
		zwurl = meetingInfo.getContenturl();	
		
		toolnave1 = (ImageButton) findViewById(R.id.toolnave1);
		toolnave3 = (ImageButton) findViewById(R.id.toolnave3);
		toolnave4 = (ImageButton) findViewById(R.id.toolnave4);
		returnBtn = (ImageButton) findViewById(R.id.meeting_veiw_returnBtn);
		titleView = (TextView) findViewById(R.id.meeting_veiw_title);
		
		listView_attachment = (ListView) this.findViewById(R.id.listView_meeting_attachment);
		// The attachment list starts hidden; only a response whose result is 1 makes it visible.
		listView_attachment.setVisibility(View.GONE);
		
		ButtonListener listener = new ButtonListener();
		toolnave1.setOnClickListener(listener);
		toolnave3.setOnClickListener(listener);
		toolnave4.setOnClickListener(listener);
		returnBtn.setOnClickListener(listener);
		
		// Marks the basic-information tab as selected, to match the type=0 page loaded below.
		changeTextIcon(1);
		
		wv=(WebView)findViewById(R.id.meeting_webView1);        
        wv.loadUrl(zwurl+"&type=0");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setDownloadListener(new WebViewDownLoadListener());
        wv.setWebViewClient(new WebViewClient(){           
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            	 // Loading the link into the same WebView and returning true keeps navigation
            	 // inside this screen instead of handing it to a browser.
            	 view.loadUrl(url);  
                 return true;  
            	 
            }  
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// A page start, including redirects and in-WebView link clicks, shows a
            	// non-cancelable dialog in the shared field unless one is already up.
            	// onPageFinished dismisses whichever dialog the field holds at that moment.
            	if(dialog == null || !dialog.isShowing()){
            		dialog = ProgressDialog.show(MeetingViewActivity.this, null, "正在加载数据，请稍候...",true,false);
            	}
            }

    		@Override
    		public void onPageFinished(WebView view, String url) {
    			if(dialog!= null && dialog.isShowing()){
    				dialog.dismiss();
    			}
    		}            
        });          
		
	}

	@Override
	protected void onDestroy() {
		// Stops the cache and network dispatchers of the queue created in onCreate.
		requestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Routes the three tabs and the return button. Tabs one and three reload the WebView with type
	 * 0 or 2; tab four leaves the WebView as it is until the attachment response arrives.
	 */
	class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.toolnave1) {
				listView_attachment.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				changeTextIcon(1);
				wv.loadUrl(zwurl+"&type=0");
			}
			if(v.getId() == R.id.toolnave3) {
				listView_attachment.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				changeTextIcon(3);
				wv.loadUrl(zwurl+"&type=2");
				
			} else if(v.getId() == R.id.toolnave4) {
				changeTextIcon(4);				
				// Attachments come from a JSON request, not the WebView. The same dialog is handed
				// to the error listener; one already up is kept.
				if(dialog == null || !dialog.isShowing()){
					dialog = ProgressDialog.show(MeetingViewActivity.this, null, "正在加载数据，请稍候...",true,false);
				}
				// The endpoint is the app_root string resource followed by the meeting id, for
				// example root + "/findMeetingAttachment/42" for id 42.
				String getMeetingAttachmentURL = getResources().getString(R.string.app_root)+ "/findMeetingAttachment/"+meetingInfo.getId();
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getMeetingAttachmentURL,null, new ResponseListener(),new ResponseErrorListener(MeetingViewActivity.this,dialog));
				requestQueue.add(jsonObjectRequest);
			} else if(v.getId() == R.id.meeting_veiw_returnBtn) {
				// Finishing and then starting the list activity replaces this screen with a fresh
				// list screen instead of stacking one on top of it.
				finish();
				Intent intent=new Intent(MeetingViewActivity.this, MeetingActivity.class);
				Bundle b=new Bundle();
				b.putInt("tasktype", tasktype);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
		
	}
	/**
	 * Handles the attachment JSON. The result field decides whether the list replaces the WebView,
	 * and the dialog is dismissed on both the normal and the exception path, so a parse failure
	 * does not leave the non-cancelable dialog on screen.
	 */
	class ResponseListener implements Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject object) {
			HTTPDataParseHandler parseHandler = null;
			try {
				parseHandler = new HTTPDataParseHandler();
				// A missing or non-numeric result field throws here, which lands in the catch
				// block below.
				int ret = object.getInt("result");					
				// The WebView is hidden only when result equals 1 and the attachment list
				// replaces it.
				if(ret ==1){					
					wv.setVisibility(View.GONE);
					ArrayList<Attachment> attchmentList = parseHandler.parseAttachment(object);					
					AttachmentAdapter adapter = new AttachmentAdapter(attchmentList,MeetingViewActivity.this);
					listView_attachment.setAdapter(adapter);
					listView_attachment.setVisibility(View.VISIBLE);
					
				} 
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			} catch (Exception e) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				e.printStackTrace();					
			}										
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}
	
	
	@Override  
  	public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	     // Only the first back-key event is handled, so holding the key down does not start the
	     // list activity several times.
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	     
	    	 finish();	 		
				Intent intent=new Intent(MeetingViewActivity.this, MeetingActivity.class);
				Bundle b=new Bundle();
				b.putInt("tasktype", tasktype);
				intent.putExtras(b);
				startActivity(intent);  
	    	return true;
	     }
	 return super.onKeyDown(keyCode, event);  
  	}  
	
	/**
	 * Sets the title, gives the selected tab its highlighted icon and resets the other two. Types
	 * other than 1, 3 and 4 change nothing.
	 */
	private void changeTextIcon(int type) {
		switch(type) {
			case 1:
				titleView.setText("基本信息");
				toolnave1.setImageResource(R.drawable.toolnavhote1);
				toolnave3.setImageResource(R.drawable.toolnave3);
				toolnave4.setImageResource(R.drawable.toolnavh3);
				break;
			case 3:		
				titleView.setText("会议议题");
				toolnave1.setImageResource(R.drawable.toolnave1);
				toolnave3.setImageResource(R.drawable.toolnavhote3);
				toolnave4.setImageResource(R.drawable.toolnavh3);
				break;														
			case 4:		
				titleView.setText("材料附件");
				toolnave1.setImageResource(R.drawable.toolnave1);
				toolnave3.setImageResource(R.drawable.toolnave3);
				toolnave4.setImageResource(R.drawable.toolnavhoth3);
				break;													
		}
	}
	//内部类，下载监听类  
    private class WebViewDownLoadListener implements DownloadListener{  
  
        /**
         * A download link clicked in the WebView is handed to the system as a view intent on its
         * URL, so another app fetches it. User agent, disposition, MIME type and length are
         * ignored.
         */
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {
        	Uri uri  = Uri.parse(url);
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		MeetingViewActivity.this.startActivity(intent);
        }  
          
    } 
	
}
