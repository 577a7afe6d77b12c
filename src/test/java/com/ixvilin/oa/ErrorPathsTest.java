package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.android.volley.VolleyError;
import com.ixvilin.oa.handler.DownFile;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorPathsTest extends OaTestBase {

    @Test
    public void aFailedRequestClosesTheProgressAndSaysSo() {
        LoginActivity activity = open(LoginActivity.class, null);
        ProgressDialog progress = ProgressDialog.show(activity, null, "…", true, false);
        new ResponseErrorListener(activity, progress).onErrorResponse(new VolleyError());
        assertFalse(progress.isShowing());
        assertEquals("网络连接失败，请检查网络设置。", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aDownloadNameLeavingTheFolderIsRefused() {
        LoginActivity activity = open(LoginActivity.class, null);
        ProgressDialog progress = ProgressDialog.show(activity, null, "…", true, false);
        new DownFile(activity, progress, 2, 2).execute("http://127.0.0.1:18765/mobile/download?pathname=../fujian1.doc", "x");
        assertEquals("文件下载失败！", message(waitForAlert(null)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "fujian1.doc").exists());
    }

    @Test
    public void anUploadTheServerRefusesIsReported() throws Exception {
        login("zhangsan", "123456");
        File edited = new File(Environment.getExternalStorageDirectory(), "unknown.doc");
        Files.write(edited.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent().putExtra("filename", edited.getPath()).putExtra("uuid", "4040");
        UploadActivity activity = open(UploadActivity.class, intent);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = waitForAlert(ask);
        assertEquals("正文上传失败！", message(done));
        tap(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Downloads name from a server on a free port that sends ten bytes, or drops the connection after them. */
    private static String download(String name, boolean cut) throws IOException {
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            if (cut) {
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        files.start();
        try {
            LoginActivity activity = open(LoginActivity.class, null);
            ProgressDialog progress = ProgressDialog.show(activity, null, "…", true, false);
            new DownFile(activity, progress, 2, 2).execute("http://127.0.0.1:" + files.getAddress().getPort() + "/download?pathname=" + name);
            return message(waitForAlert(null));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aDownloadCutShortIsAFailure() throws Exception {
        assertEquals("文件下载失败！", download("cut.txt", true));
    }

    @Test
    public void aDownloadWithoutAnExtensionIsOnlyReported() throws Exception {
        String stored = new File(Environment.getExternalStorageDirectory(), "oadownfiles/plain").getPath();
        assertEquals("附件内容已下载完成，存放位置：\r\n" + stored, download("plain", false));
    }
}
