/*
 * Tests the notice and meeting lists and their detail screens. Each list loads ten rows, pages to
 * twelve and filters by search. Tapping a row opens the detail activity, whose web view URL
 * carries the item id and the user id. The meeting list also has read and unread tabs, and the
 * meeting detail loads a different page type for each toolbar tab. Volley thread counts taken
 * before and after bound how many requests each list made.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NoticeMeetingTest extends OaTestBase {

    private static String loaded(android.app.Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void noticesListSearchPageAndOpen() {
        login("zhangsan", "123456");
        long before = volleyThreads();
        NoticeActivity notices = open(NoticeActivity.class, new Intent().putExtra("tasktype", 1));
        ListView list = notices.findViewById(R.id.listview_notice_task);
        waitFor(() -> rows(list) == 10);
        // Long titles are truncated with an ellipsis in the row.
        assertEquals("关于做好年度预算编制工作的通知（第...", text(row(list, 0), R.id.common_biaoti));
        TextView red = row(list, 1).findViewById(R.id.common_biaoti);
        // Row 1's title is drawn red while row 0's is not, so the colour is set per item.
        assertEquals(Color.parseColor("#ff0000"), red.getCurrentTextColor());
        assertTrue(Color.parseColor("#ff0000") != ((TextView) row(list, 0).findViewById(R.id.common_biaoti)).getCurrentTextColor());
        nextPageKeepsPlace(list, 12);

        ((SearchView) notices.findViewById(R.id.search_view)).setQuery("紧急", true);
        waitFor(() -> rows(list) == 1);
        ((SearchView) notices.findViewById(R.id.search_view)).setQuery("预算", true);
        // Both searches return one row, so the title condition makes the wait pass only after the
        // second search has replaced the first result.
        waitFor(() -> rows(list) == 1 && !text(row(list, 0), R.id.common_biaoti).startsWith("紧急"));
        // Four request threads: the first load, the next page, and the two searches.
        assertEquals(4, volleyThreads() - before);
        list.performItemClick(null, 0, 0);

        NoticeViewActivity view = open(NoticeViewActivity.class, nextStarted(notices));
        // The notice page is addressed by item id, with the user id as a query parameter.
        assertEquals("http://127.0.0.1:18765/mobile/page/notice/700?userId=1001", loaded(view, R.id.notice_webView1));
        redirectLeavesNoDialog(view.findViewById(R.id.notice_webView1));
        view.findViewById(R.id.toolnavc2).performClick();
        ListView attachments = view.findViewById(R.id.listView_notice_attachment);
        waitFor(() -> attachments.getVisibility() == View.VISIBLE);
        assertEquals(2, rows(attachments));
        assertEquals("fujian1.doc", text(row(attachments, 0), R.id.attachment_name));
    }

    @Test
    public void meetingsListBothTabsAndOpen() {
        login("zhangsan", "123456");
        long before = volleyThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("tasktype", 1);
        MeetingActivity meetings = open(MeetingActivity.class, intent);
        ListView list = meetings.findViewById(R.id.listview_meeting_task);
        waitFor(() -> rows(list) == 10);
        assertEquals("第1次全市工作协调会议暨重点项目推...", text(row(list, 0), R.id.common_biaoti));
        assertEquals("市政府办公室", text(row(list, 0), R.id.common_deptname));
        nextPageKeepsPlace(list, 12);
        ((SearchView) meetings.findViewById(R.id.search_view)).setQuery("周例会", true);
        // The search narrows the twelve loaded meetings to six.
        waitFor(() -> rows(list) == 6);

        meetings.findViewById(R.id.meeting_read_btn).performClick();
        // The read tab shows two meetings; the four threads cover the first load, the next page,
        // the search and this tab.
        waitFor(() -> rows(list) == 2);
        assertEquals(4, volleyThreads() - before);
        assertEquals("第13次全市工作协调会议暨重点项目...", text(row(list, 0), R.id.common_biaoti));

        meetings.findViewById(R.id.meeting_noread_btn).performClick();
        // Back on the unread tab, the list refills its first page of ten.
        waitFor(() -> rows(list) == 10);
        list.performItemClick(null, 0, 0);
        MeetingViewActivity view = open(MeetingViewActivity.class, nextStarted(meetings));
        String url = "http://127.0.0.1:18765/mobile/page/meeting/800?userId=1001";
        // The detail's first tab loads type 0, and the third toolbar tab reloads the same page
        // with type 2.
        assertEquals(url + "&type=0", loaded(view, R.id.meeting_webView1));
        redirectLeavesNoDialog(view.findViewById(R.id.meeting_webView1));
        view.findViewById(R.id.toolnave3).performClick();
        assertEquals(url + "&type=2", loaded(view, R.id.meeting_webView1));
        view.findViewById(R.id.toolnave4).performClick();
        ListView attachments = view.findViewById(R.id.listView_meeting_attachment);
        waitFor(() -> attachments.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(attachments));
    }
}
