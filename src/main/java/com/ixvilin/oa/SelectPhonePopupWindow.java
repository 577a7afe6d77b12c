/*
 * Shows a contact's name, position, department and phone numbers in a full-width popup that slides
 * up from the bottom, with a call button for each number. The constructor inflates the layout and
 * fills each row from the DeptContacts object. It hides any row whose value is null or empty, so
 * only the numbers that are present appear. The mobile, office and home rows each get a
 * BtnListener holding the number to dial, while the fax row is display-only. Touches above the
 * content panel close the popup.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.contacts.DeptContacts;

public class SelectPhonePopupWindow extends PopupWindow {
	private Context context;
	private View mMenuView;
	// 人信息
	private TextView p_username;
	private TextView p_deptname;
	// 手机
	private RelativeLayout p_line_mobileno;
	private TextView p_mobileno;
	private ImageButton p_mobileno_btn;
	// 办公
	private RelativeLayout p_line_office;
	private TextView p_office;
	private ImageButton p_office_btn;
	// 住宅
	private RelativeLayout p_line_home;
	private TextView p_home;
	private ImageButton p_home_btn;
	// 传真
	private LinearLayout p_line_fax;
	private TextView p_fax;

	public SelectPhonePopupWindow(Context ctx, DeptContacts user) {
		super(ctx);
		this.context = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupphoneuser, null);

		// 人信息
		p_username = (TextView) mMenuView.findViewById(R.id.p_username);
		// The position name follows the name, separated by six spaces, only when it is non-null
		// and non-empty; otherwise the name is shown alone.
		if (user.getPositionname() != null
				&& !"".equals(user.getPositionname())) {
			p_username.setText(user.getName() + "      "
					+ user.getPositionname());
		} else {
			p_username.setText(user.getName());
		}
		p_deptname = (TextView) mMenuView.findViewById(R.id.p_deptname);
		p_deptname.setText(user.getDeptname());

		// 手机
		p_line_mobileno = (RelativeLayout) mMenuView
				.findViewById(R.id.p_line_mobileno);
		p_mobileno = (TextView) mMenuView.findViewById(R.id.p_mobileno);
		p_mobileno_btn = (ImageButton) mMenuView
				.findViewById(R.id.p_mobileno_btn);
		// A missing mobile number collapses the whole row with GONE, so no listener is attached
		// and the row takes no space in the layout.
		if (user.getMobileno() == null || "".equals(user.getMobileno())) {
			// 隐藏
			p_line_mobileno.setVisibility(View.GONE);
		} else {
			p_mobileno.setText(user.getMobileno());
			p_mobileno_btn.setOnClickListener(new BtnListener(user
					.getMobileno()));
		}

		// 办公
		p_line_office = (RelativeLayout) mMenuView
				.findViewById(R.id.p_line_office);
		p_office = (TextView) mMenuView.findViewById(R.id.p_office);
		p_office_btn = (ImageButton) mMenuView.findViewById(R.id.p_office_btn);
		if (user.getOfficetel() == null || "".equals(user.getOfficetel())) {
			// 隐藏
			p_line_office.setVisibility(View.GONE);
		} else {
			p_office.setText(user.getOfficetel());
			// Office and home numbers have their hyphens removed before dialing, so "010-1234" is
			// dialed as "0101234", while the displayed text keeps the hyphens. The mobile number
			// is dialed exactly as stored.
			p_office_btn.setOnClickListener(new BtnListener(user.getOfficetel()
					.replaceAll("-", "")));
		}

		// 住宅
		p_line_home = (RelativeLayout) mMenuView.findViewById(R.id.p_line_home);
		p_home = (TextView) mMenuView.findViewById(R.id.p_home);
		p_home_btn = (ImageButton) mMenuView.findViewById(R.id.p_home_btn);
		if (user.getHometel() == null || "".equals(user.getHometel())) {
			// 隐藏
			p_line_home.setVisibility(View.GONE);
		} else {
			p_home.setText(user.getHometel());
			p_home_btn.setOnClickListener(new BtnListener(user.getHometel()
					.replaceAll("-", "")));
		}

		// 传真
		p_line_fax = (LinearLayout) mMenuView.findViewById(R.id.p_line_fax);
		p_fax = (TextView) mMenuView.findViewById(R.id.p_fax);
		if (user.getFaxno() == null || "".equals(user.getFaxno())) {
			// 隐藏
			p_line_fax.setVisibility(View.GONE);
		} else {
			p_fax.setText(user.getFaxno());
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Slides in with the AnimBottom style. The background set below is black at alpha 0xb0
		// (176 of 255), so whatever lies behind shows through dimmed.
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出内容以上的区域时关闭窗体
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP, a touch whose y lies above getTop() of popup_layout closes the
				// popup: with the panel top at 400, a tap at y=120 dismisses it and a tap at y=500
				// does not. Returning true consumes every touch on mMenuView, including downs and
				// moves.
				int height = mMenuView.findViewById(R.id.popup_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	// 按钮
	class BtnListener implements View.OnClickListener {

		/**
		 * The number to dial, fixed when the listener is created.
		 */
		private String phone;

		public BtnListener(String phone) {
			this.phone = phone;
		}

		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly rather than opening the dialer, and Android
			// allows it only with the CALL_PHONE permission. The call starts from the Context
			// given to the popup's constructor, reached through the enclosing instance.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone));
			context.startActivity(intent);
		}
	}

}
