// Stand-in for yanzhenjie SwipeRecyclerView 1.0: com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter (wraps each row's content with its right-hand menu).
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    // Left menus are not shown: the app only fills the right one.
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView && ((SwipeMenuRecyclerView) parent).mSwipeMenuCreator != null) {
            SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            recyclerView.mSwipeMenuCreator.onCreateMenu(left, right, viewType);
            if (!right.items.isEmpty()) {
                content = new SwipeMenuLayout(recyclerView, content, right);
            }
        }
        return onCompatCreateViewHolder(content, viewType);
    }
}
