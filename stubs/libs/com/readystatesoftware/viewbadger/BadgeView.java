/*
 * Stand-in for Jeff Gilfelt's ViewBadger BadgeView, which no registry here serves.
 * Written from this project's callers: a TextView badge laid over a target view, hidden until
 * show() is called.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setPadding(8, 2, 8, 2);
        setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            // The target is wrapped in a frame that takes its place, so the badge lies over it.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target);
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(frame, index, params);
        }
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
        case POSITION_TOP_LEFT: gravity = Gravity.LEFT | Gravity.TOP; break;
        case POSITION_BOTTOM_LEFT: gravity = Gravity.LEFT | Gravity.BOTTOM; break;
        case POSITION_BOTTOM_RIGHT: gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
        default: gravity = Gravity.RIGHT | Gravity.TOP; break;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            setLayoutParams(params);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
