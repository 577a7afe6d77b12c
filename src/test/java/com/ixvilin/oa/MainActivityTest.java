/*
 * Tests the main desk shown after login. Areas covered: the count badges on the buttons, the
 * settings popup with change department, logout and exit, the back key's confirmation, and the
 * intent each desk button starts. desk logs in, opens the desk from the returned intent, and waits
 * for the pending badge to show, so counts have arrived before assertions run. Several flows
 * finish the desk and start another screen, and tests read that screen back with nextStarted.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends OaTestBase {

    private static BadgeView badge(MainActivity main, int button) {
        // The badge is found by searching the button's parent for BadgeView instances and taking
        // the first.
        return views((View) main.findViewById(button).getParent(), BadgeView.class).get(0);
    }

    private static String shown(BadgeView badge) {
        // A badge that is not visible reads as "hidden", so zero counts are asserted the same way
        // as numbers.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
    }

    private MainActivity desk(String loginId, String password) {
        MainActivity main = open(MainActivity.class, login(loginId, password));
        // Only the pending badge is waited on; both accounts used here have a nonzero pending
        // count, so it always becomes visible.
        waitFor(() -> badge(main, R.id.penddingTaskBtn).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void badgesShowTheServersCountsAndHideZero() {
        MainActivity main = desk("zhangsan", "123456");
        // These match the totals the list screens show for this account: fourteen pending tasks,
        // twelve department receipts and three to receive.
        assertEquals("14", shown(badge(main, R.id.penddingTaskBtn)));
        assertEquals("12", shown(badge(main, R.id.deptReceiveBtn)));
        assertEquals("3", shown(badge(main, R.id.receiveTaskBtn)));

        MainActivity other = desk("lisi", "654321");
        assertEquals("1", shown(badge(other, R.id.penddingTaskBtn)));
        // The second account has no receipts of either kind, so those badges hide instead of
        // showing 0.
        assertEquals("hidden", shown(badge(other, R.id.deptReceiveBtn)));
        assertEquals("hidden", shown(badge(other, R.id.receiveTaskBtn)));
    }

    private static View menuButton(int id) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The settings button must have shown a popup; the popup's content view holds the menu
        // buttons.
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void changingDepartmentRestartsTheDeskUnderIt() {
        MainActivity main = desk("zhangsan", "123456");
        main.findViewById(R.id.setting_btn).performClick();
        menuButton(R.id.changeuser_btn).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists the user's two departments, and item 1 is picked.
        assertEquals(2, shadowOf(choose).getItems().length);
        assertEquals("市发展改革委", shadowOf(choose).getItems()[1].toString());
        shadowOf(choose).clickOnItem(1);

        MainActivity changed = open(MainActivity.class, nextStarted(main));
        // The old desk finishes and the new one shows the new department in its welcome line,
        // along with its own counts.
        assertTrue(main.isFinishing());
        assertEquals("欢迎您，来自市发展改革委的张三", text(changed, R.id.textview_notice));
        waitFor(() -> badge(changed, R.id.deptReceiveBtn).getVisibility() == View.VISIBLE);
        assertEquals("2", shown(badge(changed, R.id.deptReceiveBtn)));
        assertEquals("hidden", shown(badge(changed, R.id.penddingTaskBtn)));
    }

    @Test
    public void logoutAsksThenReturnsToLogin() {
        MainActivity main = desk("zhangsan", "123456");
        main.findViewById(R.id.setting_btn).performClick();
        menuButton(R.id.logout_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要注销当前用户吗？", message(ask));
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitAndBackAskBeforeClosing() {
        MainActivity main = desk("zhangsan", "123456");
        main.findViewById(R.id.setting_btn).performClick();
        menuButton(R.id.exit_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(main.isFinishing());
        // The exit menu only asks; the desk finishes after the positive button and not before.
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        MainActivity again = open(MainActivity.class, null);
        // onKeyDown returning true shows the back key is consumed, and the alert it raises is
        // newer than the exit dialog.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = waitForAlert(ask);
        // Declining with the negative button keeps the activity running.
        tap(back, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(again.isFinishing());

        LoginActivity login = open(LoginActivity.class, null);
        // The login screen's options menu leads to the same exit confirmation.
        shadowOf(login).clickMenuItem(R.id.exit);
        tap(waitForAlert(back), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    private static Intent press(int button) {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(button).performClick();
        // Each desk button must finish the desk before its screen starts.
        assertTrue(main.isFinishing());
        return nextStarted(main);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        login("zhangsan", "123456");
        Intent pending = press(R.id.penddingTaskBtn);
        assertEquals(GwTaskActivity.class.getName(), pending.getComponent().getClassName());
        // One list activity serves several lists through tasktype: 1 for pending and 0 for
        // to-receive, while yblBtn sends 2 together with busytype 1.
        assertEquals(1, pending.getIntExtra("tasktype", -1));
        assertEquals(0, press(R.id.receiveTaskBtn).getIntExtra("tasktype", -1));
        Intent copies = press(R.id.yblBtn);
        assertEquals(2, copies.getIntExtra("tasktype", -1));
        assertEquals(1, copies.getIntExtra("busytype", -1));
        assertEquals(GwDeptReceiveActivity.class.getName(), press(R.id.deptReceiveBtn).getComponent().getClassName());
        Intent notices = press(R.id.noticbtn);
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("tasktype", -1));
        Intent contacts = press(R.id.contactBtn);
        assertEquals(ContactGroupActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("0", contacts.getStringExtra("parentid"));
    }
}
