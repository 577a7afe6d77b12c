/*
 * Signs a user in against the server and remembers the last login in SQLite. onCreate starts a
 * version check, restores the saved login ID, password and save flag from oa_user and oa_issave,
 * and wires the button, which posts loginId and pwd as JSON to app_root/login. On result 1,
 * ResponseListener stores the users, the first user as the current one, and the common opinions in
 * Constant. It then updates the local record and replaces this screen with MainActivity. Any other
 * result or a parse error shows a dialog and closes the progress dialog.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.trinea.android.common.util.StringUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.ApproveUser;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.tool.DatabaseHelper;
import com.ixvilin.oa.tool.ExitSystem;
import com.ixvilin.oa.tool.SoftVersionResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText loginidEditText;
	private EditText passwordEditText;
	private CheckBox savepwdCB;

	private DatabaseHelper dbHelper;
	private String loginid;
	private String password;
	/**
	 * Set only by queryData, and true only when the stored oa_issave value is "1".
	 */
	private boolean issave = false;

	private ProgressDialog dialog;

	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before softupate runs, because softupate adds the version request
		// to it.
		mQueue = Volley.newRequestQueue(this);

		// 本方法将一直走
		softupate();

		setContentView(R.layout.activity_login);

		ImageButton loginBtn = (ImageButton) findViewById(R.id.login_btn);
		loginidEditText = (EditText) findViewById(R.id.EditText_Loginid);
		passwordEditText = (EditText) findViewById(R.id.EditText_password);
		savepwdCB = (CheckBox) findViewById(R.id.savepwd);
		savepwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change replaces the single oa_issave row. Unchecking also blanks the
				// password in every oa_user row, so the password field is not refilled on the next
				// start.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (isChecked) {
					db.execSQL("delete from oa_issave");
					db.execSQL("insert into oa_issave(issave) values(?)",
							new Object[] { "1" });
				} else {
					db.execSQL("delete from oa_issave");
					db.execSQL("insert into oa_issave(issave) values(?)",
							new Object[] { "0" });
					db.execSQL("update oa_user set password = ?",
							new Object[] { "" });
				}
				db.close();
			}
		});

		// dbHelper must be set before setChecked runs below, because checking the box fires the
		// listener above, which opens the database.
		dbHelper = new DatabaseHelper(this);
		// With no stored row, loginid and password stay null and issave stays false, so the fields
		// and checkbox below stay empty.
		queryData(dbHelper, "select * from oa_user limit 1");

		if (loginid != null) {
			loginidEditText.setText(loginid);
		}
		if (password != null && issave) {
			passwordEditText.setText(password);
		}
		if (issave) {
			savepwdCB.setChecked(true);
		}

		loginBtn.setOnClickListener(new LoginBtnListener());
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	class LoginBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String loginid = loginidEditText.getText().toString();
			String password = passwordEditText.getText().toString();

			if (loginid.equals("") || password.equals("")) {

				new AlertDialog.Builder(LoginActivity.this)
						.setTitle("提示信息")
						.setMessage("登录账号或密码不能为空.")
						.setPositiveButton("确定", null).show();

			} else {

				try {

					// The progress dialog cannot be cancelled by the user. It is closed by
					// ResponseListener on every path, and it is also handed to the error listener
					// for network failures.
					dialog = ProgressDialog.show(LoginActivity.this, null,
							"正在登录，请稍候...", true, false);

					JSONObject paramObject = new JSONObject();
					paramObject.put("loginId", loginid);
					paramObject.put("pwd", password);

					JsonRequest req = new JsonObjectRequest(
							JsonRequest.Method.POST,
							getResources().getString(R.string.app_root) + "/login",
							paramObject,
							new ResponseListener(),
							new ResponseErrorListener(LoginActivity.this, dialog));

					mQueue.add(req);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	// 添加返回网络请求返回值处理
	class ResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject jsonObject) {
			try {

				// Any value other than 1 is treated as a refusal, and its message text comes from
				// reason.
				if (jsonObject.getInt("result") == 1) {

					// When users is empty, au stays a blank ApproveUser but is still stored as the
					// current user.
					ApproveUser au = new ApproveUser();
					JSONArray jsonArray = jsonObject.getJSONArray("users");

					// 当前用户取第一条记录
					if (jsonArray.length() > 0) {

						JSONObject user = (JSONObject) jsonArray.get(0);

						au.setDeptid(user.getString("deptid"));
						au.setDeptname(user.getString("deptname"));
						au.setLoginId(user.getString("loginId"));
						au.setUserId(user.getString("userId"));
						au.setUsername(user.getString("username"));
						au.setOrganizationid(user.getString("organizationid"));
						au.setOrganizationname(user
								.getString("organizationname"));

					}

					List<ApproveUser> userslist = new ArrayList<ApproveUser>();
					// The first user is copied again here. A user missing any of the seven fields
					// is skipped, whereas a missing field in the first user throws in the block
					// above and ends in the error dialog.
					for (int i = 0; i < jsonArray.length(); i++) {
						ApproveUser tmp = new ApproveUser();

						JSONObject user = (JSONObject) jsonArray.get(i);
						
						try {
							tmp.setDeptid(user.getString("deptid"));
							tmp.setDeptname(user.getString("deptname"));
							tmp.setLoginId(user.getString("loginId"));
							tmp.setUserId(user.getString("userId"));
							tmp.setUsername(user.getString("username"));
							tmp.setOrganizationid(user
									.getString("organizationid"));
							tmp.setOrganizationname(user
									.getString("organizationname"));
							userslist.add(tmp);
						} catch (Exception e) {
							// 跳过字段不完整的用户
						}

					}
					
					//存入常量类
					Constant.users = userslist;
					Constant.au = au;

					// 获取常用意见
					JSONArray opinionArray;
					// Either way, index 0 is 常用意见. For example, customopinions ["a"] yields [常用意见,
					// a], and an absent or null entry yields the four defaults.
					if (!jsonObject.isNull("customopinions")) {
						opinionArray = jsonObject.getJSONArray("customopinions");
						List<String> opinions = new ArrayList<String>();
						opinions.add("常用意见");
						for (int i = 0; i < opinionArray.length(); i++) {
							// A non-string entry makes this cast throw, which ends in the error
							// dialog.
							opinions.add((String) opinionArray.get(i));
						}
						Constant.customopinions = opinions;
					}else{
						List<String> opinions = new ArrayList<String>();
						opinions.add("常用意见");
						opinions.add("同意");
						opinions.add("不同意");
						opinions.add("已阅");
						Constant.customopinions = opinions;
					}

					// The typed password is stored only when the box is checked; otherwise an
					// empty string is stored.
					String pwdToStore = savepwdCB.isChecked() ? passwordEditText
							.getText().toString() : "";
					// This loginid is the activity field read at startup, not the text typed in
					// onClick. On a match, the row is rewritten only if the stored password
					// differs. For example, stored "" with the box unchecked gives "" equals "",
					// so nothing is written.
					if (loginid != null && loginid.equals(au.getLoginId())) {
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						Cursor cursor = db.rawQuery("select * from oa_user limit 1",null);
						if (cursor.moveToFirst()) {
							if (cursor.getColumnIndex("password") != -1) {
								password = cursor.getString(cursor
										.getColumnIndex("password"));
							}
						}
						cursor.close();
						db.close();
						// A null or blank stored password counts as empty for this comparison.
						String storedPwd = StringUtils.isBlank(password) ? "" : password;
						if(!storedPwd.equals(pwdToStore)){
							saveUser(dbHelper, au.getLoginId(), pwdToStore);
						}
					} else {
						saveUser(dbHelper, au.getLoginId(), pwdToStore);
					}
					
					Intent i = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(i);
					// Finishing removes the login screen from the back stack, so Back from
					// MainActivity does not return here.
					LoginActivity.this.finish();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {

					String reason = jsonObject.getString("reason");
					new AlertDialog.Builder(LoginActivity.this)
							.setTitle("提示信息")
							.setMessage(reason)
							.setPositiveButton("确定", null).show();

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

				}

			} catch (Exception e) {
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle("提示信息")
						.setMessage("获取登陆接口数据有误.")
						.setPositiveButton("确定", null).show();

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item leads to ExitSystem.exit.
		new ExitSystem(this).exit();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back key event is handled here; auto-repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new ExitSystem(this).exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 本方法将调用接口获取最新的软件版本信息
	private void softupate() {
		String url = getResources().getString(R.string.app_root)
				+ "/findSoftVersion";
		// A GET with no body, whose response goes to SoftVersionResponseListener.
		JsonRequest req = new JsonObjectRequest(JsonRequest.Method.GET, url,
				null, new SoftVersionResponseListener(this),
				new ResponseErrorListener(this, dialog));

		mQueue.add(req);
	}

	private void saveUser(DatabaseHelper dbHelper, String loginid, String pwd) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clearing the table first keeps oa_user at one row, which the limit 1 queries then read
		// back.
		db.execSQL("delete from oa_user");
		db.execSQL("insert into oa_user(loginid, password) values(?,?)",
				new Object[] { loginid, pwd });
		db.close();
	}

	private void queryData(DatabaseHelper dbHelper, String sql) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		String sql_issave = "select * from oa_issave limit 1";
		Cursor cursor_issave = db.rawQuery(sql_issave, null);
		// Each column is read only if it is present. Any stored issave value other than "1" sets
		// issave to false.
		if (cursor.moveToFirst()) {
			if (cursor.getColumnIndex("loginid") != -1) {
				loginid = cursor.getString(cursor.getColumnIndex("loginid"));
			}
			if (cursor.getColumnIndex("password") != -1) {
				password = cursor.getString(cursor.getColumnIndex("password"));
			}
		}
		if (cursor_issave.moveToFirst()) {
			if (cursor_issave.getColumnIndex("issave") != -1) {
				String flag = cursor_issave.getString(cursor_issave
						.getColumnIndex("issave"));
				if (flag.equals("1")) {
					issave = true;
				} else {
					issave = false;
				}
			}
		}
		cursor.close();
		cursor_issave.close();
		db.close();
	}

}
