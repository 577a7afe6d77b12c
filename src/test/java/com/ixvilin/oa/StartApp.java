/*
 * Starts the server on its fixed port, builds LoginActivity under Robolectric, lets the main
 * looper run briefly, then prints the title and the visible view tree to standard output, two
 * spaces deeper each level; nothing is asserted, so the test fails only if a step throws.
 */
package com.ixvilin.oa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import oaserver.OaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in OA server, opens the launcher activity,
 * LoginActivity, under Robolectric, the host here, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        OaServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A condition that is already true makes waitFor idle the main looper for one 20 ms slice
        // and then return, so posted work runs before anything is printed.
        OaTestBase.waitFor(() -> true);
        System.out.println("== " + login.getTitle() + " (" + login.getLocalClassName() + ")");
        print(login.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print no #name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                + (((TextView) view).getHint() != null ? " hint=\"" + ((TextView) view).getHint() + "\"" : "") : "";
        String word = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + word);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
