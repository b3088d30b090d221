/*
 * Shows the signed-in member's messages as a list that pages in ten rows at a time as the user
 * scrolls. If the device is offline, init wires only the network-error layout; otherwise it wires
 * the list, its adapter and a scroll listener. The scroll listener calls getMessageData, which
 * runs the web-service call on a worker thread and reports back through mHandler, whose callback
 * updates the views on the main thread. isLoadMore and currentPage are shared by all three: the
 * listener clears isLoadMore before each request, and only LOAD_SUCCESS or onRefresh set it again.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.MessageAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.UserMsgEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private LinearLayout mLinearLayoutNoData;
    private LinearLayout mLinearLayoutNetError;
    private ImageView reload;
    /**
     * These are the what codes the worker thread sends to mHandler; the callback's switch can tell
     * the results apart only while all four stay distinct.
     */
    private final int EXIT_APP = 0x15e;//退出登录状态
    private final int LOAD_SUCCESS = 0x000;//成功
    private final int LOAD_FAILED = 0x001;//失败，重新尝试
    private final int SERVICE_ERROR = 0x18d;//服务器错误
    /**
     * Paging gate: it is cleared before each request, so repeated onScroll calls at the list end
     * send only one request.
     */
    boolean isLoadMore = true;
    /**
     * Last page requested; it is pre-incremented before each request, so after a reset to 0 the
     * next request is for page 1.
     */
    int currentPage = 0;
    /**
     * 用来刷新的控件
     */
    SwipeRefreshLayout swipeRefreshLayout;
    View load_more;
    MessageAdapter mAdapter;
    SPUtils spUtils;
    MyApplication mMyApplication;
    OtherWebService mOtherWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        // This event is posted on every creation, before init, whatever the network state.
        MessageEvent me = new MessageEvent();
        me.setMsg("noMessage");
        EventBus.getDefault().post(me);
        init();
    }

    private void init() {
        //判断网络，没有就只进网络错误界面
        if (!NetUtils.isConnected(this)) {
            mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
            reload = (ImageView) mLinearLayoutNetError.findViewById(R.id.iv_reload);
            mLinearLayoutNetError.setVisibility(View.VISIBLE);
            reload.setOnClickListener(this);
        } else {
            //---没有数据时显示的布局
            mLinearLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
            // Tapping the empty-state layout hides it, resets paging through onRefresh and shows
            // the list again.
            mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLinearLayoutNoData.setVisibility(View.GONE);
                    onRefresh();
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            });
            //---网络连接错误布局
            mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
            // The error layout's reload does the same reset; the error layout itself stays visible
            // until a success or failure result hides it.
            mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLinearLayoutNoData.setVisibility(View.GONE);
                    onRefresh();
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            });
            findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeActivity();
                }
            });

            ListView mListViewMessage;
            load_more = View.inflate(this, R.layout.load_more, null);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_message);
            swipeRefreshLayout.setOnRefreshListener(this);
            // The handler stops the spinner for every result except EXIT_APP.
            swipeRefreshLayout.setRefreshing(true);
            mListViewMessage = (ListView) findViewById(R.id.list_message);
            mAdapter = new MessageAdapter(this);
            mListViewMessage.setAdapter(mAdapter);


            // No request is sent up front: with the adapter empty, firstVisibleItem +
            // visibleItemCount is 0 + 0, equal to a totalItemCount of 0, so the first onScroll
            // call asks for page 1.
            mListViewMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: with 10 rows, first visible 3 and 7 visible give 10, equal to the
                    // total, so the next page is requested; at 2 + 7 = 9 nothing is sent.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen == totalItemCount && isLoadMore) {
                        isLoadMore = false;
                        getMessageData(++currentPage);
                    }
                }
            });
        }
    }

    /**
     * 获取用户消息
     */
    private void getMessageData(final int currentPage) {
        // The page number is the final parameter captured by this thread, so later changes to the
        // field do not affect this request; results reach the views only through mHandler.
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
                // Member id and login code are read from preferences; the page size sent is always
                // 10.
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String jsonStr = mOtherWebService.
                        Ry_Common_Message_ByMemberId_List(String.valueOf(currentPage),
                                "10",
                                memberId,
                                loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    UserMsgEntity resEntity = gson.fromJson(jsonStr, UserMsgEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // ry_result picks the outcome: "88888" sends the rows as LOAD_SUCCESS,
                    // "-55555" sends EXIT_APP, and "-10210" or any other code sends LOAD_FAILED.
                    if ("88888".equals(ry_result)) {
                        //-----------数据成功加载----------
                        Message msg = new Message();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-10210".equals(ry_result)) {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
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
                    // The event carries 381 for EventBus subscribers; this branch touches no
                    // views, so the spinner keeps running.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case LOAD_SUCCESS:
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.setmData((List<UserMsgEntity.DataBean>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    isLoadMore = true;
                    break;
                // The gate is not set here, so after a failure, scrolling requests nothing more
                // until onRefresh.
                case LOAD_FAILED:
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    //第一次加载失败，显示为空或者显示原来的
                    if (UserMessageActivity.this.currentPage == 1) {
                        mAdapter.getmData().clear();
                    }
                    //如果数据为空，显示无数据界面
                    if (mAdapter.getmData().size() == 0) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case SERVICE_ERROR:
                    swipeRefreshLayout.setRefreshing(false);
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });//刷新数据
    @Override
    public void onRefresh() {
        // This sends no request itself: the rows are emptied and the gate is set, so the scroll
        // listener, seeing the empty list's end, asks for page 1.
        currentPage = 0;
        isLoadMore = true;
        mAdapter.getmData().clear();
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View view) {
        // Only the reload image wired in the offline branch reaches here; once init finds a
        // network, it binds its own listener to that image in place of this one.
        switch (view.getId()) {
            case R.id.iv_reload:
                init();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
