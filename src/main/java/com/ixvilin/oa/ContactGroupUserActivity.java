/*
 * Shows a paged, searchable list of shared contacts, limited to the group passed in the intent
 * when there is one. getTaskRequest builds a GET URL from the logged-in user's ids, the page
 * number, a page size of 10 and the group id, then queues it on Volley. TaskResponseListener
 * parses the JSON page, then either replaces the shared list or appends to it, and rebinds the
 * DropDownListView. Submitting or closing the search starts a fresh first-page load. The list's
 * bottom button runs GetDataTask, which advances currentpage and requests the next page. Tapping a
 * row opens a phone-selection popup for that contact.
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
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.contacts.DeptContacts;
import com.ixvilin.oa.cxf.view.contacts.PageDeptContacts;
import com.ixvilin.oa.cxf.view.contacts.ShareContactsGroup;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContactGroupUserActivity extends Activity {

	private SearchView searchView;
	private DropDownListView listView;
	private String searchname;
	/**
	 * Rows shown in the list and indexed by row clicks. A first-page load replaces it with the
	 * parsed page; a next-page load appends to it.
	 */
	private ArrayList<DeptContacts> list = new ArrayList<DeptContacts>();
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	private TextView promptView;
	/**
	 * Page number reported by the last response. GetDataTask increments it before asking for the
	 * next page, and it is compared with totalpage to decide whether the bottom button is offered.
	 */
	private int currentpage;
	private int totalpage;
	private ContractAdapter adapter;
	private ImageButton returnBtn;
	private SelectPhonePopupWindow selectPhonePopupWindow;
	/**
	 * Group whose contacts are listed. When it is null, group id 0 is sent in the request URL.
	 */
	private ShareContactsGroup shareContactsGroup;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before the getTaskRequest call at the end of onCreate, and it is
		// stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_contact);
		Intent intent = getIntent();
		shareContactsGroup = (ShareContactsGroup) intent
				.getSerializableExtra("shareContactsGroup");
		// Initial filter from the intent. If it is null, the first request carries no contactname
		// parameter.
		searchname = intent.getStringExtra("searchname");

		searchView = (SearchView) findViewById(R.id.search_view);
		// 设置该SearchView默认是否自动缩小为图标
		searchView.onActionViewExpanded();
		// 设置该searchView无焦点
		searchView.setFocusable(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String querycontent) {
				// Submitting restarts at page 1 with the typed text. Text changes alone send no
				// request.
				getTaskRequest(false, querycontent);
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			public boolean onClose() {
				// Closing the search view reloads page 1 with no filter.
				getTaskRequest(false, null);
				return true;
			}
		});
		listView = (DropDownListView) findViewById(R.id.userlist);
		promptView = (TextView) findViewById(R.id.textview_user_task_prompt);
		promptView.setText("没有找到符合条件的数据!");
		promptView.setVisibility(View.GONE);
		// The bottom button stays hidden until a response reports more pages than the current one.
		listView.setOnBottomStyle(false);
		returnBtn = (ImageButton) findViewById(R.id.user_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		getTaskRequest(false, searchname);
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * isSelect false is a fresh page-1 load: it shows a blocking progress dialog and stores the
	 * search term. isSelect true loads this.currentpage and shows no dialog. For example, page 1
	 * with no group and the term "li" gives
	 * app_root/listShareContacts/{loginId}/{deptid}/{organizationid}/1/10/0?contactname=li.
	 */
	private void getTaskRequest(boolean isSelect, String searchname) {
		if (!isSelect) {
			dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true,
					false);
			this.searchname = searchname;
		}
		int cp = 1;
		if (isSelect) {
			cp = this.currentpage;
		}
		String URL = getResources().getString(R.string.app_root)
				+ "/listShareContacts" + "/" + Constant.au.getLoginId() + "/"
				+ Constant.au.getDeptid() + "/" + Constant.au.getOrganizationid()
				+ "/" + cp + "/10";
		if (shareContactsGroup == null) {
			URL += "/0";	
		} else {
			URL += "/" + shareContactsGroup.getId();
		}
		
		if (searchname != null) {
			try {
				// If encoding throws, the exception is only printed and the request goes out
				// without the filter.
				URL += "?contactname=" + URLEncoder.encode(searchname, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				URL, null, new TaskResponseListener(isSelect), new ResponseErrorListener(
						this, dialog));
		requestQueue.add(request);
	}

	class TaskResponseListener implements Response.Listener<JSONObject> {

		boolean isSelect;

		public TaskResponseListener(boolean isSelect) {
			this.isSelect = isSelect;
		}

		@Override
		public void onResponse(JSONObject object) {
			// A fresh load drops the old rows before the parsed page replaces them.
			if (!isSelect) {
				list.clear();
			}
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			PageDeptContacts pageDeptContacts = handler
					.parseDeptContactTaskList(object);
			currentpage = pageDeptContacts.getCurrentpage();
			totalpage = pageDeptContacts.getTotalpage();

			ArrayList<DeptContacts> tempList = pageDeptContacts.getData();

			if (!isSelect) {
				list = tempList;
			} else {
				list.addAll(tempList);
			}

			currentpage = pageDeptContacts.getCurrentpage();
			totalpage = pageDeptContacts.getTotalpage();

			// An empty result hides the list and shows the "no matching data" prompt. The adapter
			// is left untouched in that case.
			if (list.isEmpty()) {
				promptView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter is rebuilt over the new list on a first-page load and notified on a
				// next page, so item clicks index the same list the rows show and the scroll
				// position stays.
				if (!isSelect) {
					adapter = new ContractAdapter(list, ContactGroupUserActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				listView.setOnItemClickListener(new ItemClickListener());
				// For example, currentpage 2 and totalpage 2 hide the bottom button, while
				// currentpage 1 and totalpage 3 show it and wire it to load the next page.
				if (currentpage >= totalpage) {
					listView.setOnBottomStyle(false);
				} else {
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
					listView.setOnBottomListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Passing false selects the next-page branch of
							// GetDataTask.onPostExecute.
							new GetDataTask(false).execute();
						}
					});
				}
			}

			// Only fresh loads open the dialog, so only they dismiss it.
			if (!isSelect) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}

	}

	class BtnListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_returnBtn: {
				ContactGroupUserActivity.this.finish();
				break;
			}
			}
		}
	}

	/**
	 * Waits one second off the UI thread, then on the UI thread advances to the next page and
	 * finishes the list's bottom loading state.
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<DeptContacts>> {

		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected ArrayList<DeptContacts> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptContacts> result) {
			if (!isDropDown) {
				// The increment must come first because getTaskRequest(true) reads currentpage as
				// the page to fetch. For example, 1 becomes 2.
				currentpage++;
				getTaskRequest(true, searchname);
				adapter.notifyDataSetChanged();
				// This compares against the totalpage from the previous response; the pending
				// response sets both counters again.
				if (currentpage >= totalpage) {
					listView.setHasMore(false);
				}
				listView.onBottomComplete();
			}

			super.onPostExecute(result);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the shared list directly, so the list must match what the adapter
			// shows.
			if (!list.isEmpty()) {
				DeptContacts entity = list.get(position);
				popupWindow(entity);
			}
		}
	}

	public void popupWindow(DeptContacts dc) {
		selectPhonePopupWindow = new SelectPhonePopupWindow(this, dc);
		// The popup is anchored to the bottom centre of the R.id.contact view.
		selectPhonePopupWindow.showAtLocation(
				(View) findViewById(R.id.contact),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
