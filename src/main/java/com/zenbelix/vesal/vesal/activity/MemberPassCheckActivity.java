/*
 * Loads the members of the class whose code arrives in the launching intent, page by page from the
 * web service, and shows them in a swipe-menu list where swiping right offers a pass or a reject
 * action for each row. Every network call runs on a new thread and reports back through mHandler,
 * which runs on the main thread and updates the adapter, the empty and error layouts and the
 * paging state. The refresh, the scroll listener and the handler share currentPage and isLoading.
 * A successful pass or reject reloads the list from page 1.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.ListViewDecoration;
import com.zenbelix.vesal.vesal.adapter.MenuAdapter;
import com.zenbelix.vesal.vesal.adapter.OnItemClickListener;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.ClassMemberListEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the pull-to-refresh listener so that the swipe layout calls onRefresh when the user
 * pulls down.
 */
public class MemberPassCheckActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;

    private MenuAdapter mMenuAdapter;
    private Activity mContext;

    private StudyWebService mStudyWebService;
    private MyApplication mMyApplication;
    private SPUtils spUtils;

    /**
     * The handler tells replies apart by these what values, so each one must stay distinct from
     * the others.
     */
    private final int EXIT_APP = 350;
    private final int LOAD_SUCCESS = 0;//加载成功
    private final int LOAD_FAILED = 1;//加载失败
    private final int SERVICE_ERROR = 397;//服务器错误
    private final int CHECK_SUCCESS=2;
    private final int CHECK_FAILED=3;

    /**
     * The no-data layout is shown by LOAD_FAILED when the adapter ends up empty. Tapping it hides
     * it and refreshes.
     */
    private LinearLayout mLinearLayoutNoData;//没数据的地方
    private LinearLayout mLinearLayoutNetError;//网络错误布局

    /**
     * The last page loaded; isLoading is true while a page request runs.
     */
    int currentPage = 0;
    /**
     * Set by getClassData before its thread starts and cleared by the handler's load-result cases,
     * so the scroll listener cannot queue a second page request while one is running.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_pass_check);
        // Kept for the swipe menu creator, which builds its SwipeMenuItems with this context.
        mContext = this;
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeMenuRecyclerView.setHasFixedSize(true);
        mSwipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeMenuRecyclerView.addItemDecoration(new ListViewDecoration(this));
        // 添加滚动监听。
        mSwipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);
        // 设置菜单创建器。
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置菜单Item点击的侦听器。
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        // The adapter's row list is the data that both the click listeners and the handler read
        // and change through getmData.
        mMenuAdapter = new MenuAdapter(this);
        mMenuAdapter.setOnItemClickListener(onItemClickListener);
        mSwipeMenuRecyclerView.setAdapter(mMenuAdapter);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow opens ClassManagerActivity and then calls removeActivity, the
                // same two steps as onBackPressed.
                startActivity(new Intent(MemberPassCheckActivity.this, ClassManagerActivity.class));
                removeActivity();
            }
        });
        mLinearLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list layout is made visible again because a failed empty load hid it.
                mLinearLayoutNoData.setVisibility(View.GONE);
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // The reload button hides the no-data layout. The error layout stays on screen until the
        // next LOAD_SUCCESS or LOAD_FAILED reply hides it.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutNoData.setVisibility(View.GONE);
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        // currentPage goes from 0 to 1 before the call, so the first request asks for page 1 and
        // its reply clears the list.
        getClassData(++currentPage);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // The page is reset and then pre-incremented, so a refresh always requests page 1,
        // whichever page was loaded last.
        currentPage = 0;
        getClassData(++currentPage);
    }

    /**
     * 加载更多
     * 列表滚动到底部时加载下一页。
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A scroll callback that finds the list unable to scroll further down asks for the
            // page after the last one loaded, unless a request is still running.
            if (!isLoading && !recyclerView.canScrollVertically(1)) {  //已到底部
                // The field is not changed here. It takes the new page number only when
                // LOAD_SUCCESS arrives, so after page 2 loads, reaching the bottom asks for page
                // 3.
                getClassData(currentPage + 1);
            }
        }
    };

    /**
     * 侧滑菜单创建
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Both menu items share this width and height, read from dimension resources.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.item_height);

            // The order in which the items are added sets menuPosition in the click listener: this
            // item is 0 and the next one is 1.
            SwipeMenuItem pass = new SwipeMenuItem(mContext)

                    .setBackgroundDrawable(R.color.right_setting).setText("通过").setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(height);
            swipeRightMenu.addMenuItem(pass);
            SwipeMenuItem out = new SwipeMenuItem(mContext)

                    .setBackgroundDrawable(R.color.red_normal).setText("拒绝").setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(height);
            swipeRightMenu.addMenuItem(out);
        }
    };

    /**
     * item的点击侦听，
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // With no connection the tap only shows a toast, and no details screen opens.
            if (!NetUtils.isConnected(MemberPassCheckActivity.this)) {
                T.shortToast(MemberPassCheckActivity.this, "请检查您的网络~");
            } else {
                Intent intent = new Intent(MemberPassCheckActivity.this, UserAllInfoActivity.class);
                // The adapter position indexes straight into the adapter's row list to get the
                // member id that is passed on.
                intent.putExtra("memberID", mMenuAdapter.getmData().get(position).getMemberId());
                startActivity(intent);
            }
        }
    };

    /**
     * 菜单点击侦听。
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // Only swipes in the right direction send an audit. Adding 1 to menuPosition turns 0
            // and 1 into the type values 1 and 2, and the class code is read again from the intent
            // on each tap.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {//右滑
                // 菜单位置0为通过，1为拒绝
                checkMemeber(getIntent().getStringExtra("classCode"), menuPosition + 1, mMenuAdapter.getmData().get(adapterPosition).getMemberId());
            }
        }
    };
    /**
     * Built during field initialisation on the main thread with no explicit Looper, so the handler
     * uses that thread's looper. Worker threads post here so that views are only touched on the
     * main thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // The list is cleared only when the reply is for page 1 (arg1), so a refresh
                    // replaces rows and later pages are handed to the adapter without clearing.
                    currentPage = msg.arg1;
                    if (msg.arg1 == 1) {
                        L.e("tag", "handleMessage: clear");
                        mMenuAdapter.getmData().clear();
                    }
                    // The page list from the worker thread is handed to the adapter after the
                    // optional clear, and then the whole list is redrawn.
                    mMenuAdapter.setmData((List<ClassMemberListEntity.DataBean>) msg.obj);
                    mMenuAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_FAILED:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    L.e("tag", "handleMessage: " + mMenuAdapter.getmData().size());
                    // A failed page 1 empties the list. A failed later page keeps the rows already
                    // loaded, and the no-data layout appears only when no rows remain.
                    if (msg.arg1 == 1) {
                        mMenuAdapter.getmData().clear();
                    }
                    if (mMenuAdapter.getmData().size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    mMenuAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case SERVICE_ERROR:
                    isLoading = false;
                    // A service error shows the error layout but leaves the current rows in place.
                    // checkMemeber also sends this case, so a failed audit call shows the same
                    // layout.
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mMenuAdapter.notifyDataSetChanged();
                    break;
                case EXIT_APP:
                    // Posts a MessageEvent carrying 381 on the default EventBus. What happens next
                    // depends on its subscribers, and this screen does nothing more itself.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case CHECK_SUCCESS:
                    T.shortToast(MemberPassCheckActivity.this, "审核成功");
                    // The list is reloaded from page 1, so the reply clears the old rows and the
                    // audited member's state comes from the server.
                    currentPage = 0;
                    getClassData(++currentPage);
                    break;
                case CHECK_FAILED:
                    // The toast shows the result code string that the server returned.
                    T.shortToast(MemberPassCheckActivity.this, msg.obj.toString());
                    mMenuAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * The parameter shadows the currentPage field: the request uses the value passed in, and the
     * reply carries it to the handler in arg1. Pages are 1-based with 10 rows each, so page
     * 3 asks for rows 21 to 30.
     */
    private void getClassData(final int currentPage) {
        // isLoading is set on the calling thread before the worker starts, so scroll callbacks
        // that fire before the thread runs already see a request in flight.
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
                L.e("tag", "run: " + currentPage);
                // The application, preferences helper and web service are created on first use and
                // then reused by later calls.
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                // Requests 10 rows of the given page, passed as a string, for the intent's class
                // code, with the member id and login code taken from preferences.
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_MemberList
                        (getIntent().getStringExtra("classCode"), "0", String.valueOf(currentPage), "10", memberId, loginCode, "2");
                // The literal reply "error" is routed to the service-error case without any
                // parsing.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    ClassMemberListEntity resEntity = Utils.fromJson(gson, jsonStr, ClassMemberListEntity.class);
                    // An empty or non-JSON reply is shown as the network error view.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    // "88888" sends LOAD_SUCCESS with the data list, and "-55555" sends EXIT_APP.
                    // Any other code sends LOAD_FAILED, whose obj the handler does not read. Both
                    // page replies carry the requested page in arg1.
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = LOAD_FAILED;
                        msg.obj = resEntity.getRy_result();
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }


    /**
     * Sends one pass or reject request on a new thread and routes the reply to the handler, the
     * same way getClassData does. It does not set isLoading and sends no page number.
     */
    private void checkMemeber(final String classCode, final int type, final String memeberId) {
        new Thread() {
            @Override
            public void run() {
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_Audit
                        (classCode, "" + type, memeberId);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    ShortResEntity resEntity = Utils.fromJson(gson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    // Results are sorted by the same codes as the page load, but success here
                    // triggers CHECK_SUCCESS, which reloads the list, and any other code sends
                    // CHECK_FAILED with the code as its toast text.
                    if ("88888".equals(ry_result)) {
                        mHandler.sendEmptyMessage(CHECK_SUCCESS);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = CHECK_FAILED;
                        msg.obj = resEntity.getRy_result();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour is replaced by opening
        // ClassManagerActivity and calling removeActivity.
        startActivity(new Intent(MemberPassCheckActivity.this, ClassManagerActivity.class));
        removeActivity();
    }
}
