/*
 * Shows the signed-in member's classes in a paged list with pull-to-refresh, and lets them open a
 * class, view its members, or leave it. Each request runs on a new background thread that reads
 * MemberId (and loginCode for loading) from the application's SPUtils, calls StudyWebService and
 * posts a message to mHandler. The handler then updates the adapter, currentPage, isLoading and
 * the no-data and network-error views on the main thread. Page 1 is requested on create, on
 * refresh, after leaving a class and from both retry views; later pages are requested when the
 * list can scroll no further down.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.ClassManagerSwipeAdapter;
import com.zenbelix.vesal.vesal.adapter.OnItemClickListener;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.ClassListEntity;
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

/**
 * 我的班级列表
 *
 */
public class MyClassActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Codes for messages sent to mHandler; they must stay distinct because handleMessage
     * dispatches on msg.what alone.
     */
    private final int EXIT_APP = 350;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAILED = 1;
    private static final int EXIT_CLASS_SUCCESS = 2;
    private static final int EXIT_CLASS_FAILED = 3;
    private final int SERVICE_ERROR = 397;
    private Activity mContext;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    private ClassManagerSwipeAdapter mClassManagerSwipeAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The last page loaded; the bottom of the list asks for the next one unless isLoading.
     */
    int currentPage = 0;
    /**
     * Set by getClassData and cleared only by the LOAD_SUCCESS, LOAD_FAILED and SERVICE_ERROR
     * cases, so repeated scroll events at the bottom do not start overlapping page requests.
     */
    private boolean isLoading;
    private StudyWebService mStudyWebService;
    private MyApplication mMyApplication;
    private SPUtils spUtils;
    private LinearLayout mLinearnLayoutNoData;
    private LinearLayout mLinearLayoutNetError;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 滑到底部时加载下一页
            if (!isLoading && !recyclerView.canScrollVertically(1)) {
                // With page 1 shown this asks for page 2; currentPage itself moves to 2 only when
                // that reply reaches LOAD_SUCCESS, so a failed page is requested again on the next
                // scroll.
                MyClassActivity.this.getClassData(currentPage + 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        mContext = this;
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);

        // 使用LinearLayout。
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeMenuRecyclerView.setHasFixedSize(true); // 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        mSwipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 菜单点击监听。
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mClassManagerSwipeAdapter = new ClassManagerSwipeAdapter(this);
        mClassManagerSwipeAdapter.setOnItemClickListener(onItemClickListener);
        mSwipeMenuRecyclerView.setAdapter(mClassManagerSwipeAdapter);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 is returned to the calling activity before removeActivity; the
                // system back path in onBackPressed sets no result.
                setResult(2);
                removeActivity();
            }
        });

        // Tapping the no-data view undoes what LOAD_FAILED did when the adapter was empty: it
        // hides this view, reloads page 1 and shows the list again.
        mLinearnLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        mLinearnLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearnLayoutNoData.setVisibility(View.GONE);
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });

        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // Only the reload icon inside the error view retries; the error view stays visible until
        // the next LOAD_SUCCESS or LOAD_FAILED hides it.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        // The pre-increment turns the initial 0 into 1, so the first request is page 1, which
        // clears the adapter when its reply arrives.
        getClassData(++currentPage);
    }

    /**
     * The parameter shadows the field and is captured for the thread, then sent back in msg.arg1
     * so the handler knows which page a reply belongs to. A reply of "error" or one that does not
     * parse gives SERVICE_ERROR, ry_result "88888" gives LOAD_SUCCESS with the rows, "-55555"
     * gives EXIT_APP, and any other value gives LOAD_FAILED carrying that value.
     */
    private void getClassData(final int currentPage) {
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
                // These shared fields are filled lazily, here on the worker thread and also in the
                // swipe-menu listener and exitClass, whichever runs first.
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
                // Page number and a fixed page size of 10 are sent as strings along with the
                // stored member id and login code.
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_ClassList(String.valueOf(currentPage), "10", memberId, loginCode);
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
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Both menu items use the same item_width and item_height dimensions, so the two
            // buttons are equal in size.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.item_height);

            SwipeMenuItem readMore = new SwipeMenuItem(mContext)
                    .setBackgroundDrawable(R.color.right_setting) // 点击的背景。
                    .setText("查看") // 文字。
                    .setTextColor(Color.WHITE) // 文字颜色。
                    .setWidth(width) // 宽，设置为-1表示填满。
                    .setHeight(height); // 高。
            // The order of addMenuItem fixes menuPosition: this item is 0 and the exit item is 1,
            // which menuItemClickListener depends on.
            swipeRightMenu.addMenuItem(readMore);// 添加右侧菜单。

            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackgroundDrawable(R.color.red_normal) // 点击的背景。
                    .setText("退出") // 文字。
                    .setTextColor(Color.WHITE) // 文字颜色。
                    .setWidth(width) // 宽，设置为-1表示填满。
                    .setHeight(height); // 高。

            swipeRightMenu.addMenuItem(deleteItem);


        }
    };

    /**
     * Item的点击监听。
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A position of -1 is treated as a reload request; any other value indexes the
            // adapter's current data.
            if (position == -1) {
                onRefresh();
            } else {
                ClassListEntity.DataBean temp = mClassManagerSwipeAdapter.getmData().get(position);
                // The class's name, remark, audit flag and code are passed as extras; the activity
                // is started without a request code.
                Intent intent = new Intent(MyClassActivity.this, CreateClassSuccessActivity.class);
                intent.putExtra("className", temp.getClassName());
                intent.putExtra("classContent", temp.getClassRemark());
                intent.putExtra("type", temp.getIsAudit());
                intent.putExtra("joinCode", temp.getClassCode());
                startActivity(intent);
            }
        }
    };

    /**
     * 菜单点击监听。
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            // Only right-side menus are handled; menuPosition 0 opens MemberDeleteActivity for the
            // row's class, and 1 leaves the class.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) { // 右侧菜单。
                if (menuPosition == 0) {
                    Intent intent = new Intent(MyClassActivity.this, MemberDeleteActivity.class);
                    intent.putExtra("className", mClassManagerSwipeAdapter.getmData().get(adapterPosition).getClassName());
                    intent.putExtra("classCode", mClassManagerSwipeAdapter.getmData().get(adapterPosition).getClassCode());
                    intent.putExtra("startFrom", "MyClassActivity");
                    startActivity(intent);
                }
                if (menuPosition == 1) {
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = mMyApplication.getSpUtils();
                    }
                    String memberId = spUtils.getString("MemberId");
                    String createId = mClassManagerSwipeAdapter.getmData().get(adapterPosition).getMemberId();
                    // Taken now: the list may reload while the dialog is open.
                    final String classCode = mClassManagerSwipeAdapter.getmData().get(adapterPosition).getClassCode();
                    // A member whose id equals the row's creator id gets a refusal toast instead
                    // of the dialog, so a class's creator cannot leave it from here.
                    if (!memberId.equals(createId)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyClassActivity.this);
                        builder.setTitle("警告");
                        builder.setMessage("是否确定退出该班级");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitClass(classCode);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                T.shortToast(MyClassActivity.this, "放弃退出班级");
                            }
                        });
                        // Making the shown dialog non-cancelable means it closes only through one
                        // of its two buttons.
                        builder.show().setCancelable(false);
                    } else {
                        T.shortToast(MyClassActivity.this, "管理员不能退出自己的班级");
                    }
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 200 and result code 2 reloads the list from page 1; other
        // results are ignored.
        if (requestCode == 200 && resultCode == 2) {
            onRefresh();
        }
    }

    /**
     * Resets to page 1 whether or not a load is running. Because the page-1 reply clears the
     * adapter first, refreshed rows replace the old ones rather than appending to them.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        currentPage = 0;
        getClassData(++currentPage);
    }

    /**
     * Follows the same thread-and-handler pattern as getClassData, but sends only the class code
     * and MemberId. "88888" triggers a reload from page 1 through EXIT_CLASS_SUCCESS, "-55555"
     * gives EXIT_APP, and any other result is shown as a toast.
     */
    private void exitClass(final String classCode) {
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
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_Del(classCode, memberId);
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
                        mHandler.sendEmptyMessage(EXIT_CLASS_SUCCESS);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = EXIT_CLASS_FAILED;
                        msg.obj = resEntity.getRy_result();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Unlike the back arrow, this path finishes without calling setResult(2).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }


    /**
     * Created while the activity is constructed, so it binds to the main looper and every case
     * here can touch views; returning false also passes each message to Handler.handleMessage,
     * which this plain Handler leaves empty.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // arg1 is the page the reply is for: page 1 replaces the rows.
                    currentPage = msg.arg1;
                    if (msg.arg1 == 1) {
                        mClassManagerSwipeAdapter.getmData().clear();
                    }
                    mClassManagerSwipeAdapter.setmData((List<ClassListEntity.DataBean>) msg.obj);
                    mClassManagerSwipeAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // A failed page 1 clears the rows, and an empty adapter swaps the list for the
                // no-data view. For example, a refresh that fails shows no-data, while a failed
                // page 3 keeps the 20 rows already shown.
                case LOAD_FAILED:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (msg.arg1 == 1) {
                        mClassManagerSwipeAdapter.getmData().clear();
                    }
                    if (mClassManagerSwipeAdapter.getmData().size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mLinearnLayoutNoData.setVisibility(View.VISIBLE);
                    }
                    mClassManagerSwipeAdapter.notifyDataSetChanged();
                    L.e("tag", "handleMessage: " + msg.obj.toString());
                    break;
                // Leaving a class reloads from page 1 so the removed class drops out of the list.
                case EXIT_CLASS_SUCCESS:
                    T.shortToast(MyClassActivity.this, "退班成功");
                    currentPage = 0;
                    getClassData(++currentPage);
                    break;
                case EXIT_CLASS_FAILED:
                    T.shortToast(MyClassActivity.this, msg.obj.toString());
                    break;
                // Posts a MessageEvent with int message 381 on the default EventBus; nothing else
                // on this screen changes.
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                // The error view is shown without hiding the list, and isLoading is cleared so
                // scrolling can retry.
                case SERVICE_ERROR:
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
            return false;
        }
    });

}
