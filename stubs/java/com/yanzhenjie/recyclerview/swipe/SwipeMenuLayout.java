// Stand-in for yanzhenjie SwipeRecyclerView 1.0: a row = content + right menu buttons in a HorizontalScrollView; swiping left reveals the buttons.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SwipeMenuLayout extends HorizontalScrollView implements Closeable {
    private final View mContent;
    private final LinearLayout mMenu;

    SwipeMenuLayout(final SwipeMenuRecyclerView parent, View content, SwipeMenu menu) {
        super(parent.getContext());
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mContent = content;
        LinearLayout row = new LinearLayout(getContext());
        ViewGroup.LayoutParams clp = content.getLayoutParams();
        // The content starts at zero width until onMeasure stretches it to the list width, and it
        // keeps its own height, or wraps when it has no layout params.
        row.addView(content, new LinearLayout.LayoutParams(0, clp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : clp.height));
        mMenu = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setBackground(item.background);
            final int menuPosition = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent.mSwipeMenuItemClickListener != null) {
                        parent.mSwipeMenuItemClickListener.onItemClick(SwipeMenuLayout.this,
                                parent.getChildAdapterPosition(SwipeMenuLayout.this), menuPosition, SwipeMenuRecyclerView.RIGHT_DIRECTION);
                    }
                }
            });
            mMenu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
        }
        row.addView(mMenu);
        addView(row);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // The content is as wide as the list, so the menu starts off-screen.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mContent.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the row snaps to fully open once it has been dragged past half the menu;
            // with a 200 px menu, a release at 120 px opens it and one at 80 px closes it.
            smoothScrollTo(getScrollX() > mMenu.getWidth() / 2 ? mMenu.getWidth() : 0, 0);
        }
        return handled;
    }

    // The holder's row click goes to the content too, since this scroll view takes touches itself.
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mContent.setOnClickListener(l);
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0, 0);
    }
}
