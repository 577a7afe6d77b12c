/*
 * Shows a paged, searchable contact list loaded with Volley from app_root plus
 * "/listContacts/{page}/10", with an optional "username" filter. A first-page load (isSelect
 * false) opens a progress dialog, stores the search text in searchname, and replaces list and the
 * adapter. Tapping the list's bottom button runs GetDataTask, which waits one second, advances
 * currentpage and requests that page with isSelect true; the response appends to list. The fields
 * list, currentpage, totalpage, searchname and dialog are shared by the request, its callback and
 * the list listeners. Tapping a row opens SelectPhonePopupWindow for that contact, and back or the
 * return button leaves for MainActivity.
 */
package com.ixvilin.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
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
import com.ixvilin.oa.cxf.view.contacts.DeptContacts;
import com.ixvilin.oa.cxf.view.contacts.PageDeptContacts;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/***
 * 拨打电话列表页面
 */
public class ContactActivity extends Activity {
	private DropDownListView listView;
	private SearchView searchView; // 查询框
	private ImageButton returnBtn; // 返回按钮
	private TextView promptView; // 提示视图
	private ContractAdapter adapter; // 列表Adapter
	private ArrayList<DeptContacts> list = new ArrayList<DeptContacts>();
	private ProgressDialog dialog; // 数据等待窗口
	private RequestQueue requestQueue;
	private SelectPhonePopupWindow selectPhonePopupWindow;
	/**
	 * Both page fields are taken from the last parsed response and decide whether the bottom
	 * "more" button is shown.
	 */
	private int totalpage; // 分页属性
	private int currentpage; // 分页属性
	/**
	 * Kept so that the next-page request in GetDataTask uses the same filter as the first page.
	 */
	private String searchname; // name filter of the pages shown

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_contact);
		searchView = (SearchView) findViewById(R.id.search_view);
		searchView.onActionViewExpanded();
		searchView.setFocusable(false);
		searchView.clearFocus();
		// 查询框监听器
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {

						// A submitted query starts over at page 1 with the text as the filter.
						getTaskRequest(false, query);

						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return true;
					}
				});

		// 查询框关闭监听事件
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Closing the search box reloads page 1 with no filter.
				getTaskRequest(false, null);
				return true;
			}
		});

		listView = (DropDownListView) findViewById(R.id.userlist);
		promptView = (TextView) findViewById(R.id.textview_user_task_prompt);
		promptView.setText("没有找到符合条件的数据!");
		promptView.setVisibility(View.GONE); //隐藏显示视图
		// Hidden until a response reports more pages.
		listView.setOnBottomStyle(false); // 去掉底部显示全部按钮
		returnBtn = (ImageButton) findViewById(R.id.user_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		// 查询获取查询列表
		getTaskRequest(false, null);

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatching when the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 重新返回键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, not auto-repeats. Returning true consumes the key after
		// MainActivity is started.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			Intent intent = new Intent(ContactActivity.this, MainActivity.class);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取任务列表请求
	 * 
	 * @param isSelect
	 *            是否点击下一页
	 */
	private void getTaskRequest(boolean isSelect, String searchname) {
		// Only first-page loads show a dialog. Next-page loads pass the dialog left from the last
		// first-page load to the error listener.
		if (!isSelect) {
			dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true,
					false);
			this.searchname = searchname;
		}
		// 声明URL
		int cp = 1;
		// Next-page calls rely on currentpage having already been advanced by GetDataTask.
		if (isSelect)
			cp = currentpage;
		// 获得请求地址
		StringBuilder sb = new StringBuilder()
				.append(getResources().getString(R.string.app_root))
				.append("/listContacts").append("/").append(cp).append("/")
				.append(10);
		String URL = sb.toString();
		if(searchname!=null) {
			try{
				// A null filter adds no query string. The text is form-encoded as UTF-8, so "li
				// ming" becomes "li+ming".
				URL = URL + "?username=" + URLEncoder.encode(searchname,"UTF-8");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null,
				new TaskResponseListener(isSelect), new ResponseErrorListener(
						this, dialog));
		requestQueue.add(request);
	}

	/**
	 * 弹出选择拨打电话页面
	 */
	public void popupWindow(DeptContacts dc) {
		selectPhonePopupWindow = new SelectPhonePopupWindow(this,dc);
		View parent = findViewById(R.id.contact); 
		selectPhonePopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
	}

	/**
	 * 首页按钮监听器
	 */
	class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.user_returnBtn) {
				ContactActivity.this.finish();
				Intent intent = new Intent(ContactActivity.this,
						MainActivity.class);
				ContactActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * 获取任务列表请求回调类
	 */
	class TaskResponseListener implements Response.Listener<JSONObject> {

		boolean isSelect;

		public TaskResponseListener(boolean isSelect) {
			this.isSelect = isSelect;
		}

		@Override
		public void onResponse(JSONObject object) {
			// A fresh search drops the rows of the previous search before parsing.
			if (!isSelect) {
				list.clear();
			}
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			PageDeptContacts pageDeptContacts = handler.parseDeptContactTaskList(object);
			currentpage = pageDeptContacts.getCurrentpage();
			totalpage = pageDeptContacts.getTotalpage();
			ArrayList<DeptContacts> tempList = pageDeptContacts.getData();
			// A first-page load replaces the list with the parsed page, and a later page appends
			// to it. Because the list reference changes on a first-page load, the adapter is
			// rebuilt below then; a later page only notifies it, keeping the scroll position.
			if (!isSelect) {
				list = tempList;
			} else {
				list.addAll(tempList);
			}
			// 初始化分页信息
			currentpage = pageDeptContacts.getCurrentpage();
			totalpage = pageDeptContacts.getTotalpage();
			if (list.isEmpty()) { // 判断列表是否存在数据，不存在则显示页面提示内容
				promptView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (!isSelect) {
					adapter = new ContractAdapter(list, ContactActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// 列表点击事件
				listView.setOnItemClickListener(new ItemClickListener());
				// For example, page 2 of 3 keeps the bottom button and its listener; page 3 of 3
				// hides it.
				if (currentpage >= totalpage) {
					listView.setOnBottomStyle(false);
				} else {
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
					listView.setOnBottomListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new GetDataTask(false).execute();
						}
					});
				}
			}
			// 加载下一页数据不需要提示
			if (!isSelect) {
				// Only first-page loads opened a dialog, so only they dismiss one.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}
	}

	/**
	 * 列表中条目的点击事件类
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the activity's current list, which is the one the adapter was
			// last given or notified about.
			if (!list.isEmpty()) {
				DeptContacts entity = list.get(position);
				popupWindow(entity);
			}
		}
	}

	/**
	 * Runs only from the bottom button, with isDropDown false. The result it returns is not read
	 * by onPostExecute.
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<DeptContacts>> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected ArrayList<DeptContacts> doInBackground(Void... params) {

			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptContacts> result) {
			if (!isDropDown) {
				// This must be incremented before getTaskRequest(true, ...), which reads
				// currentpage as the page to fetch. The notify call runs before that response
				// arrives; the appended rows appear when onResponse notifies the adapter.
				currentpage = currentpage + 1;
				// 获取任务列表请求
				getTaskRequest(true, searchname);
				adapter.notifyDataSetChanged();
				// For example, if currentpage goes from 2 to 3 and totalpage is 3, the list
				// reports that no more pages remain.
				if (currentpage >= totalpage) {
					listView.setHasMore(false);
				}
				// Ends the bottom button's loading state so that it can be tapped again.
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}
	}
}
