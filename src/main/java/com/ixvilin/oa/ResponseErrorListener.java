/*
 * Reports a failed Volley request to the user by closing the caller's progress dialog and showing
 * a fixed-text alert over the given activity; its one button only closes the alert.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseErrorListener implements Response.ErrorListener {
    private Activity activity = null;
    private ProgressDialog dialog = null;

    public ResponseErrorListener(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The null check lets callers pass no dialog, and isShowing skips dismissing a dialog that
        // is already closed.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        new AlertDialog.Builder(this.activity).setTitle("提示信息").setMessage("网络连接失败，请检查网络设置。").setPositiveButton("确定", null).show();
    }
}
