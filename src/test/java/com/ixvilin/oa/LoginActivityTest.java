/*
 * Checks the login screen against the test server. It covers the form's views, refusal of an empty
 * field, a correct login that starts the main desk, and a wrong password that keeps the screen
 * open. It also shows the remember-password box carrying the saved id and password into new
 * instances of the screen until it is unticked. The version check run on open stays quiet when the
 * server's version matches and offers a download when the server's version is higher. The base
 * class's login helper returns the intent started on success.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends OaTestBase {

    @Test
    public void opensWithTheLoginForm() {
        LoginActivity login = open(LoginActivity.class, null);
        assertTrue(login.findViewById(R.id.EditText_Loginid) instanceof EditText);
        assertTrue(login.findViewById(R.id.EditText_password) instanceof EditText);
        assertTrue(login.findViewById(R.id.savepwd) instanceof CheckBox);
        assertTrue(login.findViewById(R.id.login_btn) instanceof ImageButton);
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.EditText_Loginid)).setText("zhangsan");
        login.findViewById(R.id.login_btn).performClick();
        // Only the id is filled in; the empty password alone is enough to raise the alert.
        assertEquals("登录账号或密码不能为空.", message(waitForAlert(null)));
    }

    @Test
    public void correctLoginOpensTheDeskAndAWrongPasswordStays() {
        Intent next = login("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, next);
        // The welcome line combines the logged-in user's department and display name.
        assertEquals("欢迎您，来自市政府办公室的张三", text(main, R.id.textview_notice));

        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.EditText_Loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.EditText_password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("密码错误，请重新输入。", message(waitForAlert(null)));
        // No activity started and the screen is not finishing, so a failed login leaves the user
        // on the form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedPasswordIsShownUntilUnticked() {
        LoginActivity first = open(LoginActivity.class, null);
        ((CheckBox) first.findViewById(R.id.savepwd)).setChecked(true);
        ((EditText) first.findViewById(R.id.EditText_Loginid)).setText("zhangsan");
        ((EditText) first.findViewById(R.id.EditText_password)).setText("123456");
        first.findViewById(R.id.login_btn).performClick();
        nextStarted(first);

        // A fresh instance reads back the saved id and password, with the box still ticked.
        LoginActivity second = open(LoginActivity.class, null);
        assertEquals("zhangsan", text(second, R.id.EditText_Loginid));
        assertEquals("123456", text(second, R.id.EditText_password));
        CheckBox box = (CheckBox) second.findViewById(R.id.savepwd);
        assertTrue(box.isChecked());
        // Unticking on this instance is enough to drop the password: the next instance keeps the
        // id but shows an empty password field.
        box.setChecked(false);

        LoginActivity third = open(LoginActivity.class, null);
        assertEquals("zhangsan", text(third, R.id.EditText_Loginid));
        assertEquals("", text(third, R.id.EditText_password));
        assertFalse(((CheckBox) third.findViewById(R.id.savepwd)).isChecked());
    }

    @Test
    public void newerVersionAsksToUpdateAndTheSameVersionSaysNothing() throws Exception {
        LoginActivity same = open(LoginActivity.class, null);
        // Gives the version check time to complete; with matching versions neither a dialog nor an
        // activity appears.
        settle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(same).getNextStartedActivity());

        // Raising the server's version record to code 2 makes the next opened screen find a newer
        // version and prompt.
        server.data().getJSONObject("version").put("versionCode", 2).put("versionName", "2.0").put("apk", "oa-2.0.apk");
        LoginActivity login = open(LoginActivity.class, null);
        AlertDialog ask = waitForAlert(null);
        assertTrue(message(ask).contains("2.0"));
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        Intent view = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Accepting opens the download URL, built from the server's apk name, as a view intent.
        assertEquals("http://127.0.0.1:18765/mobile/download?pathname=oa-2.0.apk", view.getDataString());
    }
}
