/*
 * Lists received documents for the current department in a DropDownListView that loads pages of 10
 * rows. getTaskRequest(false) fetches page 1 behind a blocking dialog and replaces the list.
 * getTaskRequest(true) fetches currentpage and appends to it. TaskResponseListener records
 * currentpage and totalpage from each reply and shows either the prompt or the list. While pages
 * remain, it sets a bottom listener that runs GetDataTask, which advances currentpage and asks for
 * the next page. Tapping a row's icon calls receive. That method fetches receive models and then
 * either shows an alert or opens GwDeptReceiveDealActivity with the entity and its models.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.gw.Model;
import com.ixvilin.oa.cxf.view.gw.PageReceiveEntity;
import com.ixvilin.oa.cxf.view.gw.ReceiveEntity;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class GwDeptReceiveActivity extends Activity {

	private TextView promptView;
	
	private DropDownListView listView;
	private GwDeptReceiveAdapter adapter;
	private ImageButton returnBtn;
	
	/**
	 * The adapter reads this list; a fresh load swaps in the parsed list and builds a new adapter,
	 * while a next page is appended in place.
	 */
	private ArrayList<ReceiveEntity> list = new ArrayList<ReceiveEntity>();
	
	private int currentpage;
	private int totalpage;
	
	private ProgressDialog dialog;
	
	private RequestQueue requestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_deptreceive);
		
		returnBtn = (ImageButton) findViewById(R.id.task_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		
		promptView = (TextView) findViewById(R.id.textview_task_prompt);
		promptView.setText("暂无单位收文。");
		promptView.setVisibility(View.GONE);
		
		listView = (DropDownListView) findViewById(R.id.listview_task);
		// 获取分页数据
		getTaskRequest(false);	
		// Volley delivers responses on the main thread, so this adapter over the still-empty list
		// is set before the first reply can replace it.
		adapter = new GwDeptReceiveAdapter(list, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 销毁当前Activity
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
		} else {
			// 其它情况时的操作
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void receive(ReceiveEntity re) {
		// 提示对话框
		dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true,
				false);

		// Asks for the department's receive models with fixed page 1 and size 10; re itself is not
		// sent, only carried to the next screen.
		String URL = getResources().getString(R.string.app_root)
				+ "/listReceiveModelTask/"
				+ Constant.au.getDeptid()
				+ "/" + 1 + "/" + 10;

		// 创建json请求
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				URL, null, new ReceiveResponseListener(re),
				new ResponseErrorListener(this, dialog));
		requestQueue.add(request);
	}
	
	private void getTaskRequest(boolean isSelect) {

		if (!isSelect) {
			// 提示对话框
			dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true,
					false);
		}

		// A fresh load always starts at page 1; a next-page load uses currentpage, which
		// GetDataTask has already advanced.
		int cp = 1;
		if (isSelect) {
			cp = currentpage;
		}

		// For example dept 7, page 2 and user 3 give root + "/listReceiveTask/7/2/10/3".
		String URL = getResources().getString(R.string.app_root)
				+ "/listReceiveTask/"
				+ Constant.au.getDeptid()
				+ "/" + cp + "/" + 10 + "/" + Constant.au.getUserId();

		// 创建json请求
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				URL, null, new TaskResponseListener(isSelect),
				new ResponseErrorListener(this, dialog));
		requestQueue.add(request);
	}

	class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.task_returnBtn) {
				finish();
				Intent intent = new Intent(GwDeptReceiveActivity.this, MainActivity.class);
				GwDeptReceiveActivity.this.startActivity(intent);
			}
		}
	}
	
	class TaskResponseListener implements Response.Listener<JSONObject> {
		
		boolean isSelect;
		
		public TaskResponseListener(boolean isSelect) {
			this.isSelect = isSelect;
		}

		@Override
		public void onResponse(JSONObject object) {

			// On a fresh load the old list is emptied, and just below the field is pointed at the
			// parsed list.
			if (!isSelect) {
				// 清空任务列表
				list.clear();
			}
			
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			// 解析json数据
			PageReceiveEntity pageReceiveEntity = handler.parseDeptReceiveGwList(object);
			
			ArrayList<ReceiveEntity> tempList = pageReceiveEntity.getData();
			
			if (!isSelect) {
				list = tempList;
			} else {
				// Appending keeps the rows of earlier pages ahead of the new ones.
				list.addAll(tempList);
			}

			// The server's page numbers decide whether more loading is offered. With currentpage 2
			// and totalpage 3 the footer stays active; at 3 of 3 it is turned off.
			currentpage = pageReceiveEntity.getCurrentpage();
			totalpage = pageReceiveEntity.getTotalpage();	
			
			if (list.isEmpty()) {
				promptView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// A next page only notifies the adapter, so the list keeps its scroll position.
				if (!isSelect) {
					adapter = new GwDeptReceiveAdapter(list, GwDeptReceiveActivity.this);

					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				
				if (currentpage >= totalpage) {
					// 当前数据已经加载到最后一页
					listView.setOnBottomStyle(false);
				} else {
					// 设置下拉数据
					listView.setHasMore(true);

					// 设置监听
					listView.setOnBottomStyle(true);
					// false sends GetDataTask into its branch that advances the page and requests
					// more.
					listView.setOnBottomListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new GetDataTask(false).execute();
						}

					});
				}	
			}
			
			// Only a fresh load opened the dialog, so only that case dismisses it.
			if (!isSelect && dialog.isShowing()) {
				dialog.dismiss();
			}
			
            
		}

	}
	
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReceiveEntity>> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected ArrayList<ReceiveEntity> doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// Hands back the shared list unchanged; no data is fetched on the background thread.
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ReceiveEntity> result) {

			if (!isDropDown) {

				// Advances before requesting, so page 1 leads to a request for page 2.
				currentpage = currentpage + 1;
				// 获取分页数据
				getTaskRequest(true);

				// This runs before the new page has arrived. New rows appear when the response
				// notifies the adapter.
				adapter.notifyDataSetChanged();

				// Compares against the totalpage of the last reply: with totalpage 2, moving to
				// page 2 marks the list as having no more.
				if (currentpage >= totalpage) {
					// 设定为数据加载完成
					listView.setHasMore(false);					
				}
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}

	}
	
	class ReceiveResponseListener implements Response.Listener<JSONObject> {
		
		private ReceiveEntity re;
		
		public ReceiveResponseListener(ReceiveEntity re) {
			this.re = re;
		}

		@Override
		public void onResponse(JSONObject object) {
			
			// Dismissed first so that neither the alert nor the next screen sits behind the
			// dialog.
			if (dialog.isShowing())
				dialog.dismiss();
			
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			// 解析json数据			
		    ArrayList<Model> models = handler.parseDeptReceiveFlowList(object);
			
			// A null or empty model list blocks receiving and keeps the user on this screen.
			if (models == null || models.size() == 0) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(GwDeptReceiveActivity.this);
				builder.setTitle("提示信息");
				builder.setMessage("没有收文流程，不能接收公文！");
				builder.setPositiveButton("确定", null);	
				builder.show();	
			}  else {
				finish();
				Intent intent = new Intent(GwDeptReceiveActivity.this, GwDeptReceiveDealActivity.class);
				Bundle bundle = new Bundle();
				// Both extras travel as Serializable, so ReceiveEntity and Model must stay
				// serializable to cross into GwDeptReceiveDealActivity.
				bundle.putSerializable("receiveEntity", re);
				bundle.putSerializable("models", models);
				intent.putExtras(bundle);
				GwDeptReceiveActivity.this.startActivity(intent);
			}
        
		}
	}
}
