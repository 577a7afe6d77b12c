/*
 * Shows the signed-in user's home screen. It is a grid of image buttons, and each one closes this
 * screen and opens a section. Three of the buttons carry count badges, filled from one JSON
 * request sent on creation. The greeting and every server path read the current account from
 * Constant.au, and the department switch in the popup menu replaces that account and restarts this
 * screen so everything is rebuilt for it. tasktype and busytype are shared fields that each task
 * button sets just before getTaskRequest forwards them as extras to GwTaskActivity.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.ixvilin.oa.cxf.view.ApproveUser;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.tool.ExitSystem;

import java.util.List;

import org.json.JSONObject;

/**
 * 系统主界面
 */
public class MainActivity extends Activity {

	/** 待办列表 */
	private ImageButton penddingTaskBtn;
	/** 部门收文 */
	private ImageButton deptReceiveBtn;
	/** 已阅列表 */
	private ImageButton receiveTaskBtn;
	/** 通知公告页 */
	private ImageButton noticbtn;
	/** 通讯录 */
	private ImageButton contactBtn;
	/** 系统设置 */
	private ImageButton settingBtn;
	/** 议办件 */
	private ImageButton yblBtn;

	/** 通知公告 */
	private TextView noticeView;

	/** 菜单 */
	private PopupWindow popupmenu;
	private Button changeuserBtn;
	private Button logoutBtn;

	/** 等待数据处理进度条 */
	private ProgressDialog dialog;
	/**
	 * Created in onCreate and stopped in onDestroy, so no further requests are dispatched once the
	 * screen is destroyed.
	 */
	private RequestQueue requestQueue;

	/** 数字显示 */
	private BadgeView penddingTaskBadge;
	/**
	 * Badge on the department-receive button; it is filled from the deptreceive count.
	 */
	private BadgeView penddingDealedBadge;
	/**
	 * Badge on receiveTaskBtn; it is filled from the noreceive count.
	 */
	private BadgeView receiveBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before getTaskCountRequest, at the end of onCreate, adds a request
		// to it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_main);

		yblBtn = (ImageButton) findViewById(R.id.yblBtn);
		yblBtn.setOnClickListener(new CopyFileBtnListener());

		penddingTaskBtn = (ImageButton) findViewById(R.id.penddingTaskBtn);
		// Each badge is attached to its button here but stays hidden until
		// TaskCountResponseListener sees a positive count; all three badges use the same position
		// value.
		penddingTaskBadge = new BadgeView(this, penddingTaskBtn);
		penddingTaskBadge.setBadgePosition(2);
		penddingTaskBtn.setOnClickListener(new PenddingTaskBtnListener());

		deptReceiveBtn = (ImageButton) findViewById(R.id.deptReceiveBtn);
		penddingDealedBadge = new BadgeView(this, deptReceiveBtn);
		penddingDealedBadge.setBadgePosition(2);
		deptReceiveBtn.setOnClickListener(new DeptReceiveBtnListener());

		receiveTaskBtn = (ImageButton) findViewById(R.id.receiveTaskBtn);
		receiveBadge = new BadgeView(this, receiveTaskBtn);
		receiveBadge.setBadgePosition(2);
		receiveTaskBtn.setOnClickListener(new MyWordBtnListener());

		noticbtn = (ImageButton) findViewById(R.id.noticbtn);
		noticbtn.setOnClickListener(new NoticeBtnListener());

		contactBtn = (ImageButton) findViewById(R.id.contactBtn);
		contactBtn.setOnClickListener(new ContactBtnListener());

