/*
 * Lists the user's meetings in pages of ten and filters them by a title keyword from the search
 * box. The bottom toolbar switches between two lists, tasktype 1 and 2. getTaskRequest builds the
 * URL and sends it through a Volley queue. TaskResponseListener parses each page and either
 * replaces the list (a fresh load, shown with a progress dialog) or appends to it (a bottom load,
 * isSelect true). When more pages remain, the list's bottom button starts GetDataTask, which
 * waits, advances currentpage and requests the next page.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.meeting.MeetingInfo;
import com.ixvilin.oa.cxf.view.meeting.PageMeetingInfo;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会议列表
 */
public class MeetingActivity extends Activity {
	/** 标题 */
	private TextView titleView;
	/** 无任务提示 */
	private TextView promptView;

	/** 待办会议按钮 */
	private ImageButton meeting_noread_btn;
	/** 已办会议按钮 */
	private ImageButton meeting_read_btn;
	/** 返回主页按钮 */
	private ImageButton returnBtn;
	/** 主列表 */
	private DropDownListView listView;

	/** 等待数据处理进度条 */
	private ProgressDialog dialog;
	/**
	 * Created in onCreate and stopped in onDestroy; every list request goes through it.
	 */
	private RequestQueue requestQueue;

	/** 任务种类，待办，已办等 */
	private int tasktype = 1;

	/** 任务信息相关 */
	private ArrayList<MeetingInfo> list = new ArrayList<MeetingInfo>();
	/**
	 * Rebuilt around the new list object on each fresh load; on appends it is only notified.
	 */
	private MeetingItemAdapter adapter;

	/** 任务分页，当前页数 */
	private int currentpage;
	/** 任务分页，总页数 */
	private int totalpage;

