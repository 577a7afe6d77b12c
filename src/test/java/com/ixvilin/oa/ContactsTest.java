package com.ixvilin.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.ixvilin.oa.cxf.view.contacts.ShareContactsGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ContactsTest extends OaTestBase {

    private static ContactGroupActivity groups() {
        ContactGroupActivity activity = open(ContactGroupActivity.class, new Intent().putExtra("parentid", "0"));
        ListView list = activity.findViewById(R.id.groupList);
        waitFor(() -> rows(list) == 2);
        return activity;
    }

    private static String group(ListView list, int position) {
        return text(row(list, position), R.id.groupname);
    }

    @Test
    public void groupsDrillDownAndBackUp() {
        login("zhangsan", "123456");
        ContactGroupActivity activity = groups();
        ListView list = activity.findViewById(R.id.groupList);
        assertEquals("市领导", group(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.subgroup_linear).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.subgroup_linear).getVisibility());

        list.performItemClick(null, 1, 0);
        waitFor(() -> rows(list) == 2 && group(list, 0).equals("全体工作人员"));
        activity.findViewById(R.id.user_returnBtn).performClick();
        waitFor(() -> group(list, 0).equals("市领导"));
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNodeGroupListsItsMembersPaged() {
        login("zhangsan", "123456");
        ContactGroupActivity activity = groups();
        ListView list = activity.findViewById(R.id.groupList);
        list.performItemClick(null, 1, 0);
        waitFor(() -> group(list, 0).equals("全体工作人员"));
        list.performItemClick(null, 0, 0);
        Intent members = nextStarted(activity);
        assertEquals("21", ((ShareContactsGroup) members.getSerializableExtra("shareContactsGroup")).getId());

        ContactGroupUserActivity users = open(ContactGroupUserActivity.class, members);
        ListView userlist = users.findViewById(R.id.userlist);
        waitFor(() -> rows(userlist) == 10);
        nextPageKeepsPlace(userlist, 12);
        assertEquals(View.GONE, footer(userlist).getVisibility());
    }

    @Test
    public void aSearchOnTheGroupScreenOpensTheMatchingMembers() {
        login("zhangsan", "123456");
        ContactGroupActivity activity = groups();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("孙", true);
        ContactGroupUserActivity users = open(ContactGroupUserActivity.class, nextStarted(activity));
        ListView userlist = users.findViewById(R.id.userlist);
        waitFor(() -> rows(userlist) == 1);
        assertEquals("孙八", text(row(userlist, 0), R.id.user_name));
    }

    private static View popup(ContactActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.userlist)).performItemClick(null, position, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof SelectPhonePopupWindow);
        return popup.getContentView();
    }

    @Test
    public void thePhonePopupOffersOnlyTheNumbersTheContactHas() {
        login("zhangsan", "123456");
        ContactActivity activity = open(ContactActivity.class, null);
        waitFor(() -> rows(activity.findViewById(R.id.userlist)) == 10);

        View some = popup(activity, 1);
        assertEquals("钱七      科员", text(some, R.id.p_username));
        assertEquals(View.VISIBLE, some.findViewById(R.id.p_line_mobileno).getVisibility());
        assertEquals(View.GONE, some.findViewById(R.id.p_line_office).getVisibility());
        assertEquals(View.GONE, some.findViewById(R.id.p_line_home).getVisibility());
        assertEquals(View.GONE, some.findViewById(R.id.p_line_fax).getVisibility());
        some.findViewById(R.id.p_mobileno_btn).performClick();
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        View all = popup(activity, 0);
        assertEquals("0571-8765-9001", text(all, R.id.p_fax));
        assertEquals("0571-8765-0001", text(all, R.id.p_office));
        all.findViewById(R.id.p_office_btn).performClick();
        assertEquals("tel:057187650001", nextStarted(activity).getDataString());
    }

    @Test
    public void allContactsListSearchAndPage() {
        login("zhangsan", "123456");
        ContactActivity activity = open(ContactActivity.class, null);
        ListView list = activity.findViewById(R.id.userlist);
        waitFor(() -> rows(list) == 10);
        assertEquals("13800000001", text(row(list, 0), R.id.user_mobile));
        assertEquals("0571-8765-0004", text(row(list, 3), R.id.user_mobile));
        nextPageKeepsPlace(list, 13);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("韩", true);
        waitFor(() -> rows(list) == 1);
        assertEquals("韩八", text(row(list, 0), R.id.user_name));
    }

    /** Eleven more contacts named 王, in group 21 as well: a search for 王 fills two pages. */
    private void elevenWangs() throws Exception {
        JSONArray contacts = server.data().getJSONArray("contacts");
        JSONArray members = server.data().getJSONArray("groups").getJSONObject(2).getJSONArray("members");
        for (int i = 1; i <= 11; i++) {
            contacts.put(new JSONObject().put("userid", "30" + i).put("loginid", "w" + i).put("name", "王" + i).put("deptname", "综合科"));
            members.put("30" + i);
        }
    }

    /** Pages a search for 王 on the screen's list, then checks it used one queue and stops it at destroy. */
    private static void searchTwoPagesOverOneQueue(ActivityController<?> screen, long before, boolean search) {
        ListView list = screen.get().findViewById(R.id.userlist);
        if (search) {
            waitFor(() -> rows(list) == 10);
            ((SearchView) screen.get().findViewById(R.id.search_view)).setQuery("王", true);
        }
        waitFor(() -> rows(list) == 10 && text(row(list, 0), R.id.user_name).equals("王1"));
        footer(list).performClick();
        waitFor(() -> rows(list) > 10);
        assertEquals(11, rows(list));
        assertEquals("王11", text(row(list, 10), R.id.user_name));
        assertEquals(4, volleyThreads() - before);
        screen.destroy();
        waitFor(() -> volleyThreads() == before);
    }

    @Test
    public void aContactSearchKeepsItsNameOnTheNextPage() throws Exception {
        elevenWangs();
        login("zhangsan", "123456");
        long before = volleyThreads();
        searchTwoPagesOverOneQueue(Robolectric.buildActivity(ContactActivity.class).setup(), before, true);
    }

    @Test
    public void aGroupSearchKeepsItsNameOnTheNextPage() throws Exception {
        elevenWangs();
        login("zhangsan", "123456");
        long before = volleyThreads();
        Intent search = new Intent().putExtra("searchname", "王");
        searchTwoPagesOverOneQueue(Robolectric.buildActivity(ContactGroupUserActivity.class, search).setup(), before, false);
    }
}
