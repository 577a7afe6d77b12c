/*
 * Browses a tree of shared contact groups one level at a time. Each level is fetched from app_root
 * plus "/listShareContactsGroup/" with the login, department and organization ids from Constant.au
 * and a parent id, where "0" is the root. Tapping a group with isnode "1" opens
 * ContactGroupUserActivity for it; tapping any other group stores its parent id in parentid and
 * loads its children. The back key and the return button both exit to MainActivity at the root and
 * otherwise reload the level held in parentid. Submitting a search opens ContactGroupUserActivity
 * with the text as "searchname".
 */
package com.ixvilin.oa;

import android.annotation.SuppressLint;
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
import android.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.contacts.ShareContactsGroup;
import com.ixvilin.oa.handler.HTTPDataParseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 群组通讯录页面
 */
public class ContactGroupActivity extends Activity {
	private ListView groupList; //群组列表
	private SearchView searchView; //查询框
	private ImageButton returnBtn; // 返回按钮
	private ContractGroupAdapter adapter; //列表Adapter
	private ProgressDialog dialog; //数据等待窗口
	private RequestQueue requestQueue;
	/**
	 * Holds the id of the level that back returns to. Only one level is remembered, so back from
	 * deeper levels returns to the parent level.
	 */
	private String parentid = "0";
	private boolean isRoot = true;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		// The starting level comes from the "parentid" extra of the launching intent.
		parentid = getIntent().getStringExtra("parentid");
		setContentView(R.layout.activity_contact_group);
		searchView = (SearchView)findViewById(R.id.search_view);
		searchView.onActionViewExpanded();
		searchView.setFocusable(false);
		searchView.clearFocus();
		//查询框监听器
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The search is handled by another screen, and this list is left unchanged.
				Intent intent = new Intent(ContactGroupActivity.this,ContactGroupUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchname", query);
				intent.putExtras(bundle);
				ContactGroupActivity.this.startActivity(intent);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
			
		});
		
		//查询框关闭监听事件
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Returning true tells SearchView that the default close handling is overridden.
				return true;
			}
		});
		
		groupList = (ListView) findViewById(R.id.groupList);
		returnBtn = (ImageButton) findViewById(R.id.user_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		getTaskRequest(parentid);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlike the other screens, this one fills the options menu from R.menu.contact_group.
		getMenuInflater().inflate(R.menu.contact_group, menu);
		return true;
	}	

	/**
	 * 重新返回键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// isRoot was set by the most recent getTaskRequest call, so it reflects the level that
			// was last requested.
			if(isRoot) {
				this.finish();
				Intent intent = new Intent(ContactGroupActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				getTaskRequest(parentid);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 根据父节点设置返回状态，并请求该节点下的群组
	 */
	private void getTaskRequest(String parentid) {
		// Records whether the level is the root, then loads the groups under parentid into
		// groupList through TaskResponseListener.
		if(parentid.equals("0")) {
			// Uses the argument, not the field, so a drill-down is marked non-root even though the
			// field then holds "0".
			isRoot = true;
		} else {
			isRoot = false;
		}
		dialog = ProgressDialog.show(this, null, "正在加载数据，请稍候...", true, false);
		String URL = getResources().getString(R.string.app_root) + "/listShareContactsGroup/"
				+ Constant.au.getLoginId() + "/" + Constant.au.getDeptid() + "/"
				+ Constant.au.getOrganizationid() + "/" + parentid;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null,
				new TaskResponseListener(), new ResponseErrorListener(this, dialog));
		requestQueue.add(request);
	}
	
	/**
	 * 获取任务列表请求回调类
	 */
	class TaskResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject object) {
			HTTPDataParseHandler handler = new HTTPDataParseHandler();
			List<ShareContactsGroup> groups = handler.parseContactGroupTaskList(object);
			// Each response replaces the adapter, so the old level's rows disappear when the new
			// level arrives.
			adapter = new ContractGroupAdapter(groups, ContactGroupActivity.this);
			groupList.setAdapter(adapter);
			// The listener keeps this response's list, so tap positions match the rows that are
			// shown.
			groupList.setOnItemClickListener(new ItemClickListener(groups));
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * 首页按钮监听器
	 */
	class BtnListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.user_returnBtn) {
				if(isRoot) {
					ContactGroupActivity.this.finish();
					Intent intent = new Intent(ContactGroupActivity.this, MainActivity.class);
					ContactGroupActivity.this.startActivity(intent);
				} else {
					// Same behavior as the back key, so both ways of going back stay in step.
					getTaskRequest(parentid);
				}
			}
		}
	}
	
	/**
	 * 列表中条目的点击事件类
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		
		List<ShareContactsGroup> groups;
		public ItemClickListener(List<ShareContactsGroup> groups) {
			this.groups = groups;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(!groups.isEmpty()) {
				ShareContactsGroup group = groups.get(position);
				// Isnode "1" opens the member screen with the group passed as a Serializable. Any
				// other value drills into the group. For example, opening id "5" whose parent is
				// "0" sets parentid to "0" and isRoot to false, so the next back calls
				// getTaskRequest("0"), isRoot becomes true, and the back after that exits.
				if(group.getIsnode().equals("1")) {
					Intent intent = new Intent(ContactGroupActivity.this, ContactGroupUserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shareContactsGroup", group);
					intent.putExtras(bundle);
					ContactGroupActivity.this.startActivity(intent);
				} else {
					parentid = group.getParentid();
					getTaskRequest(group.getId());
				}
			}
		}
	}
}
