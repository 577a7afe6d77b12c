/*
 * Lists office tasks for the logged-in user, paged ten at a time from the server, for three
 * business types (documents, circulated files, manuscripts) and three task states (to receive,
 * pending, done). The intent picks the starting busytype and tasktype; the bottom buttons change
 * tasktype and reload, the search box reloads with a title filter, and tapping a row opens
 * GwViewActivity. getTaskRequest builds the URL and sends a Volley GET; TaskResponseListener
 * either replaces the list or appends a page, then updates currentpage and totalpage, the empty
 * prompt and the bottom "more" control. GetDataTask is the load-more path: after a short pause it
 * advances currentpage and calls getTaskRequest in append mode.
 */
package com.ixvilin.oa;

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
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.gw.BusyEntity;
import com.ixvilin.oa.cxf.view.gw.PageBusyEntity;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class GwTaskActivity extends Activity {
	private SearchView searchView;
	private ImageButton penddingRecvBtn,penddingTaskBtn,dealedTaskBtn,returnBtn; //接收按钮/待办按钮/已办按钮/返回按钮
	private DropDownListView listView;
	private GwTaskListViewAdapter adapter;
	private TextView titleView,promptView;
	private int tasktype=0,busytype=1; //任务类型[0:待接收,1:待办,2:已办],工作业务类型[1:公文,2:传阅文件,3:稿件]
	private int currentpage,totalpage;//当前页，总页 
	private ArrayList<BusyEntity> list = new ArrayList<BusyEntity>();
	private BadgeView penddingRecvBadge,penddingTaskBadge;
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	private LinearLayout line_penddingrecv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_gw_task);
		// 0.接收传入的参数
		Intent intent = this.getIntent();
		// Defaults are task type 0 (to receive) and business type 1 (documents) when the extras
		// are missing.
		tasktype = intent.getIntExtra("tasktype", 0);
		busytype = intent.getIntExtra("busytype", 1);
		// 1.获取底部按钮
		line_penddingrecv = (LinearLayout)findViewById(R.id.line_penddingrecv);
		penddingRecvBtn = (ImageButton) findViewById(R.id.task_penddingrecv_btn);
		// The receive button's row starts hidden and is shown below only for documents, since only
		// they have a receive step.
		line_penddingrecv.setVisibility(View.GONE);
		penddingTaskBtn = (ImageButton) findViewById(R.id.task_penddingtask_btn);
		dealedTaskBtn = (ImageButton) findViewById(R.id.task_dealtask_btn);
		// 2.返回按钮事件
		returnBtn = (ImageButton) findViewById(R.id.task_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		// 3.工作业务类型动态显示
		titleView = (TextView) findViewById(R.id.textview_task_title);
		// The button has its width only after layout, so the padding is set then.
		returnBtn.post(new Runnable() {
			public void run() {
				titleView.setPadding(0, 0, returnBtn.getWidth(), 0);
			}
		});
		if (busytype == 1) {
			line_penddingrecv.setVisibility(View.VISIBLE);
			if (tasktype == 0){
				titleView.setText("待收公文");
			} else if(tasktype == 1){
				titleView.setText("待办公文");
			} else {
				titleView.setText("已办公文");
			}
			// Initial icons mark the pending button; changeTextIcon, run a few steps later, resets
			// them to match the actual tasktype.
			penddingRecvBtn.setImageResource(R.drawable.toolnava1);
			penddingTaskBtn.setImageResource(R.drawable.toolnavhota2);
			dealedTaskBtn.setImageResource(R.drawable.toolnava3);
		} else if (busytype == 2) {
			titleView.setText("传阅文件");
			penddingTaskBtn.setImageResource(R.drawable.toolnavhoti1);
			dealedTaskBtn.setImageResource(R.drawable.toolnavi2);
		} else if (busytype == 3) {
			titleView.setText("我的稿件");
			penddingTaskBtn.setImageResource(R.drawable.toolnavhotj1);
			dealedTaskBtn.setImageResource(R.drawable.toolnavj2);
		}
		// 4.显示任务记录信息//0:待接收,1:待办,2:已办
		promptView = (TextView) findViewById(R.id.textview_task_prompt);
		listView = (DropDownListView) findViewById(R.id.listview_task);	
		// 5.上拉事件
		if(currentpage>=totalpage){
			listView.setOnBottomStyle(false);
		}else{
			listView.setOnBottomListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					new GetDataTask(false,null).execute();
				}
			});
		}
		// 6.底部按钮状态
		changeTextIcon();
		// 7.注册底部按钮监听
		penddingRecvBtn.setOnClickListener(new BtnListener());
		penddingTaskBtn.setOnClickListener(new BtnListener());
		dealedTaskBtn.setOnClickListener(new BtnListener());
		// 8.隐藏提示信息
		promptView.setVisibility(View.GONE);
		//9.根据不同的任务类型获取公文
		getTaskRequest(false,null);
		adapter = new GwTaskListViewAdapter(list, tasktype,this);
		listView.setAdapter(adapter);
		// Rows of the to-receive list open nothing at first; the listener is set again in the
		// response listener once data arrives.
		if (tasktype != 0) {
			listView.setOnItemClickListener(new ItemClickListener());
		}
		
		//10.搜索查询
		searchView = (SearchView) findViewById(R.id.search_view);
	    // Expands the search box at once but drops its focus so the keyboard does not open on
	    // entry.
	    searchView.onActionViewExpanded();
		searchView.setFocusable(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextSubmit(String querycontent) {
		    	// A submitted query reloads from page 1 with the text as a title filter, replacing
		    	// the current list.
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
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	/*
	 * 切换底部按钮的状态
	 */
	private void changeTextIcon() {
		// Runs after the title text set in onCreate, so for tasktype 0 the title becomes "待接收公文",
		// and for documents in states 1 and 2 it is rewritten too; for circulated files and
		// manuscripts the title from onCreate stays.
		switch (tasktype) {
		case 0: // 待接收
			titleView.setText("待接收公文");
			promptView.setText("暂无待接收事项。");
			penddingRecvBtn.setImageResource(R.drawable.toolnavhota1);
			penddingTaskBtn.setImageResource(R.drawable.toolnava2);
			dealedTaskBtn.setImageResource(R.drawable.toolnava3);
			break;
		case 1: // 待办
			penddingRecvBtn.setImageResource(R.drawable.toolnava1);
			if (busytype == 1) {
				titleView.setText("待办公文");
				promptView.setText("暂无待办理事项。");
				penddingTaskBtn.setImageResource(R.drawable.toolnavhota2);
				dealedTaskBtn.setImageResource(R.drawable.toolnava3);
			} else if (busytype == 2) {
				promptView.setText("暂无未阅文件。");
				penddingTaskBtn.setImageResource(R.drawable.toolnavhoti1);
				dealedTaskBtn.setImageResource(R.drawable.toolnavi2);
			} else if (busytype == 3) {
				promptView.setText("暂无送稿文件。");
				penddingTaskBtn.setImageResource(R.drawable.toolnavhotj1);
				dealedTaskBtn.setImageResource(R.drawable.toolnavj2);
			}
			break;
		case 2: // 已办
			penddingRecvBtn.setImageResource(R.drawable.toolnava1);
			penddingTaskBtn.setImageResource(R.drawable.toolnava2);
			dealedTaskBtn.setImageResource(R.drawable.toolnavhota3);
			if (busytype == 1) {
				titleView.setText("已办公文");
				promptView.setText("暂无已办理事项。");
				penddingTaskBtn.setImageResource(R.drawable.toolnava2);
				dealedTaskBtn.setImageResource(R.drawable.toolnavhota3);
			} else if (busytype == 2) {
				promptView.setText("暂无已阅文件。");
				penddingTaskBtn.setImageResource(R.drawable.toolnavi1);
				dealedTaskBtn.setImageResource(R.drawable.toolnavhoti2);
			} else if (busytype == 3) {
				promptView.setText("暂无送稿文件。");
				penddingTaskBtn.setImageResource(R.drawable.toolnavj1);
				dealedTaskBtn.setImageResource(R.drawable.toolnavhotj2);
			}
			break;
		}

	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	finish();
        	Intent intent = new Intent(GwTaskActivity.this,MainActivity.class);
    		startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/* 
     * 注册事件监听接口
     */
    class BtnListener implements View.OnClickListener {		
		@Override
		public void onClick(View v) {
			// This check stands apart from the chain below; for the receive button none of the
			// later branches match, so only one reload happens per click.
			if(v.getId() == R.id.task_penddingrecv_btn){
				tasktype = 0;
				getTaskRequest(false,null);//从后台重新获取数据
			}
			if (v.getId() == R.id.task_penddingtask_btn) {
				tasktype = 1;
				getTaskRequest(false,null);//从后台重新获取数据
			} else if (v.getId() == R.id.task_dealtask_btn) {
				tasktype = 2;
				getTaskRequest(false,null);//从后台重新获取数据
			} else if (v.getId() == R.id.task_returnBtn) {
				finish();
	        	Intent intent = new Intent(GwTaskActivity.this,MainActivity.class);
	    		startActivity(intent);
			}
		}
    }
    /*
     * 点击事件监听器
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index the activity's list, which the response listener keeps in step with
			// what the adapter shows.
			if (!list.isEmpty()){
				BusyEntity e =  list.get(position);
				getTaskDetailRequest(e);
			}
		}
    }
    
    /**
     * 打开任务详情页
     * @param e
     */
    private void getTaskDetailRequest(BusyEntity e) {
    	// Finishes this screen before opening the detail, so returning from the detail has to
    	// start this list again.
    	finish();
    	Intent intent = new Intent(GwTaskActivity.this,GwViewActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("tasktype", tasktype);
    	bundle.putInt("busytype", busytype);
    	bundle.putSerializable("busyEntity", e);
    	intent.putExtras(bundle);
		startActivity(intent);
	}
    
    /**
     * 获取任务列表数据
     * busytype:工作业务类型[1:公文,2:传阅文件,3:稿件],tasktype:任务类型[0:待接收,1:待办,2:已办]
     */
    private void getTaskRequest(boolean isSelect,String searchname) {
    	// Append loads (isSelect true) show no dialog, so the list stays usable while the next
    	// page arrives.
    	if(!isSelect){  dialog = ProgressDialog.show(GwTaskActivity.this, null, "正在加载数据，请稍候...", true,false); }	
		//url地址
		String url = getResources().getString(R.string.app_root);
		// A fresh load always asks for page 1; an append asks for currentpage, which GetDataTask
		// has already advanced.
		int page = isSelect?currentpage:1;
		if(tasktype == 0){//待接收公文
			// Each path ends with the page number and a page size of 10, for example
			// ".../listNoReceiveTask/{userId}/1/10".
			url = url + "/listNoReceiveTask/"+Constant.au.getUserId()+"/"+page+"/10";
		}else if(tasktype == 1){//待办事项
			if(busytype == 1){ //公文
				url = url + "/listPenddingTask/"+Constant.au.getUserId()+"/"+page+"/10";
			}else if(busytype == 2){//传阅文件
				url = url + "/listDblCopyfile/"+Constant.au.getUserId()+"/"+page+"/10";
			}else if(busytype == 3){//稿件
				// Pending manuscripts are keyed by the login id, while every other list uses the
				// user id.
				url = url + "/listDblGaoJian/"+Constant.au.getLoginId()+"/"+page+"/10";
			}
		}else if(tasktype == 2){//已办事项
			if(busytype == 1){//公文
				url = url + "/listDealedTask/"+Constant.au.getUserId()+"/"+page+"/10";
			}else if(busytype == 2){//传阅文件
				url = url + "/listDealedCopyfile/"+Constant.au.getUserId()+"/"+page+"/10";
			}else if(busytype == 3){//稿件
				url = url + "/listDealedGaoJian/"+Constant.au.getUserId()+"/"+page+"/10";
			}
		}
		// Blank or whitespace-only queries add no filter; otherwise the trimmed text is
		// URL-encoded as UTF-8 into the biaoti parameter.
		if(searchname != null && !searchname.trim().equals("")){
		 try {
				url += "?biaoti="+URLEncoder.encode(searchname.trim(),"UTF-8");
			} catch (Exception ex) {ex.printStackTrace();}
		}	
		//JsonObjectRequest请求
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,url, null, new TaskResponseListener(isSelect,searchname), new ResponseErrorListener(GwTaskActivity.this,dialog));			
		// 30 s timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 30 s
		// and one request can take about 60 s before the error listener runs.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,1,1.0f));		
		requestQueue.add(jsonRequest);
	}
    class TaskResponseListener implements Response.Listener<JSONObject> {
    	boolean isSelect; String searchname;
    	public TaskResponseListener(boolean isSelect,String searchname){
    		this.isSelect = isSelect;
    		this.searchname = searchname;
    	}
        @Override
        public void onResponse(JSONObject jsonObject) {
        	// A fresh load clears the old rows first, so an empty result leaves an empty list
        	// rather than the previous rows.
        	if(!isSelect){  list.clear(); }
   	        HTTPDataParseHandler parseHandler = new HTTPDataParseHandler();		
   	        PageBusyEntity pageBusyEntity = parseHandler.parseGwTaskList(jsonObject,tasktype);//任务类型[0:待接收,1:待办,2:已办]     
   	        currentpage = pageBusyEntity.getCurrentpage(); totalpage = pageBusyEntity.getTotalpage();
   	        ArrayList<BusyEntity> tempList = pageBusyEntity.getData();
   	        if(!tempList.isEmpty()){
   	        	if(!isSelect){ 
   	        	    // The fresh page becomes the activity's list and gets a new adapter, so later
   	        	    // appends and row clicks both work on this same list object.
   	        	    list = tempList;
   	        	    adapter = new GwTaskListViewAdapter(list, tasktype,GwTaskActivity.this);
   		            listView.setAdapter(adapter);
   	        	}else{
   	        	    // Append mode adds the page through the adapter; with an empty page nothing is
   	        	    // added.
   	        	    adapter.addData(tempList);
   	        		adapter.notifyDataSetChanged();
   	        	}
   	        }
	        currentpage = pageBusyEntity.getCurrentpage(); totalpage = pageBusyEntity.getTotalpage();
   	        changeTextIcon();
   	        // An empty page shows the prompt and hides the list, in append mode too.
   	        if(tempList.isEmpty()){
   		    	promptView.setVisibility(View.VISIBLE);
   		    	listView.setVisibility(View.GONE);
   	        }else{ 
   	        	promptView.setVisibility(View.GONE); 
   	        	listView.setVisibility(View.VISIBLE);
   			    listView.setOnItemClickListener(new ItemClickListener());
   			    // Example: after page 1 of 3, currentpage 1 < totalpage 3, so the "more" footer is
   			    // shown and its click starts a GetDataTask carrying the same search text.
   			    if(currentpage>=totalpage){
   					listView.setOnBottomStyle(false);
   				}else{
   				    //上拉事件
   					listView.setHasMore(true); 
   					listView.setOnBottomStyle(true);
   					listView.setOnBottomListener( new View.OnClickListener() { 
   						@Override
   						public void onClick(View v) {
   					    	new GetDataTask(false,searchname).execute();
   						}
   					});
   				}
   	        }
   	        // Only fresh loads opened a dialog, so only they close one here.
   	        if(!isSelect && dialog.isShowing())dialog.dismiss(); //隐藏加载提示框  
        }
    }

    /**
     * Drives the load-more footer: doInBackground waits one second and returns the current list,
     * and onPostExecute triggers the real request on the UI thread.
     */
    class GetDataTask extends AsyncTask<Void, Void, ArrayList<BusyEntity>> {
    	private boolean isDropDown; private String searchname;
    	public GetDataTask(boolean isDropDown,String searchname){
    		this.isDropDown = isDropDown; this.searchname=searchname;
    	}
		@Override
		protected ArrayList<BusyEntity> doInBackground(Void... params) {
			// An interrupt just ends the wait early; the task then carries on as normal.
			try { Thread.sleep(1000); } catch (InterruptedException e) { }
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<BusyEntity> result) {
			// Every GetDataTask shown here is built with isDropDown false, so this branch runs
			// each time.
			if(!isDropDown){
				// Advancing before the request makes getTaskRequest ask for the next page, for
				// example page 2 after page 1.
				currentpage++;
		    	getTaskRequest(true,searchname);
			    adapter.notifyDataSetChanged();	
			    // Checked against the totalpage of the previous response: going from page 2 to 3
			    // with totalpage 3 turns off "has more" at once.
			    if(currentpage >= totalpage) listView.setHasMore(false);
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}
    }
}
