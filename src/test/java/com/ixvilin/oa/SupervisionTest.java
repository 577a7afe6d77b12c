/*
 * After a real login, checks the supervision item list's state icons, footer paging, search and
 * row opening, then the department list's counts and opening one department. page() opens
 * DbviewAction from the started intent and checks its title and the URL its WebView last loaded.
 */
package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;

public class SupervisionTest extends OaTestBase {

    /**
     * Gives the drawable resource that an item row's state image was created from, so it can be
     * compared with R.drawable ids.
     */
    private static int icon(ListView list, int position) {
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.itemstateimg)).getDrawable()).getCreatedFromResId();
    }

    private static DbviewAction page(Intent intent, String title, String url) {
        DbviewAction view = open(DbviewAction.class, intent);
        assertEquals(title, text(view, R.id.textview_db_title));
        assertEquals(url, shadowOf((WebView) view.findViewById(R.id.db_webView1)).getLastLoadedUrl());
        return view;
    }

    @Test
    public void itemsShowTheirStateSearchPageAndOpen() {
        login("zhangsan", "123456");
        // Counted before the screen opens; the later check requires exactly four new
        // NetworkDispatcher threads, that is one request queue, after the first load, the next
        // page and the search.
        long before = volleyThreads();
        DbitemActivity items = open(DbitemActivity.class, null);
        ListView list = items.findViewById(R.id.listview_task);
        waitFor(() -> rows(list) == 10);
        assertEquals(R.drawable.stategreen, icon(list, 0));
        assertEquals(R.drawable.statewarn, icon(list, 1));
        assertEquals(R.drawable.stateyellow, icon(list, 2));
        assertEquals(R.drawable.statered, icon(list, 3));
        // Ten rows fill the first page; the footer's next page brings the list to 13 while its
        // first visible row stays where it was.
        nextPageKeepsPlace(list, 13);
        ((SearchView) items.findViewById(R.id.search_view)).setQuery("公园", true);
        waitFor(() -> rows(list) == 1);
        assertEquals("公园绿地建设", text(row(list, 0), R.id.item_name));
        assertEquals(4, volleyThreads() - before);

        list.performItemClick(null, 0, 0);
        page(nextStarted(items), "子事项办理情况", "http://127.0.0.1:18765/mobile/page/dbitem/610");
    }

    @Test
    public void departmentsShowTheirCountsAndOpen() {
        login("zhangsan", "123456");
        DbitemActivity items = open(DbitemActivity.class, null);
        items.findViewById(R.id.db_supervice_btn).performClick();
        DbsuperviceAction depts = open(DbsuperviceAction.class, nextStarted(items));
        ListView list = depts.findViewById(R.id.dbrys);
        waitFor(() -> rows(list) == 3);
        View first = row(list, 0);
        assertEquals("秘书科", text(first, R.id.common_biaoti));
        assertEquals("1", text(first, R.id.db_reds));
        assertEquals("1", text(first, R.id.db_yellows));
        assertEquals("5", text(first, R.id.db_total));
        assertEquals("4", text(row(list, 1), R.id.db_total));

        list.performItemClick(null, 1, 0);
        DbviewAction view = page(nextStarted(depts), "综合科", "http://127.0.0.1:18765/mobile/page/dbry/102");
        redirectLeavesNoDialog(view.findViewById(R.id.db_webView1));
    }
}
