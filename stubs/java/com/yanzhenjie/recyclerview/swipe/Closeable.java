// Stand-in for yanzhenjie SwipeRecyclerView 1.0: com.yanzhenjie.recyclerview.swipe.Closeable (the row whose menu was clicked).
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {

    void smoothCloseMenu();
}
