/*
 * Lists notices for the logged-in user page by page from a JSON endpoint, optionally filtered by a
 * title search, and opens one in a detail screen when tapped. A fresh load starts from creation, a
 * search submit, closing the search or a tab button. It requests page 1 behind a blocking progress
 * dialog and replaces the shared list. A paging load starts from the list footer through
 * GetDataTask, requests currentpage without a dialog and appends. TaskResponseListener receives
 * both kinds of load: it updates the paging counters, rebuilds or notifies the adapter, and
 * decides whether the footer stays active.
 */
package com.ixvilin.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.notice.NoticeInfo;
import com.ixvilin.oa.cxf.view.notice.PageNoticeInfo;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通知公告
 *
 */
public class NoticeActivity extends Activity {
	
	private ImageButton notice_noread_btn;
	private ImageButton notice_read_btn;
	private ImageButton returnBtn;
	private TextView 	titleView;			// 文本框
	private TextView promptView;
	private SearchView searchView;	// 搜索框
	private DropDownListView listView;	// 列表框
	/**
	 * Value 1 requests with trailing flag 0 and value 2 with flag 1, and changeTextIcon highlights
	 * the matching button; other values build no URL.
	 */
	private int tasktype = 1;
	/**
	 * Shared with the adapter. A fresh load replaces this reference and builds a new adapter over
	 * it, while a paging load appends to it in place.
	 */
	private ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
	/**
	 * Both counters are overwritten from every response; the footer task also increments
	 * currentpage before it asks for the next page.
	 */
	private int currentpage;//当前页
	private int totalpage;//总页数
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	private NoticeItemAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_notice);		

		tasktype = getIntent().getIntExtra("tasktype", 1);
		
		notice_noread_btn = (ImageButton) findViewById(R.id.notice_noread_btn);
		notice_read_btn = (ImageButton) findViewById(R.id.notice_read_btn);
		returnBtn = (ImageButton) findViewById(R.id.notice_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		
		titleView = (TextView) findViewById(R.id.textview_notice_title);		
		promptView = (TextView) findViewById(R.id.textview_notice_task_prompt);
		listView = (DropDownListView)findViewById(R.id.listview_notice_task);
		// The footer stays off until a response reports more pages.
		listView.setOnBottomStyle(false);
		
		//导航按钮
		notice_noread_btn.setVisibility(View.GONE);
		notice_read_btn.setVisibility(View.GONE);
		changeTextIcon();

		notice_noread_btn.setOnClickListener(new BtnListener());
		notice_read_btn.setOnClickListener(new BtnListener());
		promptView.setVisibility(View.GONE);	
		
		//搜索框
		searchView = (SearchView) this.findViewById(R.id.search_view);
		// Shows the search field already expanded but without focus.
		searchView.onActionViewExpanded();  //打开搜索框
		searchView.setFocusable(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					
			@Override
			public boolean onQueryTextSubmit(String querycontent) {				
				// Submitting runs a fresh page-1 load filtered by the text; typing alone sends
				// nothing.
				getTaskRequest(false,querycontent);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {			
				return true;
			}
					
		});
		
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
					
			@Override
			public boolean onClose() {
				// Closing the search reloads page 1 without a filter.
				getTaskRequest(false,null);
				return true;
			}
		});
		
		//获取任务请求
		getTaskRequest(false,null);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}

	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	    	 finish();	 		
				Intent intent=new Intent(NoticeActivity.this, MainActivity.class);
				startActivity(intent);  
	    	return true;
	     }
	 return super.onKeyDown(keyCode, event);  
  	}	

	private void changeTextIcon(){		
		switch(tasktype) {
			case 1:
				titleView.setText("通知公告");
				promptView.setText("暂无公告。");
				notice_noread_btn.setImageResource(R.drawable.toolnavhotf1);
				notice_read_btn.setImageResource(R.drawable.toolnavf2);
				break;														
			case 2:
				titleView.setText("通知公告");
				promptView.setText("暂无公告。");
				notice_noread_btn.setImageResource(R.drawable.toolnavf1);
				notice_read_btn.setImageResource(R.drawable.toolnavhotf2);
				break;
		}
	}
	
	/**
	 * When isSelect is false this is a fresh load: it shows the dialog and always asks for page 1.
	 * When true it is a paging load for currentpage, with no dialog. For example, user 7 in dept 3
	 * and org 5 on tasktype 2 asking for page 2 builds app_root + "/listNotice/7/3/5/2/10/1", ten
	 * notices per page.
	 */
	private void getTaskRequest(boolean isSelect, String searchname) {		
		if(!isSelect) 
			dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...",true,false);
		String URL = "";
		int cp = 1;
		if(isSelect)
			cp = currentpage;		
		if(tasktype == 1){
			URL = getResources().getString(R.string.app_root)+ "/listNotice/"+Constant.au.getUserId()+"/"+ Constant.au.getDeptid()  +"/"+ Constant.au.getOrganizationid() +"/"+cp+"/10/0";
		}else if(tasktype == 2) {
			URL = getResources().getString(R.string.app_root)+ "/listNotice/"+Constant.au.getUserId()+"/"+ Constant.au.getDeptid()  +"/"+ Constant.au.getOrganizationid() +"/"+cp+"/10/1";
		}
		// A null or blank search adds no filter; otherwise the trimmed text is URL-encoded into
		// the biaoti parameter, and if encoding fails the request goes out unfiltered.
		if(searchname != null && !searchname.trim().equals("")){
			try {
				URL += "?biaoti="+URLEncoder.encode(searchname.trim(), "UTF-8");
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		// The search text travels with the listener, so a later footer page load repeats the same
		// filter.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL,null, new TaskResponseListener(isSelect,searchname),new ResponseErrorListener(this,dialog));
		requestQueue.add(jsonObjectRequest);
	}
	
	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.notice_noread_btn){
				tasktype = 1;				
				getTaskRequest(false,null);
			}else if(view.getId() == R.id.notice_read_btn) {
				tasktype = 2;
				getTaskRequest(false,null);
			}else if(view.getId() == R.id.notice_returnBtn) {
				finish();	 		
				Intent intent=new Intent(NoticeActivity.this, MainActivity.class);
				startActivity(intent);
			} 
		}
	}

	class TaskResponseListener implements Response.Listener<JSONObject>{

		boolean isSelect;
		String searchname;
		public TaskResponseListener(boolean isSelect,String searchname) {
			this.isSelect = isSelect;
			this.searchname = searchname;			
		}
		
		@Override
		public void onResponse(JSONObject object) {
			// A fresh load drops the old entries before the parsed page replaces the list
			// reference.
			if(!isSelect)
				list.clear();
				HTTPDataParseHandler parseHandler = new HTTPDataParseHandler();							
				PageNoticeInfo pageNoticeInfo =parseHandler.parseNoticeTaskList(object);
				currentpage = pageNoticeInfo.getCurrentpage();
				totalpage = pageNoticeInfo.getTotalpage();
				ArrayList<NoticeInfo> tempList =pageNoticeInfo.getData();			
				// An append has to change the existing list in place, because the current adapter
				// holds that same object; a new reference would leave the adapter showing the old
				// rows.
				if(!isSelect)
					list = tempList;
				else
					list.addAll(tempList);				
				
				currentpage = pageNoticeInfo.getCurrentpage();
				totalpage = pageNoticeInfo.getTotalpage();			
				changeTextIcon();
				if(list.isEmpty()){				
					promptView.setVisibility(View.VISIBLE);					
					listView.setVisibility(View.GONE);
				} else {

				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A refresh builds the adapter over the new list; an append only notifies it, so the
				// list keeps its scroll position. The click listener is set on every response.
				if(!isSelect) {
					adapter = new NoticeItemAdapter(list,NoticeActivity.this);
					listView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				listView.setOnItemClickListener(new ItemClickListener());
				// For example, page 1 of 3 turns the footer on; tapping it fetches page 2, and
				// once the server reports page 3 of 3 the footer is switched off.
				if(currentpage>=totalpage) {				
					listView.setOnBottomStyle(false);					
				} else {				
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
					listView.setOnBottomListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// The footer passes false, the only value GetDataTask acts on,
							// together with the current search text.
							new GetDataTask(false,searchname).execute();
						}
					});
				}				
		}
		// Paging loads never show the dialog, so only fresh loads dismiss it.
		if(!isSelect&&dialog.isShowing()){
			dialog.dismiss();
		}		
	}
}
	/**
	 * Uses the tapped position directly as an index into the shared list, then finishes this
	 * screen and opens the detail screen with the notice and the current task type.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			if(!list.isEmpty()){				
				NoticeInfo entity = list.get(position);
				
				finish();	 		
				Intent intent=new Intent(NoticeActivity.this, NoticeViewActivity.class);	
				Bundle bundle =new Bundle();
				bundle.putInt("tasktype", tasktype);
				bundle.putSerializable("noticeInfo", entity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}
	/**
	 * Footer paging helper. After a one-second pause on a worker thread, it increments currentpage
	 * and issues the next page request on the UI thread; the list it returns is the shared one and
	 * is not used to update the view.
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<NoticeInfo>> {
		
		private boolean isDropDown;
		private String searchname;
		public GetDataTask(boolean isDropDown,String searchname) {
			this.isDropDown = isDropDown;
			this.searchname = searchname;
		}

		@Override
		protected ArrayList<NoticeInfo> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<NoticeInfo> result) {
			if(!isDropDown) {
				currentpage++;
				getTaskRequest(true,searchname);
				// This notify runs before the page request completes, so the new rows appear only
				// when TaskResponseListener appends them and notifies again.
				adapter.notifyDataSetChanged();
				// With 2 pages in total, moving from page 1 to page 2 makes currentpage equal
				// totalpage here, so the footer is marked as having no more pages before the
				// response arrives.
				if(currentpage >= totalpage) {
					listView.setHasMore(false);
				}
				// Returns the footer from its loading state so it can be tapped again.
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}
	}
}
