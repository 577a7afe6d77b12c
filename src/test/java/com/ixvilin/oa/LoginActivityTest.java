package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;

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
        assertEquals("登录账号或密码不能为空.", message(waitForAlert(null)));
        assertNotNull(login);
    }
}
