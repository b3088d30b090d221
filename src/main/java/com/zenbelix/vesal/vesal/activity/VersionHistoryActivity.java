/*
 * Lists the version-update history in pages of ten, with pull-to-refresh, an empty-state layout
 * and a network-error layout. No connectivity check is made, so init always wires the list, and
 * the first request comes from the scroll listener when it sees the empty list's end.
 * getMessageData fetches a page on a worker thread and hands the parsed result to mHandler, whose
 * callback updates the views on the main thread. Paging is gated by isLoadMore, which the scroll
 * listener and onRefresh clear and only LOAD_SUCCESS sets again; onRefresh, used by pull, the
 * reload image and the empty-state tap, requests page 1 directly.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.VersionHistoryAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.VersionHistoryEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VersionHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout mLinearLayoutNoData;
    private LinearLayout mLinearLayoutNetError;
    private final int EXIT_APP = 0x15e;//退出登录状态
    private final int LOAD_SUCCESS = 0x000;//成功
    private final int LOAD_FAILED = 0x001;//失败，重新尝试
    private final int SERVICE_ERROR = 0x18d;//服务器错误
    /**
     * 用来刷新的控件
     */
    SwipeRefreshLayout swipeRefreshLayout;
    View load_more;
    boolean isLoadMore = true;
    int currentPage = 0;
    VersionHistoryAdapter mAdapter;
    SPUtils spUtils;
    MyApplication mMyApplication;
    OtherWebService mOtherWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versino_history);
        init();
    }

    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_version_history);
        //---网络连接错误布局
        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // The reload image and the empty-state layout both restart from page 1 through onRefresh
        // and show the list again; the handler then hides whichever layout the result calls for.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        //---没有数据时显示的布局
        mLinearLayoutNoData = (LinearLayout) findViewById(R.id.layout_no_data);
        mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        load_more = View.inflate(this, R.layout.load_more, null);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner runs until the first result arrives; EXIT_APP never stops it.
        swipeRefreshLayout.setRefreshing(true);
        ListView mListViewMessage = (ListView) findViewById(R.id.list_version_history);
        mAdapter = new VersionHistoryAdapter(this);
        mListViewMessage.setAdapter(mAdapter);


        // The first page comes from here: with the adapter empty, 0 + 0 visible rows equal a total
        // of 0, so the first onScroll call requests page 1.
        mListViewMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Example: with 20 rows loaded through page 2, first visible 12 and 8 visible make
                // 20, so page 3 is requested; the gate is cleared first, so later onScroll calls
                // send nothing until that page arrives.
                if (lastInScreen == totalItemCount && isLoadMore) {
                    isLoadMore = false;
                    getMessageData(++currentPage);
                }
            }
        });
    }

    /**
     * 获取版本更新历史
     */
    private void getMessageData(final int currentPage) {
        // The page number is the captured final parameter; the call runs off the main thread and
        // reports back only through mHandler.
        new Thread() {
            @Override
            public void run() {
                L.e("tag", "run: ");
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // Arguments: a fixed "1", the page, a fixed page size of 10, then the member id
                // and login code read from preferences.
                String jsonStr = mOtherWebService.
                        Ry_Common_Version_List("1",
                                String.valueOf(currentPage),
                                "10",
                                memberId,
                                loginCode);
                // A reply of "error" becomes SERVICE_ERROR; anything else is parsed, and its
                // ry_result decides: "88888" sends the rows, "-55555" sends EXIT_APP, and any
                // other code sends LOAD_FAILED.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    Gson gson = new Gson();
                    VersionHistoryEntity resEntity = gson.fromJson(jsonStr, VersionHistoryEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        //-----------数据成功加载----------
                        Message msg = new Message();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                }
            }
        }.start();

    }

    /**
     * The handler is created with the activity on the main thread, so its callback runs there and
     * may change views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // The event carries 381 for EventBus subscribers; this branch makes no view
                    // changes.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case LOAD_SUCCESS:
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // A success hides both fallback layouts and opens the gate for the next page.
                    mLinearLayoutNoData.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.setmData((List<VersionHistoryEntity.DataBean>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    isLoadMore = true;
                    break;
                case LOAD_FAILED:
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    //第一次加载失败，显示无数据界面
                    if (currentPage == 1) {
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                case SERVICE_ERROR:
                    // The error layout is shown and the gate stays closed, so only a reload or a
                    // pull restarts paging.
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onRefresh() {
        // Resets to page 0 and clears the rows, then pre-increments so the request sent is for
        // page 1. Paging waits for LOAD_SUCCESS, so the cleared list's scroll listener asks for
        // nothing more.
        currentPage = 0;
        isLoadMore = false;
        mAdapter.getmData().clear();
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        getMessageData(++currentPage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