		settingBtn = (ImageButton) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new SettingBtnListener());

		noticeView = (TextView) findViewById(R.id.textview_notice);
		// Reads the current account from Constant.au, which must already be set when this screen
		// is created.
		noticeView.setText("欢迎您，来自" + Constant.au.getOrganizationname() + "的"
				+ Constant.au.getUsername());

		// Counts are fetched once per creation. Each section button finishes this screen, so
		// coming back through a new MainActivity fetches the counts again.
		getTaskCountRequest();

	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back exits through ExitSystem. Auto-repeated events from a held
		// key have a repeat count above zero and fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 系统退出操作
			new ExitSystem(this).exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化弹出式菜单
	 */
	private void initPopupMenu() {
		// The popup and its buttons are built once and cached in popupmenu. Later calls reuse it
		// and only reapply the window settings below before showing it again.
		if (popupmenu == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout menuview = (LinearLayout) mLayoutInflater.inflate(
					R.layout.pop_menu, null);

			// 根据屏幕大小创建menu窗口
			DisplayMetrics mDisplayMetrics = getApplicationContext()
					.getResources().getDisplayMetrics();
			// Width is one third of the screen width, e.g. 360 pixels on a 1080-pixel-wide
			// display; height follows the menu content.
			popupmenu = new PopupWindow(menuview,
					mDisplayMetrics.widthPixels / 3,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// 换用户按钮
			changeuserBtn = (Button) menuview.findViewById(R.id.changeuser_btn);
			changeuserBtn.setOnClickListener(new ChangeUserListener());

			// With one account or none there is nothing to switch to, so the switch button is
			// hidden. This check runs only when the menu is first built.
			if (Constant.users.size() <= 1) {
				changeuserBtn.setVisibility(View.GONE);
			}

			// 注销按钮
			logoutBtn = (Button) menuview.findViewById(R.id.logout_btn);
			logoutBtn.setOnClickListener(new LogoutBtnListener());

			// 退出按钮
			Button exitBtn = (Button) menuview.findViewById(R.id.exit_btn);
			exitBtn.setOnClickListener(new ExitBtnListener());
		}

		// 背景透明
		popupmenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 置于顶层
		popupmenu.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupmenu.setOutsideTouchable(true);
		// 刷新
		popupmenu.update();
		// Anchors the menu just below the settings button.
		popupmenu.showAsDropDown(settingBtn);
	}

	/**
	 * 右上角的菜单点击监听器
	 */
	class SettingBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			initPopupMenu();
		}
	}

	/**
	 * 请求各板块的数量信息
	 */
	private void getTaskCountRequest() {
		// Builds the desk-tip URL; e.g. user 7, organization 5 and department 3 give a path ending
		// in /getDeskTip/7/5/3.
		String URL = getResources().getString(R.string.app_root);
		// Path order here is user, organization, department, which differs from the meeting list
		// URL. Requests go to the queue this screen made in onCreate.
		URL += "/getDeskTip/" + Constant.au.getUserId() + "/"
				+ Constant.au.getOrganizationid() + "/"
				+ Constant.au.getDeptid();
		// Volley请求实现
		// 创建请求
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, URL,
				null, new TaskCountResponseListener(),
				new ResponseErrorListener(this, null));
		// 加入请求队列
		requestQueue.add(request);
	}

	/**
	 * 记录任务种类
	 */
	private int tasktype = 0;
	/**
	 * 记录任务所处状态
	 */
	private int busytype = 1;

	/**
	 * 获取任务信息
	 */
	private void getTaskRequest() {
		// Finishes this screen before starting GwTaskActivity, which receives the tasktype and
		// busytype last set by the clicked button; e.g. the pending-task button sends tasktype 1
		// and busytype 1.
		finish();
		Intent intent = new Intent(this, GwTaskActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tasktype", tasktype);
		bundle.putInt("busytype", busytype);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * 切换部门监听器
	 */
	class ChangeUserListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (Constant.users.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("选择您要切换的部门");

				final List<ApproveUser> users = Constant.users;
				if (users.size() > 1) {
					// The names are built in the same order as Constant.users, so the tapped index
					// maps straight back to the chosen account.
					String[] un = new String[users.size()];
					for (int i = 0; i < users.size(); i++) {
						un[i] = users.get(i).getOrganizationname();
					}
					builder.setItems(un, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Replacing Constant.au and starting a new MainActivity before
							// finishing this one makes onCreate rebuild the greeting and badge
							// counts for the chosen account.
							Constant.au = Constant.users.get(which);
							Intent intent = new Intent(MainActivity.this,
									MainActivity.class);
							MainActivity.this.startActivity(intent);
							MainActivity.this.finish();
						}
					});
					builder.show();
				} else {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							MainActivity.this);
					builder1.setMessage("不存在其他用户切换");
					builder1.setTitle("提示");

					builder1.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder1.create().show();
				}
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						MainActivity.this);
				builder1.setMessage("没有可切换的用户");
				builder1.setTitle("提示");

				builder1.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder1.create().show();
			}
		}
	}

	/**
	 * 注销的监听器
	 */
	class LogoutBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setMessage("确认要注销当前用户吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Logout only opens LoginActivity and finishes this screen;
							// Constant.au is not cleared here.
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							MainActivity.this.startActivity(intent);

							MainActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * 退出系统监听器
	 */
	class ExitBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 系统退出操作
			new ExitSystem(MainActivity.this).exit();
		}
	}

	/**
	 * 刷新监听器
	 */
	class RefreshBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Re-sends the count request; a badge changes only where the new count is positive.
			getTaskCountRequest();
		}
	}

	/**
	 * 会议任务请求按钮监听器
	 */
	class MeetingBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(MainActivity.this, DbitemActivity.class);
			MainActivity.this.startActivity(intent);
		}

	}

	/**
	 * 议办件
	 */
	class CopyFileBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The three task buttons all send busytype 1 and differ only in tasktype: 2 here, 1
			// for pending and 0 for the read list.
			MainActivity.this.tasktype = 2;
			MainActivity.this.busytype = 1;
			getTaskRequest();
		}
	}

	/**
	 * 待办任务请求按钮监听器
	 */
	class PenddingTaskBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MainActivity.this.tasktype = 1;
			MainActivity.this.busytype = 1;
			getTaskRequest();
		}
	}

	/**
	 * 已办任务请求按钮监听器
	 */
	class MyWordBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MainActivity.this.tasktype = 0;
			MainActivity.this.busytype = 1;
			getTaskRequest();
		}
	}

	/**
	 * 部门收文按钮监听器
	 */
	class DeptReceiveBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Department receive opens its own screen and passes no extras.
			finish();
			Intent intent = new Intent(MainActivity.this,
					GwDeptReceiveActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}

	/**
	 * 通知公告的监听器
	 */
	class NoticeBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(MainActivity.this,
					NoticeActivity.class);
			Bundle bundle = new Bundle();
			// NoticeActivity is always opened with tasktype 1.
			bundle.putInt("tasktype", 1);
			intent.putExtras(bundle);
			MainActivity.this.startActivity(intent);
		}
	}

	/**
	 * 通讯录监听器
	 */
	class ContactBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(MainActivity.this,
					ContactGroupActivity.class);
			Bundle bundle = new Bundle();
			// 0表示根群组
			bundle.putString("parentid", "0");
			intent.putExtras(bundle);
			MainActivity.this.startActivity(intent);
		}
	}

	/**
	 * 获得各板块任务数量响应监听器
	 */
	class TaskCountResponseListener implements Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject object) {
			try {
				// getInt throws if a key is missing or not a number. All three values are read
				// before any badge changes, so one bad field leaves every badge untouched, and the
				// exception is only printed.
				int pendding = object.getInt("pendding");
				int deptreceive = object.getInt("deptreceive");
				int noreceive = object.getInt("noreceive");

				// A count of zero or less leaves the badge as it was, hidden unless an earlier
				// response on this screen already showed it.
				if (pendding > 0) {
					penddingTaskBadge.setText(pendding + "");
					penddingTaskBadge.show();
				}

				if (deptreceive > 0) {
					penddingDealedBadge.setText(deptreceive + "");
					penddingDealedBadge.show();
				}

				if (noreceive > 0) {
					receiveBadge.setText(noreceive + "");
					receiveBadge.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
