/*
 * Covers the document view screen and the screens it starts. view reaches a document the way a
 * user does: it searches the task list for a unique title, clicks the single row, and opens the
 * activity from the intent that click started. The tests switch toolbar tabs and check the web
 * view URL and icon highlights. They open the body and attachments in WPS or other viewers, send a
 * document through the handling form, and receive a document or mark it read. Several tests read
 * the test server's data afterwards to confirm the change, and each test logs in first.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.ixvilin.oa.spinner.MultiSpinnerUser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GwViewActivityTest extends OaTestBase {

    /** Opens the task list, finds the title and opens that document as a tap on its row does. */
    static GwViewActivity view(int tasktype, String title) {
        GwTaskActivity tasks = GwTaskActivityTest.taskList(tasktype);
        ListView list = tasks.findViewById(R.id.listview_task);
        ((SearchView) tasks.findViewById(R.id.search_view)).setQuery(title, true);
        waitFor(() -> rows(list) == 1);
        // Clicks position 0, the only row left after the search; nextStarted then picks up the
        // start it triggered from the task list.
        list.performItemClick(null, 0, 0);
        return open(GwViewActivity.class, nextStarted(tasks));
    }

    static String loaded(GwViewActivity activity, int webView) {
        // Robolectric's WebView shadow records the last URL loaded, which is how tests observe tab
        // switches without rendering.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    static int image(GwViewActivity activity, int button) {
        // Returns the resource id the button's drawable was created from, letting tests tell a
        // highlighted icon from a plain one.
        return shadowOf(((ImageButton) activity.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    static Intent wps(GwViewActivity activity) {
        Intent intent = nextStarted(activity);
        // Every body or Word attachment opened here must target this WPS start activity; any other
        // component fails the test.
        assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bodyOpinionsAndAttachmentsShow() {
        login("zhangsan", "123456");
        GwViewActivity gw = view(1, "预算");
        String root = "http://127.0.0.1:18765/mobile";
        // The content page loads when the screen opens, and the first toolbar icon starts in its
        // highlighted drawable.
        assertEquals(root + "/page/content/5001", loaded(gw, R.id.webView1));
        assertEquals(R.drawable.toolnavhotb1, image(gw, R.id.toolnavb1));

        gw.findViewById(R.id.toolnavb3).performClick();
        assertEquals(root + "/page/opinion/5001", loaded(gw, R.id.webView1));
        assertEquals(R.drawable.toolnavhotb3, image(gw, R.id.toolnavb3));
        gw.findViewById(R.id.toolnavb1).performClick();
        // Returning to the first tab restores the third icon's plain drawable, so leaving a tab
        // drops its highlight.
        assertEquals(R.drawable.toolnavb3, image(gw, R.id.toolnavb3));

        gw.findViewById(R.id.toolnavb4).performClick();
        ListView attachments = gw.findViewById(R.id.listView_attachment);
        waitFor(() -> attachments.getVisibility() == View.VISIBLE);
        assertEquals(5, rows(attachments));
        // Each row's size label is checked in order, covering the B, K, M and G units the
        // formatting produces.
        String[] sizes = {"512B", "3M", "20K", "2G", "4K"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], text(row(attachments, i), R.id.attachment_size));
        }
        assertEquals("baogao.pdf", text(row(attachments, 1), R.id.attachment_name));
    }

    @Test
    public void bodyOpensInWpsEditableOrReadOnlyAndAMissingBodyIsReported() {
        login("zhangsan", "123456");
        GwViewActivity editable = view(1, "预算");
        editable.findViewById(R.id.toolnavb2).performClick();
        Intent normal = wps(editable);
        assertEquals("Normal", normal.getStringExtra("OpenMode"));
        assertEquals("5001", normal.getStringExtra("ThirdPackage"));
        // The body is downloaded under external storage into oadownfiles and named after the same
        // id passed as ThirdPackage, with a .doc suffix; the intent's data points WPS at that
        // file.
        File body = new File(Environment.getExternalStorageDirectory(), "oadownfiles/5001.doc");
        assertEquals(body.getPath(), normal.getData().getPath());
        assertTrue(body.exists());

        // A second document must open read-only, and a third that has no body gives an alert.
        GwViewActivity readOnly = view(1, "办公用房");
        readOnly.findViewById(R.id.toolnavb2).performClick();
        assertEquals("ReadOnly", wps(readOnly).getStringExtra("OpenMode"));

        GwViewActivity noBody = view(1, "安全生产");
        noBody.findViewById(R.id.toolnavb2).performClick();
        assertEquals("正文不存在！", message(waitForAlert(null)));
    }

    private static GwViewActivity handling(String title) {
        GwViewActivity gw = view(1, title);
        gw.findViewById(R.id.toolnavb5).performClick();
        Spinner nextnode = gw.findViewById(R.id.nextnode);
        // Both the next-node adapter and a visible send button are required before acting, since
        // the handling form fills in only after the fifth toolbar tab is clicked.
        waitFor(() -> nextnode.getAdapter() != null && gw.findViewById(R.id.sentbtn).getVisibility() == View.VISIBLE);
        return gw;
    }

    @Test
    public void sendingNeedsAHandlerThenReachesTheChosenUser() throws Exception {
        login("zhangsan", "123456");
        GwViewActivity gw = handling("预算");
        Spinner nextnode = gw.findViewById(R.id.nextnode);
        assertEquals(2, nextnode.getAdapter().getCount());
        assertEquals("领导签发", text(nextnode.getAdapter().getView(0, null, nextnode), R.id.textViewItem));
        assertEquals(2, ((Spinner) gw.findViewById(R.id.opinionctx)).getAdapter().getCount());

        gw.findViewById(R.id.sentbtn).performClick();
        // Sending before any handler is chosen is stopped with a toast asking for a handler.
        assertEquals("请选择环节办理人", ShadowToast.getTextOfLatestToast());

        MultiSpinnerUser users = gw.findViewById(R.id.mulSpinnerUser);
        users.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the first check box in the multi-select dialog and confirms; the spinner text must
        // then read that user's name.
        CheckBox wangwu = views(choose.getWindow().getDecorView(), CheckBox.class).get(0);
        wangwu.setChecked(true);
        tap(choose, DialogInterface.BUTTON_POSITIVE);
        assertEquals("王五", users.getText().toString());
        ((EditText) gw.findViewById(R.id.opinion_content)).setText("拟同意，请王主任签发。");

        gw.findViewById(R.id.sentbtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定发送？", message(confirm));
        tap(confirm, DialogInterface.BUTTON_POSITIVE);
        // Passing the confirm dialog makes the wait look for a newer alert, the result, rather
        // than return the dialog just tapped.
        AlertDialog done = waitForAlert(confirm);
        assertEquals("公文下发成功：下环节处理人( 王五)", message(done));

        // Scans the server's task records for flow instance 5001: user 1001's task must be dealt,
        // and user 1004's must be pending at node 13.
        JSONArray tasks = server.data().getJSONArray("tasks");
        String mine = "", wangwus = "";
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            if (t.getString("flowinstid").equals("5001")) {
                if (t.getString("userId").equals("1001")) mine = t.getString("state");
                if (t.getString("userId").equals("1004")) wangwus = t.getString("state") + "@" + t.getString("nodeid");
            }
        }
        assertEquals("dealt", mine);
        assertEquals("pending@13", wangwus);
        // Fetching the opinion page directly from the server confirms that the typed opinion was
        // stored with the send.
        try (InputStream in = new URL("http://127.0.0.1:18765/mobile/page/opinion/5001").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("拟同意，请王主任签发。"));
        }
        tap(done, DialogInterface.BUTTON_POSITIVE);
        // Confirming the result alert leaves the view and starts the task list screen.
        Intent back = nextStarted(gw);
        assertEquals(GwTaskActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void sendingToTheLastNodeEndsTheFlow() throws Exception {
        login("zhangsan", "123456");
        GwViewActivity gw = handling("安全生产");
        Spinner nextnode = gw.findViewById(R.id.nextnode);
        // Picking the second node hides the handler row, so no user has to be chosen before
        // sending.
        nextnode.setSelection(1);
        waitFor(() -> gw.findViewById(R.id.linearlayout_nextnode).getVisibility() == View.GONE);
        gw.findViewById(R.id.sentbtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("公文下发成功，流转结束。", message(waitForAlert(confirm)));
        // The server's second doc record must be flagged finished once the last node is reached.
        assertTrue(server.data().getJSONArray("docs").getJSONObject(1).getBoolean("finished"));
    }

    @Test
    public void aCopiedDocumentIsMarkedReadWhenOpened() {
        login("zhangsan", "123456");
        GwViewActivity copy = view(1, "抄送：关于征求规划意见的函");
        // Opening a copied document raises the read toast, and its handling toolbar section stays
        // hidden.
        waitFor(() -> "已阅 ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, copy.findViewById(R.id.linearLayout_toolnavb5).getVisibility());

        // The other copied document still shows as pending, so only the opened one left the
        // pending list.
        GwTaskActivity pending = GwTaskActivityTest.taskList(1);
        ListView list = pending.findViewById(R.id.listview_task);
        ((SearchView) pending.findViewById(R.id.search_view)).setQuery("抄送", true);
        waitFor(() -> rows(list) == 1);
        assertEquals("抄送：关于报送统计数据的通知", text(row(list, 0), R.id.itemdetail_biaoti));
    }

    @Test
    public void receivingMovesTheTaskToPending() {
        login("zhangsan", "123456");
        GwViewActivity gw = view(0, "表彰");
        assertEquals(View.VISIBLE, gw.findViewById(R.id.linearLayout_receive).getVisibility());
        gw.findViewById(R.id.toolnavb6).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = waitForAlert(confirm);
        assertEquals("该笔公文接收成功", message(done));
        tap(done, DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(gw);
        // After the confirmation the screen starts the task list with tasktype 1, the pending tab.
        assertEquals(1, next.getIntExtra("tasktype", -1));

        GwTaskActivity pending = open(GwTaskActivity.class, next);
        ListView list = pending.findViewById(R.id.listview_task);
        waitFor(() -> rows(list) == 10);
        ((SearchView) pending.findViewById(R.id.search_view)).setQuery("表彰", true);
        waitFor(() -> rows(list) == 1);
        GwTaskActivity toReceive = GwTaskActivityTest.taskList(0);
        // The to-receive tab, tasktype 0, drops from three rows to two.
        assertEquals(2, rows(toReceive.findViewById(R.id.listview_task)));
    }

    private static void download(GwViewActivity gw, int row) {
        ListView attachments = gw.findViewById(R.id.listView_attachment);
        // Clicks the download control on one attachment row; what follows depends on the file's
        // type.
        row(attachments, row).findViewById(R.id.downfile).performClick();
    }

    @Test
    public void attachmentsOpenByTheirType() throws Exception {
        login("zhangsan", "123456");
        GwViewActivity gw = view(1, "预算");
        gw.findViewById(R.id.toolnavb4).performClick();
        waitFor(() -> gw.findViewById(R.id.listView_attachment).getVisibility() == View.VISIBLE);

        // Row 0 is a .doc and goes straight to WPS in read-only mode without a prompt.
        download(gw, 0);
        Intent doc = wps(gw);
        assertEquals("ReadOnly", doc.getStringExtra("OpenMode"));
        assertTrue(doc.getData().getPath().endsWith("oadownfiles/fujian1.doc"));

        // Row 1 is a PDF: an alert offers to open it, and accepting starts a generic view intent
        // typed application/pdf whose file bytes are checked.
        download(gw, 1);
        AlertDialog ask = waitForAlert(null);
        assertTrue(message(ask).endsWith("是否打开该文件"));
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        Intent pdf = nextStarted(gw);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("%PDF-1.4 报告", new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        // Row 2 has an unknown extension, so the alert reports only where it was saved and offers
        // no open.
        download(gw, 2);
        AlertDialog unknown = waitForAlert(ask);
        assertTrue(message(unknown).startsWith("附件内容已下载完成，存放位置："));
        assertTrue(message(unknown).endsWith("oadownfiles/tongji.xyz"));
        assertFalse(message(unknown).contains("是否打开"));

        // Row 3 cannot be downloaded and gives the failure alert.
        download(gw, 3);
        assertEquals("文件下载失败！", message(waitForAlert(unknown)));
    }
}
