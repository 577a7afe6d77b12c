/*
 * Exercises the document task list screen, where the tab is chosen by a tasktype extra. taskList
 * builds the start intent with that tasktype and a fixed busytype of 1, opens the screen, and
 * waits until rows or the empty prompt appear. The tests check the title and rows for each tab,
 * footer paging, title search, and the prompt shown when a list is empty. The view tests in
 * another class reuse taskList to reach a document.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GwTaskActivityTest extends OaTestBase {

    static GwTaskActivity taskList(int tasktype) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GwTaskActivity.class);
        intent.putExtra("tasktype", tasktype);
        intent.putExtra("busytype", 1);
        GwTaskActivity activity = open(GwTaskActivity.class, intent);
        ListView list = activity.findViewById(R.id.listview_task);
        View prompt = activity.findViewById(R.id.textview_task_prompt);
        // Either condition ends the wait, because an empty result shows the prompt and never adds
        // rows.
        waitFor(() -> rows(list) > 0 || prompt.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void tabsListTheirTasksAndTheFooterPages() {
        login("zhangsan", "123456");
        // The Volley thread count taken before and after bounds the requests the screen made:
        // four, one each for the first load, the footer page and the two tab switches.
        long before = volleyThreads();
        GwTaskActivity activity = taskList(1);
        ListView list = activity.findViewById(R.id.listview_task);
        assertEquals("待办公文", text(activity, R.id.textview_task_title));
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        footer(list).performClick();
        // Fourteen rows in total means the second page adds four and is the last, so the footer
        // hides.
        waitFor(() -> rows(list) == 14);
        assertEquals(View.GONE, footer(list).getVisibility());

        activity.findViewById(R.id.task_penddingrecv_btn).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("待接收公文", text(activity, R.id.textview_task_title));

        activity.findViewById(R.id.task_dealtask_btn).performClick();
        // The title condition is needed because the previous tab also showed three rows, so the
        // count alone would pass before the switch happened.
        waitFor(() -> rows(list) == 3 && text(activity, R.id.textview_task_title).equals("已办公文"));
        assertEquals("2026-11-22 10:00", text(row(list, 0), R.id.itemdetail_arrivetime));
        assertEquals(4, volleyThreads() - before);
    }

    @Test
    public void searchFiltersByTitle() {
        login("zhangsan", "123456");
        GwTaskActivity activity = taskList(1);
        ListView list = activity.findViewById(R.id.listview_task);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("预算", true);
        waitFor(() -> rows(list) == 1);
        assertEquals("关于做好年度预算编制工作的通知", text(row(list, 0), R.id.itemdetail_biaoti));
        assertEquals("科室审核", text(row(list, 0), R.id.itemdetail_nodename));
    }

    @Test
    public void anEmptyListShowsItsPrompt() {
        login("lisi", "654321");
        GwTaskActivity activity = taskList(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_task_prompt).getVisibility());
        assertEquals("暂无已办理事项。", text(activity, R.id.textview_task_prompt));
        assertTrue(activity.findViewById(R.id.listview_task).getVisibility() == View.GONE);
    }
}
