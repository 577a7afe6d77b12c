/*
 * Stand-in for Trinea's android-common DropDownListView, which no registry here serves.
 * Written from this project's callers: a ListView with a footer button at the bottom that
 * loads more rows; no header row, so list positions equal the adapter's positions.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class DropDownListView extends ListView {

    static final String MORE_TEXT = "查看更多";
    static final String LOADING_TEXT = "加载中…";
    static final String NO_MORE_TEXT = "没有更多了";

    private final Button footerButton;
    private boolean onBottomStyle = true;
    private boolean hasMore = true;
    private boolean loading = false;
    private View.OnClickListener onBottomListener;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerButton = new Button(context);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBottomListener != null && hasMore && !loading) {
                    loading = true;
                    updateFooter();
                    onBottomListener.onClick(v);
                }
            }
        });
        addFooterView(footerButton, null, false);
        updateFooter();
    }

    /** Shows or hides the footer button. */
    public void setOnBottomStyle(boolean isOnBottomStyle) {
        onBottomStyle = isOnBottomStyle;
        updateFooter();
    }

    /** Runs when the footer button is tapped while more rows can be had. */
    public void setOnBottomListener(View.OnClickListener listener) {
        onBottomListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    /** Ends the "loading" state that a tap on the footer started. */
    public void onBottomComplete() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        footerButton.setVisibility(onBottomStyle ? View.VISIBLE : View.GONE);
        footerButton.setText(!hasMore ? NO_MORE_TEXT : loading ? LOADING_TEXT : MORE_TEXT);
        footerButton.setEnabled(hasMore && !loading);
    }
}
