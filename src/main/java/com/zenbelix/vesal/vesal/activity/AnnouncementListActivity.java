/*
 * Lists class announcements page by page from a web service. It supports pull-to-refresh and loads
 * the next page when the list is scrolled to the bottom. When the type extra is "1" it also offers
 * a swipe menu to delete an item. Each network call runs on a new plain thread and reports back
 * through mHandler, where the views are updated. Shared state is currentPage, the last page whose
 * data arrived, and isLoading, set when a page request starts and cleared by its reply. Server
 * result 88888 means success, -55555 posts an exit event, and any other code is treated as a
 * failed load.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.AnnouncementListAdapter;
import com.zenbelix.vesal.vesal.adapter.OnItemClickListener;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.AnnouncementListEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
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

public class AnnouncementListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout mLinearLayoutNoData;
    private LinearLayout mLinearLayoutNetError;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SPUtils spUtils;
    private MyApplication mMyApplication;
    private StudyWebService mStudyWebService;
    /**
     * The four message codes must stay distinct because mHandler switches on them; LOAD_SUCCESS is
     * 0 and LOAD_FAILED is 1.
     */
    private final int EXIT_APP = 0x15E;
    private AnnouncementListAdapter mAnnouncementListAdapter;
    private String comeFrom;
    private final int LOAD_SUCCESS = 0x000;    //数据加载成功
    private final int LOAD_FAILED = 1;  //服务成功，但是服务器返回错误信息
    private final int SERVICE_ERROR = 0x18D;    //服务器错误

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        initView();
    }

    private void initView() {
        // Without a title extra the header keeps the layout's own text.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            TextView txtTitle = (TextView) findViewById(R.id.txt_class_manager_title);
            txtTitle.setText(title);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        SwipeMenuRecyclerView mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list view's own
        // size, so it can skip relayout of the view itself.
        mSwipeMenuRecyclerView.setHasFixedSize(true);
        mSwipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        mAnnouncementListAdapter = new AnnouncementListAdapter(this);
        mAnnouncementListAdapter.setOnItemClickListener(onItemClickListener);
        mSwipeMenuRecyclerView.setAdapter(mAnnouncementListAdapter);

        //返回
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        //加载无数据时的界面
        mLinearLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        // Tapping the empty-state view hides it, reloads from page 1 and shows the list again.
        mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutNoData.setVisibility(View.GONE);
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        //网络错误的情况
        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // The error view stays visible here until a success or failure reply hides it in the
        // handler.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                //显示swipe
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        // Pre-increment, so the first request is page 1. The handler clears old rows only for a
        // reply to page 1.
        getClassData(++currentPage);
    }

    /**
     * Fetches one page of ten announcements for the type extra, using the member id and login code
     * kept in preferences. The page number rides in arg1 so the handler knows which page arrived.
     * The "error" string or an unparsable body becomes SERVICE_ERROR, result 88888 carries the
     * data list, -55555 becomes EXIT_APP, and any other code is sent as LOAD_FAILED with that
     * code.
     */
    private void getClassData(final int currentPage) {
        // Set before the thread starts so that a scroll callback arriving meanwhile does not start
        // a second request. The LOAD_SUCCESS, LOAD_FAILED and SERVICE_ERROR replies clear it.
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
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
                String jsonStr = mStudyWebService.Ry_Study_ClassNotice_MemberList(String.valueOf(currentPage), "10", getIntent().getStringExtra("type"), memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.v("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    AnnouncementListEntity resEntity = Utils.fromJson(gson, jsonStr, AnnouncementListEntity.class);
                    // An empty or non-JSON reply is shown as the network error view.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        // currentPage only advances when the handler receives this success, so a
                        // page that failed is requested again on the next scroll to the bottom.
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {    //退出到登录界面
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {    //服务器返回错误信息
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
     * Last page loaded. 0 means none yet, and onRefresh resets it to 0 before incrementing.
     * isLoading is true while a page request runs.
     */
    private int currentPage = 0;
    private boolean isLoading;

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false at the bottom. A scroll callback that ends there
            // requests the page after the last one loaded, unless a request is still running.
            if (!isLoading && !recyclerView.canScrollVertically(1)) {
                // Example: with pages 1 and 2 loaded, currentPage is 2 and reaching the bottom
                // asks for page 3. If page 3 fails, currentPage stays 2 and the next bottom scroll
                // asks for page 3 again.
                getClassData(currentPage + 1);
            }
        }
    };
    /**
     * Adds a red delete item on the right only when the type extra is "1"; other types get no
     * swipe menu. The item's size comes from the item_width and item_height dimensions.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.item_height);
            String type = getIntent().getStringExtra("type");
            if (type != null && "1".equals(type)) {
                SwipeMenuItem check = new SwipeMenuItem(AnnouncementListActivity.this)
                        .setBackgroundDrawable(R.color.red_normal)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(check);
            }
        }
    };
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A position of -1 reloads from page 1; any other position must index the adapter's
            // current data list.
            if (position == -1) {
                onRefresh();
            } else {
                //跳转到详情界面
                AnnouncementListEntity.DataBean temp = mAnnouncementListAdapter.getmData().get(position);
                // The detail screen receives header text plus the item's title, content and add
                // time as extras.
                Intent intent = new Intent(AnnouncementListActivity.this, ReleaseAnnouncementActivity.class);
                intent.putExtra("txt_title", "公告详情");
                intent.putExtra("title", temp.getNoticeTitle());
                intent.putExtra("content", temp.getNoticeContent());
                intent.putExtra("time", temp.getAddTime());
                startActivity(intent);
            }
        }
    };
    /**
     * 菜单项按钮点击事件监听器
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu is closed first, and the row is read before the dialog opens. The id
            // deleted is therefore the one swiped, even if the list is reloaded while the dialog
            // is showing.
            closeable.smoothCloseMenu();
            final AnnouncementListEntity.DataBean temp = mAnnouncementListAdapter.getmData().get(adapterPosition);
            AlertDialog.Builder builder = new AlertDialog.Builder(AnnouncementListActivity.this);
            builder.setTitle("警告");
            builder.setMessage("是否确定删除该公告");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteAnnounceMent(temp.getClassNoticeId());
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    T.shortToast(AnnouncementListActivity.this, "放弃删除该公告");
                }
            });
            // setCancelable(false) on the shown dialog stops back presses and outside taps from
            // dismissing it, so the user must pick one of the two buttons.
            builder.show().setCancelable(false);
        }
    };

    /**
     * 删除公告
     */
    private void deleteAnnounceMent(final String id) {
        new Thread() {
            @Override
            public void run() {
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
                String jsonStr = mStudyWebService.Ry_Study_ClassNotice_Del(id, memberId, loginCode);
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
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {    //退出到登录界面
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {    //服务器返回错误信息
                        Message msg = Message.obtain();
                        msg.what = LOAD_FAILED;
                        msg.obj = resEntity.getRy_result();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }


    /**
     * Built on the thread that constructs the activity, normally the main thread, so its callback
     * may touch views for messages posted from the worker threads.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:  //加载成功
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // A non-null obj is a page list; a null obj comes from a successful delete and
                    // triggers onRefresh, which reloads page 1.
                    if (msg.obj != null) {
                        // Only a reply to page 1 (arg1) clears existing rows first. Later pages go
                        // straight to setmData.
                        currentPage = msg.arg1;
                        if (msg.arg1 == 1) {
                            mAnnouncementListAdapter.getmData().clear();
                        }
                        mAnnouncementListAdapter.setmData((List<AnnouncementListEntity.DataBean>) msg.obj);
                        mAnnouncementListAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        onRefresh();
                    }
                    break;
                case LOAD_FAILED:   //加载失败
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // A failed page 1, from a refresh or the first load, empties the list, while a
                    // failed later page keeps the rows already shown. Only an empty list is
                    // swapped for the no-data view.
                    if (msg.arg1 == 1) {
                        mAnnouncementListAdapter.getmData().clear();
                    }
                    if (mAnnouncementListAdapter.getmData().size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    mAnnouncementListAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Shows the error view without touching the rows or currentPage, so the next
                // bottom scroll retries the same next page.
                case SERVICE_ERROR:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case EXIT_APP:
                    // Posts code 381 on the default EventBus; this screen does nothing else for
                    // this reply.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing here
            // since it is not overridden.
            return false;
        }
    });

    @Override
    public void onRefresh() {
        // Shows the spinner, resets currentPage to 0 and requests page 1, whose reply clears the
        // old rows before the new ones are set.
        mSwipeRefreshLayout.setRefreshing(true);
        currentPage = 0;
        getClassData(++currentPage);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then removeActivity, as with the back arrow.
        super.onBackPressed();
        removeActivity();
    }
}
