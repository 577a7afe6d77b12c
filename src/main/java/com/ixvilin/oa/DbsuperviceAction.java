/*
 * Shows a list of supervision entries fetched from the server, and opens a detail page for the row
 * the user taps. onCreate looks up the views and calls getTaskRequest, which shows a blocking
 * progress dialog and queues a GET for the app root plus "/findDbry" on a Volley queue.
 * TaskResponseListener parses the reply with HTTPDataParseHandler. With no data it shows the
 * prompt text; otherwise it binds a type 1 DbsuperviceAdpter and an ItemClickListener over the
 * same list. It then dismisses the dialog. The back key and the return button finish this screen
 * and start MainActivity.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.db.Dbinfo;
import com.ixvilin.oa.cxf.view.db.PageDbinfos;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class DbsuperviceAction extends Activity {
	private TextView promptView;
	private ListView dbrys;
	private ImageButton returnBtn;
	private ImageButton db_supervice_btn;
	private ImageButton db_item_btn;
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	//数据适配器
	private DbsuperviceAdpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before getTaskRequest runs at the end of onCreate; onDestroy stops
		// it again.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_db_action);

		db_supervice_btn = (ImageButton) findViewById(R.id.db_supervice_btn);
		db_item_btn = (ImageButton) findViewById(R.id.db_item_btn);
		db_item_btn.setOnClickListener(new BtnListener());

		returnBtn = (ImageButton) findViewById(R.id.db_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());

		promptView = (TextView) findViewById(R.id.textview_task_prompt);
		// The prompt stays hidden until a response reports an empty list.
		promptView.setVisibility(View.GONE);

		dbrys = (ListView) findViewById(R.id.dbrys);

		// Runs after every view is looked up, because the response listener writes to promptView
		// and dbrys.
		getTaskRequest();

	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		// Only the first event of a held back key is consumed here, returning true; repeats and
		// other keys go to the default handling.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.db_action, menu);
		return true;
	}

	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.db_supervice_btn) {
				
			} else if(v.getId() == R.id.db_item_btn){
				finish();
				Intent intent = new Intent(DbsuperviceAction.this,
						DbitemActivity.class);
				DbsuperviceAction.this.startActivity(intent);
			}else if (v.getId() == R.id.db_returnBtn) {
				finish();
				Intent intent = new Intent(DbsuperviceAction.this, MainActivity.class);
				DbsuperviceAction.this.startActivity(intent);
			}
		}
		
	}
	//设置listenr的回调函数
		class ItemClickListener implements AdapterView.OnItemClickListener {
			ArrayList<Dbinfo> taskList;

			/**
			 * Receives the same list object given to the adapter, so the clicked position indexes
			 * the row that is on screen.
			 */
			public ItemClickListener(ArrayList<Dbinfo> taskList) {
				this.taskList = taskList;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on an empty list opens nothing; a non-empty list is indexed directly by
				// the ListView position.
				if (!taskList.isEmpty()) {
					Dbinfo data = taskList.get(position);

					Intent intent = new Intent(DbsuperviceAction.this,
							DbviewAction.class);
					Bundle bundle = new Bundle();
					// tasktype 1 makes DbviewAction use the department name as its title instead
					// of its fixed text.
					bundle.putInt("tasktype", 1);
					// Appending "" turns a null value into the text "null" rather than passing
					// null as the extra.
					bundle.putString("contenturl", data.getContenturl() + "");
					bundle.putString("deptname", data.getDeptname() + "");
					intent.putExtras(bundle);
					DbsuperviceAction.this.startActivity(intent);
				}
			}
		}

		// 获取督办数据列表
		private void getTaskRequest() {
			// 提示对话框
			dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true,
					false);

			// Builds the request address by appending the path to the app_root string resource,
			// for example root + "/findDbry".
			String URL = getResources().getString(R.string.app_root)
					+ "/findDbry";

			// 创建json请求
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
					URL, null, new TaskResponseListener(),
					new ResponseErrorListener(this, dialog));
			requestQueue.add(request);
		}

		class TaskResponseListener implements Response.Listener<JSONObject> {
			@Override
			public void onResponse(JSONObject object) {
				HTTPDataParseHandler handler = new HTTPDataParseHandler();
				// 解析json数据
				PageDbinfos pageDbinfos = handler.parseDbinfos(object);
				// 加载任务列表，如果为空则显示提示信息
				if (pageDbinfos.getData() == null || pageDbinfos.getData().size() <= 0) {
					promptView.setVisibility(View.VISIBLE);
					dbrys.setVisibility(View.GONE);
				} else {
					promptView.setVisibility(View.GONE);
					dbrys.setVisibility(View.VISIBLE);
					adapter = new DbsuperviceAdpter(pageDbinfos.getData(),
							DbsuperviceAction.this,1);
					dbrys.setAdapter(adapter);

					dbrys.setOnItemClickListener(new ItemClickListener(pageDbinfos.getData()));
				}
				// Dismisses the dialog only if it is still up, so the list renders with no
				// overlay.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}
}
