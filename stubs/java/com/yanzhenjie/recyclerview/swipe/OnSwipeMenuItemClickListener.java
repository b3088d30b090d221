// Stand-in for yanzhenjie SwipeRecyclerView 1.0: com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * In this stub direction is always SwipeMenuRecyclerView.RIGHT_DIRECTION, because only right
     * menus are built.
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
