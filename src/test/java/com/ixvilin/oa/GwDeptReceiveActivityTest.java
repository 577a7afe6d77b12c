/*
 * Drives the department receipt list screen against the test server. Each test logs in first,
 * because the list loads for the logged-in user, then opens the list through receipts, which
 * blocks until an exact row count appears. The tests check row contents and paging, and press the
 * receive button on the top row. On the receive path the button leads into the deal screen, where
 * a flow is picked from a spinner and sent. The list reopened from the deal screen's next intent
 * must then have a different top row.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixvilin.oa.cxf.view.Constant;

import org.junit.Test;

public class GwDeptReceiveActivityTest extends OaTestBase {

    /**
     * Waits for an exact row count rather than any rows, so a caller's assertions see the list
     * after the load it expects, not an empty or partly filled one.
     */
    private static GwDeptReceiveActivity receipts(int count) {
        GwDeptReceiveActivity activity = open(GwDeptReceiveActivity.class, null);
        ListView list = activity.findViewById(R.id.listview_task);
        waitFor(() -> rows(list) == count);
        return activity;
    }

    @Test
    public void receiptsListAndPage() {
        login("zhangsan", "123456");
        GwDeptReceiveActivity activity = receipts(10);
        ListView list = activity.findViewById(R.id.listview_task);
        assertEquals("来文：关于加强公文处理工作的意见", text(row(list, 0), R.id.deptreveice_biaoti));
        assertEquals("市财政局", text(row(list, 0), R.id.deptreveice_sourcedept));
        nextPageKeepsPlace(list, 12);
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    @Test
    public void aDepartmentWithoutReceiveFlowCannotReceive() {
        login("zhangsan", "123456");
        // Switching Constant.au to the second entry of Constant.users before the list opens makes
        // the screen load as that other department, which has two receipts and no receive flow.
        Constant.au = Constant.users.get(1);
        GwDeptReceiveActivity activity = receipts(2);
        row(activity.findViewById(R.id.listview_task), 0).findViewById(R.id.receivefile).performClick();
        assertEquals("没有收文流程，不能接收公文！", message(waitForAlert(null)));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void receivingWithAFlowTakesTheReceiptOffTheList() {
        login("zhangsan", "123456");
        GwDeptReceiveActivity activity = receipts(10);
        row(activity.findViewById(R.id.listview_task), 0).findViewById(R.id.receivefile).performClick();
        Intent next = nextStarted(activity);
        assertEquals(GwDeptReceiveDealActivity.class.getName(), next.getComponent().getClassName());

        GwDeptReceiveDealActivity deal = open(GwDeptReceiveDealActivity.class, next);
        Spinner flows = deal.findViewById(R.id.receiveflow);
        // The spinner holds two entries and the flow under test sits at index 1; settle gives the
        // selection time to apply before the send click.
        assertEquals(2, flows.getAdapter().getCount());
        assertEquals("阅件流程", text(flows.getAdapter().getView(1, null, flows), R.id.textViewItem));
        flows.setSelection(1);
        settle(300);
        deal.findViewById(R.id.sentbtn).performClick();
        AlertDialog done = waitForAlert(null);
        assertEquals("公文接收成功!", message(done));
        tap(done, DialogInterface.BUTTON_POSITIVE);

        GwDeptReceiveActivity after = open(GwDeptReceiveActivity.class, nextStarted(deal));
        ListView list = after.findViewById(R.id.listview_task);
        // Twelve receipts existed before and eleven remain, so the first page still fills to ten
        // rows; only the changed top title shows the received one has left the list.
        waitFor(() -> rows(list) == 10);
        assertEquals("来文：关于做好节日值班工作的通知", text(row(list, 0), R.id.deptreveice_biaoti));
    }
}
