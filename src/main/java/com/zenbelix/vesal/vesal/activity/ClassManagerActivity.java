/*
 * Shows a paged, pull-to-refresh list of classes fetched from a study web service for the member
 * stored in SPUtils, with a swipe menu on each row whose items depend on the "from" extra.
 * getClassData calls the service on a background thread and posts one of four message codes to
 * mHandler. mHandler then updates the adapter, the refresh spinner and the no-data and
 * network-error views on the main thread. The scroll listener, onRefresh and mHandler share
 * currentPage and isLoading: a request sets isLoading, and the handler clears it on success, on a
 * failed result or on a service error, and records the page that arrived. Page 1 clears the
 * adapter rows before new ones are set; later pages are set without clearing.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.ClassManagerSwipeAdapter;
import com.zenbelix.vesal.vesal.adapter.OnItemClickListener;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.ClassListEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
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
 * As the refresh listener, this activity sends the swipe-down gesture, the no-data view, the
 * reload button and a child screen's result code 2 all through onRefresh.
 */
public class ClassManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ClassManagerSwipeAdapter mClassManagerSwipeAdapter;
    /**
     * These four codes are Message.what values posted from the worker thread to mHandler, so they
     * only need to differ from one another.
     */
    private final int EXIT_APP = 350;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAILED = 1;
    private final int SERVICE_ERROR= 397;


    /**
     * The "from" extra. Null gives the three-item menu, "admin" gives a single first item, and any
     * other value adds no menu items at all.
     */
    private String comeFrom;
    private LinearLayout mLinearLayoutNoData;
    private LinearLayout mLinearLayoutNetError;
    private MyApplication mMyApplication;
    /**
     * Along with mMyApplication and mStudyWebService, this is created lazily on the worker thread
     * by the first request and then reused.
     */
    private SPUtils spUtils;
    private StudyWebService mStudyWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manager);
        initView();
    }

    /**
     * Reads the extras, wires the list, its swipe menu and the back, no-data and reload views,
     * then requests page 1. The adapter must exist before any menu is created, because the menu
     * creator reads its rows.
     */
    private void initView() {
        comeFrom = getIntent().getStringExtra("from");
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            TextView textView = (TextView) findViewById(R.id.txt_class_manager_title);
            textView.setText(title);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        SwipeMenuRecyclerView mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeMenuRecyclerView.setHasFixedSize(true);
        mSwipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);

        // The menu creator uses its viewType argument as an index into the adapter's rows to fetch
        // the member counts.
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mClassManagerSwipeAdapter = new ClassManagerSwipeAdapter(this);
        mClassManagerSwipeAdapter.setOnItemClickListener(onItemClickListener);

        mSwipeMenuRecyclerView.setAdapter(mClassManagerSwipeAdapter);

        this.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        mLinearLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        // A tap on the empty view hides it, starts a refresh and shows the list again. LOAD_FAILED
        // is what hides the list when no rows remain.
        mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutNoData.setVisibility(View.GONE);
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });

        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // The reload button does not hide the error view itself. A later LOAD_SUCCESS or
        // LOAD_FAILED reply hides it, while another SERVICE_ERROR keeps it shown.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });

        // The pre-increment moves currentPage from 0 to 1 before the call, so the first request is
        // for page 1.
        getClassData(++currentPage);

    }

    /**
     * The last page loaded. onCreate and onRefresh pre-increment it from 0 to ask for page 1; the
     * next page asked for at the bottom of the list is currentPage + 1.
     */
    int currentPage = 0;
    /**
     * True while a page request is running, so the bottom of the list starts no second one.
     */
    private boolean isLoading;

    /**
     * The parameter shadows the field. The field changes only when mHandler gets LOAD_SUCCESS, so
     * a failed page leaves it as it was. For example, if page 3 fails, currentPage stays 2 and the
     * next scroll to the bottom asks for page 3 again.
     */
    private void getClassData(final int currentPage) {
        // This is set on the calling thread before the worker starts, so a second scroll event
        // that arrives before the reply already sees a request in flight.
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) ClassManagerActivity.this.getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mStudyWebService == null)
                {
                    mStudyWebService = new StudyWebService();
                }
                // Sends the page number and a page size of 10, both as strings, together with the
                // member id and login code read from SPUtils.
                String jsonStr = mStudyWebService.Ry_Study_Class_ByMemberId_List(String.valueOf(currentPage), "10",memberId, loginCode );

                // A literal "error" reply is not parsed and goes straight to the network error
                // view.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    ClassListEntity resEntity = Utils.fromJson(gson, jsonStr, ClassListEntity.class);
                    // An empty or non-JSON reply is shown as the network error view.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();

                    // A result code of "88888" is success and sends the row list, "-55555" sends
                    // EXIT_APP, and any other code sends LOAD_FAILED.
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        // arg1 carries the page this thread asked for. The handler uses it instead
                        // of the field, which another request may have changed by the time the
                        // reply arrives.
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = LOAD_FAILED;
                        // The result code is passed along in obj, but the LOAD_FAILED branch of
                        // the handler does not read it.
                        msg.obj = resEntity.getRy_result();
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();

    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // True once the list cannot scroll further down, which requests the page after the
            // last one loaded, unless a request is still running.
            if (!isLoading && !recyclerView.canScrollVertically(1)) {
                getClassData(currentPage + 1);
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Every menu item gets the same size, read from dimension resources in pixels.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.item_height);

            if (comeFrom != null)
            {
                // The admin menu has one item, which the click listener maps to the announcement
                // screen at menu position 0.
                if (comeFrom.equals("admin"))
                {
                    SwipeMenuItem settingItem = new SwipeMenuItem(ClassManagerActivity.this)
                            .setBackgroundDrawable(R.color.right_setting)
                            .setText("添加公告")
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(settingItem);
                }

            }else {
                SwipeMenuItem settingItem = new SwipeMenuItem(ClassManagerActivity.this)
                        .setBackgroundDrawable(R.color.right_setting)
                        .setText("设置")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(settingItem);

                // The label is a format string filled with the row's member count. The next item
                // uses the row's audit count the same way.
                SwipeMenuItem studentItem = new SwipeMenuItem(ClassManagerActivity.this)
                        .setBackgroundDrawable(R.color.right_student)
                        .setText(String.format(getString(R.string.list_item_txt_menu_student), mClassManagerSwipeAdapter.getmData().get(viewType).getMemberCount()))
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(studentItem);

                SwipeMenuItem checkItem = new SwipeMenuItem(ClassManagerActivity.this)
                        .setBackgroundDrawable(R.color.right_check)
                        .setText(String.format(getString(R.string.list_item_txt_menu_check), mClassManagerSwipeAdapter.getmData().get(viewType).getMemberAuditCount()))
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(checkItem);
            }

        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A position of -1 is handled as a refresh request instead of a row tap.
            if (position == -1) {
                onRefresh();
            } else {
                // Opens the class details screen with the tapped row's name, remark, audit flag
                // and class code.
                ClassListEntity.DataBean temp = mClassManagerSwipeAdapter.getmData().get(position);
                Intent intent = new Intent(ClassManagerActivity.this, CreateClassSuccessActivity.class);
                intent.putExtra("className", temp.getClassName());
                intent.putExtra("classContent", temp.getClassRemark());
                intent.putExtra("type", temp.getIsAudit());
                intent.putExtra("joinCode", temp.getClassCode());
                startActivity(intent);
            }
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The swiped menu is closed before the chosen action runs.
            closeable.smoothCloseMenu();
            // The row is looked up by adapter position before the "from" check, so every branch
            // acts on the row that was swiped.
            ClassListEntity.DataBean temp = mClassManagerSwipeAdapter.getmData().get(adapterPosition);
            if (comeFrom != null)
            {
                if (comeFrom.equals("admin"))
                {
                    if (menuPosition ==0)
                    {
                        Intent intent = new Intent(ClassManagerActivity.this, ReleaseAnnouncementActivity.class);
                        intent.putExtra("classCode",temp.getClassCode());
                        startActivity(intent);
                    }
                }
            }else
            {
                // Only right-side menu items are created, so this direction check passes for every
                // item that can be tapped in the owner menu.
                if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                    // Menu positions follow the order in which swipeMenuCreator added the items: 0
                    // is the first, 1 the member item and 2 the audit item.
                    if (menuPosition == 0) {
                        Intent intent = new Intent(ClassManagerActivity.this,CreateClassActivity.class);
                        intent.putExtra("classId",temp.getClassId());
                        intent.putExtra("className",temp.getClassName());
                        intent.putExtra("classRemark",temp.getClassRemark());
                        intent.putExtra("type",temp.getIsAudit());
                        intent.putExtra("btn","编辑");
                        // All three owner actions use request code 200. onActivityResult refreshes
                        // the list when one of them finishes with result code 2.
                        startActivityForResult(intent, 200);
                    } else if (menuPosition == 1) {
                        Intent intent = new Intent(ClassManagerActivity.this,MemberDeleteActivity.class);
                        intent.putExtra("classCode",temp.getClassCode());
                        intent.putExtra("className",temp.getClassName());
                        intent.putExtra("startFrom","ClassManagerActivity");
                        startActivityForResult(intent, 200);
                        // Unlike the edit item, the two member screens call removeActivity right
                        // after being started.
                        removeActivity();
                    } else if (menuPosition == 2) {
                        Intent intent = new Intent(ClassManagerActivity.this,MemberPassCheckActivity.class);
                        intent.putExtra("classCode",temp.getClassCode());
                        startActivityForResult(intent,200);
                        removeActivity();
                    }
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the list as it is.
        if (requestCode == 200 && resultCode == 2) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 and pre-incrementing always requests page 1, so LOAD_SUCCESS clears the
        // old rows before setting the new ones.
        mSwipeRefreshLayout.setRefreshing(true);
        currentPage = 0;
        getClassData(++currentPage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    /**
     * Created on the main thread during construction, so the callback runs there and may touch
     * views that the worker thread must not touch.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // arg1 is the page the request was sent for. Page 1 means a fresh load, so the
                    // old rows are dropped first.
                    currentPage = msg.arg1;
                    // A later page is set without clearing, so the rows already shown stay.
                    if (msg.arg1 == 1) {
                        mClassManagerSwipeAdapter.getmData().clear();
                    }
                    mClassManagerSwipeAdapter.setmData((List<ClassListEntity.DataBean>) msg.obj);
                    mClassManagerSwipeAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_FAILED:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // On a failed page 1, such as a refresh that returns a result code other than
                    // "88888", the rows are cleared. The empty check below then swaps the list for
                    // the no-data view. A failed later page leaves earlier rows and the list in
                    // place.
                    if (msg.arg1 == 1) {
                        mClassManagerSwipeAdapter.getmData().clear();
                    }
                    if (mClassManagerSwipeAdapter.getmData().size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    mClassManagerSwipeAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case EXIT_APP:
                    // session expired: ask for a new login
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;

                // The adapter rows and list visibility are left untouched; only the spinner stops
                // and the error view is shown.
                case SERVICE_ERROR:
                    isLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });


}