	/** 查询框 */
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_meeting);

		Intent intent = getIntent();
		// Defaults to list 1 when the caller passes no tasktype.
		tasktype = intent.getIntExtra("tasktype", 1);

		meeting_noread_btn = (ImageButton) findViewById(R.id.meeting_noread_btn);
		meeting_read_btn = (ImageButton) findViewById(R.id.meeting_read_btn);
		returnBtn = (ImageButton) findViewById(R.id.meeting_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());

		titleView = (TextView) findViewById(R.id.textview_meeting_title);
		promptView = (TextView) findViewById(R.id.textview_meeting_task_prompt);

		listView = (DropDownListView) findViewById(R.id.listview_meeting_task);
		// The bottom load button stays off until a response shows that more pages exist.
		listView.setOnBottomStyle(false);

		// 切换text和icon
		changeTextIcon();

		meeting_noread_btn.setOnClickListener(new BtnListener());
		meeting_read_btn.setOnClickListener(new BtnListener());

		// 默认隐藏提示信息
		promptView.setVisibility(View.GONE);

		// 查询框
		searchView = (SearchView) findViewById(R.id.search_view);
		// Expands the search box and then clears its focus, so it does not take input focus when
		// the screen opens.
		searchView.onActionViewExpanded();
		searchView.setFocusable(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String querycontent) {
				// 按关键词查询
				getTaskRequest(false, querycontent);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		// Closing the search reloads page 1 of the current list without a keyword.
		searchView.setOnCloseListener(new OnCloseListener() {

			@Override
			public boolean onClose() {
				// 关闭查询后重新加载
				getTaskRequest(false, null);
				return true;
			}
		});

		// 任务请求响应
		getTaskRequest(false, null);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back always starts a fresh MainActivity, because MainActivity finished itself when
			// it opened this screen.
			finish();

			Intent intent = new Intent(MeetingActivity.this, MainActivity.class);
			MeetingActivity.this.startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void changeTextIcon() {
		// Only tasktype 1 and 2 are handled. They share the title and prompt and differ only in
		// which toolbar icon is highlighted; any other value leaves the views as they are.
		switch (tasktype) {
		case 1:
			titleView.setText("我的会议");
			promptView.setText("暂无会议。");
			meeting_noread_btn.setImageResource(R.drawable.toolnavhotg1);
			meeting_read_btn.setImageResource(R.drawable.toolnavg2);
			break;
		case 2:
			titleView.setText("我的会议");
			promptView.setText("暂无会议。");
			meeting_noread_btn.setImageResource(R.drawable.toolnavg1);
			meeting_read_btn.setImageResource(R.drawable.toolnavhotg2);
			break;
		}
	}

	/**
	 * 请求任务列表
	 */
	private void getTaskRequest(boolean isSelect, String searchname) {
		// Only fresh loads show the blocking dialog, and the response listener dismisses it only
		// for those same loads.
		if (!isSelect) {
			dialog = ProgressDialog.show(MeetingActivity.this, null,
					"正在加载数据，请稍候...", true, false);
		}
		// 任务列表请求

		String URL = "";
		// A fresh load always asks for page 1. A bottom load asks for currentpage, which
		// GetDataTask has already advanced.
		int cp = 1;
		if (isSelect) {
			cp = currentpage;
		}
		// The path is user, department, organization, page, page size 10, then 0 for list 1 or 1
		// for list 2. E.g. user 7, department 3, organization 5 and page 2 of list 2 give
		// /listMeeting/7/3/5/2/10/1. Any other tasktype leaves URL empty.
		if (tasktype == 1) {
			URL = getResources().getString(R.string.app_root);
			URL += "/listMeeting/" + Constant.au.getUserId() + "/"
					+ Constant.au.getDeptid() + "/"
					+ Constant.au.getOrganizationid() + "/" + cp + "/10/0";

		} else if (tasktype == 2) {
			URL = getResources().getString(R.string.app_root);
			URL += "/listMeeting/" + Constant.au.getUserId() + "/"
					+ Constant.au.getDeptid() + "/"
					+ Constant.au.getOrganizationid() + "/" + cp + "/10/1";
		}

		// A blank or null keyword adds no filter. Otherwise the trimmed keyword is URL-encoded as
		// UTF-8 into the biaoti parameter; if encoding throws, the request goes out unfiltered.
		if (searchname != null && !searchname.trim().equals("")) {
			try {
				URL = URL + "?biaoti=" + URLEncoder.encode(searchname.trim(), "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Volley请求实现
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, URL,
				null, new TaskResponseListener(isSelect, searchname),
				new ResponseErrorListener(MeetingActivity.this, dialog));
		// 加入请求队列
		requestQueue.add(request);
	}

	/**
	 * 底部工具栏按钮监听器
	 */
	class BtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.meeting_noread_btn) {
				
				MeetingActivity.this.tasktype = 1;
				getTaskRequest(false, null);
				
			} else if (v.getId() == R.id.meeting_read_btn) {
				MeetingActivity.this.tasktype = 2;
				getTaskRequest(false, null);
			} else if (v.getId() == R.id.meeting_returnBtn) {
				finish();
				Intent intent = new Intent(MeetingActivity.this,
						MainActivity.class);
				MeetingActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * 条目点击监听器，跳转到会议详情页面
	 */
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The empty check guards the lookup, since position indexes straight into list.
			if (!list.isEmpty()) {
				MeetingInfo entity = list.get(position);
				finish();
				Intent intent = new Intent(MeetingActivity.this,
						MeetingViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tasktype", tasktype);// 传递任务分类
				bundle.putSerializable("meetingInfo", entity);
				intent.putExtras(bundle);
				MeetingActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * 加载下一页任务
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<MeetingInfo>> {

		/** 下拉表示下拉请求 */
		private boolean isDropDown;
		/** 查询的关键词 */
		private String searchname;

		/**
		 * 说明是否是下拉操作
		 * 
		 * @param isDropDown
		 */
		public GetDataTask(boolean isDropDown, String searchname) {
			this.isDropDown = isDropDown;
			this.searchname = searchname;
		}

		// 后台处理部分
		@Override
		protected ArrayList<MeetingInfo> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Only pauses for one second and hands back the current list; the next page is
				// fetched afterwards, on the UI thread, in onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return list;
		}

		// 这里是对刚才Background部分的返回结果进行UI操作
		@Override
		protected void onPostExecute(ArrayList<MeetingInfo> result) {
			// isDropDown false marks a bottom load, which is the only kind the bottom button
			// starts.
			if (!isDropDown) {
				// Advancing currentpage first makes getTaskRequest ask for the next page; e.g. on
				// page 1 of 3 it requests page 2. The response then sets currentpage from the
				// server's value.
				currentpage++;
				getTaskRequest(true, searchname);
				adapter.notifyDataSetChanged();
				if (currentpage >= totalpage) {
					listView.setHasMore(false);
				}
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 得到用户请求数据响应监听器
	 */
	class TaskResponseListener implements Listener<JSONObject> {
		/** 是否是下拉操作 */
		boolean isSelect;
		/** 查询的关键词 */
		String searchname;

		public TaskResponseListener(boolean isSelect, String searchname) {
			this.isSelect = isSelect;

			this.searchname = searchname;
		}

		@Override
		public void onResponse(JSONObject object) {
			if (!isSelect) {
				// A fresh load empties the list before replacing it, so old rows never mix with a
				// new tab or keyword.
				list.clear();
			}

			// 解析会议列表
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			PageMeetingInfo pageMeetingInfo = handler
					.parseMeetingTaskList(object);

			// 设置分页信息
			currentpage = pageMeetingInfo.getCurrentpage();
			totalpage = pageMeetingInfo.getTotalpage();

			// parseMeetingTaskList supplies the page's rows along with the current and total page
			// counts read above.
			ArrayList<MeetingInfo> tempList = pageMeetingInfo.getData();
			if (!isSelect) {
				list = tempList;
			} else {
				list.addAll(tempList);
			}

			// 设置分页信息
			currentpage = pageMeetingInfo.getCurrentpage();
			totalpage = pageMeetingInfo.getTotalpage();

			// 切换text和icon
			changeTextIcon();

			// An empty result hides the list and shows the no-meeting prompt instead.
			if (list.isEmpty()) {
				promptView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				promptView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// A fresh load builds a new adapter because the list reference was replaced above;
				// a bottom load only notifies it, so the list keeps its scroll position.
				if (!isSelect) {
					adapter = new MeetingItemAdapter(list, MeetingActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// listview监听器
				listView.setOnItemClickListener(new ItemClickListener());
				// When the current page reaches the total, e.g. page 3 of 3, the bottom button is
				// hidden. Otherwise it is shown and wired to load the next page with the same
				// keyword.
				if (currentpage >= totalpage) {
					// 隐藏底部信息
					listView.setOnBottomStyle(false);
				} else {
					// 显示底部信息
					listView.setHasMore(true);
					listView.setOnBottomStyle(true);
					listView.setOnBottomListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new GetDataTask(false, searchname)
									.execute();
						}
					});
				}
			}
			// Only fresh loads showed a dialog, so only they dismiss it.
			if (!isSelect) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
}
