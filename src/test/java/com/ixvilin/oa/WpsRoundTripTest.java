/*
 * Imitates WPS reporting a saved or closed document by sending its broadcasts, then follows the
 * screen the app starts. A saved body must be uploaded once the user confirms, and the server must
 * then serve the same bytes under 5001.doc; a close without saving must start WpsfinishActivity,
 * which finishes at once.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WpsRoundTripTest extends OaTestBase {

    /**
     * The save broadcast, when sent, goes before the close; the close carries the edited file's
     * path and, as ThirdPackage, the flow instance id. The intent that the application then starts
     * is returned.
     */
    private static Intent afterWps(boolean saved, String file, String flowinstid) {
        Application app = RuntimeEnvironment.getApplication();
        if (saved) {
            app.sendBroadcast(new Intent("cn.wps.moffice.file.save"));
        }
        app.sendBroadcast(new Intent("cn.wps.moffice.file.close").putExtra("CloseFile", file).putExtra("ThirdPackage", flowinstid));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void savedBodyIsUploadedAsTheDocumentsBody() throws Exception {
        login("zhangsan", "123456");
        File edited = new File(RuntimeEnvironment.getApplication().getFilesDir(), "5001.doc");
        byte[] content = "修改后的正文".getBytes(StandardCharsets.UTF_8);
        // The edited body is written into the app's files folder so the upload has real bytes to
        // send and compare.
        Files.write(edited.toPath(), content);

        Intent upload = afterWps(true, edited.getPath(), "5001");
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        UploadActivity activity = open(UploadActivity.class, upload);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正文内容已修改，是否执行提交操作？", message(ask));
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = waitForAlert(ask);
        assertEquals("正文上传成功！", message(done));
        assertArrayEquals(content, server.file("5001.doc"));
        tap(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWithoutSavingEndsAtOnce() {
        Intent finish = afterWps(false, "/nowhere/5001.doc", "5001");
        assertEquals(WpsfinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(open(WpsfinishActivity.class, finish).isFinishing());
    }
}
