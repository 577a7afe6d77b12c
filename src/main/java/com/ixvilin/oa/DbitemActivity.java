/*
 * Shows a paged, searchable list of Dbinfo items fetched from the findDbitems endpoint, ten per
 * page. The flow matches the contacts list: getTaskRequest queues a Volley GET, and
 * TaskResponseListener replaces or appends to the shared list and rebinds the view. The bottom
 * button runs GetDataTask to fetch the next page. The search term travels through
 * TaskResponseListener and GetDataTask, not a field, so a next-page request reuses the filter of
 * the response that set up the button. Buttons and back navigation finish this activity and open
 * DbsuperviceAction or MainActivity. Tapping a row opens DbviewAction.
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
import android.widget.SearchView;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.db.Dbinfo;
import com.ixvilin.oa.cxf.view.db.PageDbinfos;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class DbitemActivity extends Activity {
	private SearchView searchView;
	private ImageButton db_supervice_btn;
	private ImageButton db_item_btn;
	private ImageButton returnBtn;
	private TextView promptView;
	private DropDownListView listView;
	/**
	 * Rows shown and indexed by row clicks. A fresh load replaces the list object, and a next-page
	 * load appends to it.
	 */
	private ArrayList<Dbinfo> list = new ArrayList<Dbinfo>();
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	/**
	 * Page number from the last response. GetDataTask increments it before requesting the next
	 * page.
	 */
	private int currentpage;
	private int totalpage;
	private DbsuperviceAdpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_dbitem);
		db_supervice_btn = (ImageButton) findViewById(R.id.db_supervice_btn);
		db_supervice_btn.setOnClickListener(new BtnListener());
		db_item_btn = (ImageButton) findViewById(R.id.db_item_btn);
		returnBtn = (ImageButton) findViewById(R.id.db_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		listView = (DropDownListView) findViewById(R.id.listview_task);
		// Both counters are still 0 here, so the first branch runs and the bottom button stays
		// hidden until a response reports more pages.
		if (currentpage >= totalpage) {
			listView.setOnBottomStyle(false);
		} else {
			listView.setOnBottomListener(new View.OnClickListener() {
				public void onClick(View v) {
					new GetDataTask(false, null).execute();
				}
			});
		}
		// Volley delivers responses on the main thread, so the listener runs after onCreate
		// returns, by which time promptView is assigned.
		getTaskRequest(false, null);
		// This empty adapter is shown until the first response binds a new one over the parsed
		// list.
		adapter = new DbsuperviceAdpter(list, DbitemActivity.this, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		promptView = (TextView) findViewById(R.id.textview_task_prompt);
		promptView.setVisibility(View.GONE);
		// 实现SearchView控件
		searchView = (SearchView) findViewById(R.id.search_view);
		// 设置该SearchView默认是否自动缩小为图标
		searchView.onActionViewExpanded();
		// 设置该searchView无焦点
		searchView.setFocusable(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String querycontent) {
				getTaskRequest(false, querycontent);
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			public boolean onClose() {
				getTaskRequest(false, null);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			// Back finishes this screen and also opens MainActivity explicitly, rather than
			// relying on the back stack.
			Intent intent = new Intent(DbitemActivity.this, MainActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dbitem, menu);
		return true;
	}

	/**
	 * A fresh load (isSelect false) shows a progress dialog and fetches page 1. A next-page load
	 * fetches currentpage with no dialog. For example, page 1 with the term " tax " gives
	 * app_root/findDbitems/1/10?itemname=tax.
	 */
	private void getTaskRequest(boolean isSelect, String searchname) {
		if (!isSelect) {
			dialog = ProgressDialog.show(DbitemActivity.this, null, "正在加载数据，请稍候...",
					true, false);
		}
		String URL = getResources().getString(R.string.app_root);
		int cp = 1;
		if (isSelect) {
			cp = this.currentpage;
		}
		URL = URL + "/findDbitems/" + cp + "/10";
		// A null, empty or whitespace-only term sends no itemname filter.
		if (searchname != null && !searchname.trim().equals("")) {
			try {
				URL += "?itemname="
						+ URLEncoder.encode(searchname.trim(), "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				URL, null, new TaskResponseListener(isSelect, searchname),
				new ResponseErrorListener(this, dialog));
		requestQueue.add(request);
	}

	class BtnListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.db_supervice_btn:
				// The current screen is finished before the other list is opened.
				finish();
				Intent intent = new Intent(DbitemActivity.this,
						DbsuperviceAction.class);
				startActivity(intent);
				break;
			case R.id.db_item_btn:
				// Tapping the button for the screen already shown does nothing.
				break;
			case R.id.db_returnBtn:
				finish();
				Intent intent1 = new Intent(DbitemActivity.this,
						MainActivity.class);
				startActivity(intent1);
				break;
			}

		}
	}

	class TaskResponseListener implements Response.Listener<JSONObject> {
		boolean isSelect;
		String searchname;

		public TaskResponseListener(boolean isSelect, String searchname) {
			this.isSelect = isSelect;
			this.searchname = searchname;
		}

		@Override
		public void onResponse(JSONObject object) {
			// A fresh load drops the old rows before the parsed page replaces them.
			if (!isSelect) {
				list.clear();
			}
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			PageDbinfos pageDbinfos = handler.parseDbinfos(object);
			currentpage = pageDbinfos.getCurrentpage();
			totalpage = pageDbinfos.getTotalpage();
			ArrayList<Dbinfo> tempList = pageDbinfos.getData();
			if (!isSelect) {
				list = tempList;
			} else {
				list.addAll(tempList);
			}
			// An empty result hides the list and shows the prompt. The adapter is left as it was.
			if (list.isEmpty()) {
				promptView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A first-page load binds a new adapter to the replaced list. A next page only
				// notifies, because list is then the same object the adapter holds.
				if (!isSelect) {
					adapter = new DbsuperviceAdpter(list, DbitemActivity.this, 2);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				listView.setOnItemClickListener(new ItemClickListener());
				// For example, currentpage 3 and totalpage 3 hide the bottom button, while
				// currentpage 1 and totalpage 2 show it.
				if (currentpage >= totalpage) {
					listView.setOnBottomStyle(false);
				} else {
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
					listView.setOnBottomListener(new View.OnClickListener() {
						public void onClick(View v) {
							new GetDataTask(false, searchname).execute();
						}
					});
				}
			}

			if (!isSelect) {
				// Only fresh loads open the dialog, so only they dismiss it.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!list.isEmpty()) {
				// position indexes the shared list, which must match the rows the adapter shows.
				Dbinfo data = list.get(position);
				Intent intent = new Intent(DbitemActivity.this,
						DbviewAction.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tasktype", 2);
				// Concatenating with "" turns the value into a String, so a null becomes the text
				// "null".
				bundle.putString("contenturl", data.getContenturl() + "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Waits one second off the UI thread, then on the UI thread requests the next page with the
	 * carried search term and finishes the list's bottom loading state.
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<Dbinfo>> {

		private boolean isDropDown;
		private String searchname;

		public GetDataTask(boolean isDropDown, String searchname) {
			this.isDropDown = isDropDown;
			this.searchname = searchname;
		}

		@Override
		protected ArrayList<Dbinfo> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Dbinfo> result) {
			if (!isDropDown) {
				// The increment comes first because getTaskRequest(true) reads currentpage as the
				// page to fetch. For example, 1 becomes 2.
				currentpage++;
				getTaskRequest(true, searchname);
				adapter.notifyDataSetChanged();
				// totalpage still comes from the previous response; the pending response sets both
				// counters again.
				if (currentpage >= totalpage) {
					listView.setHasMore(false);
				}
				listView.onBottomComplete();
			}

			super.onPostExecute(result);
		}
	}

}
