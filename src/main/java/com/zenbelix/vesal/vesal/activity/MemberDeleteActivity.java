/*
 * Shows a paged list of one class's members, fetched on background threads from StudyWebService
 * and handed to the UI thread through mHandler as Messages keyed by the what codes below.
 * Pull-to-refresh, the no-data view, the reload icon and a successful delete all reset currentPage
 * to 0 and request page 1, which the handler treats as a replacement of the list; reaching the
 * bottom of the list requests the next page, guarded by isLoading. Unless the intent's startFrom
 * extra is "MyClassActivity", each row gets a right-swipe delete item that, after a confirmation
 * dialog, calls deleteStudent. The intent must carry non-null startFrom and className extras,
 * because both are dereferenced directly.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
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

public class MemberDeleteActivity extends BaseActivity {
    private Activity mContext;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    private LinearLayout mLinearLayoutNoData, mLinearLayoutNetError;
    /**
     * These what codes are the only contract between the worker threads and mHandler, so each
     * value must stay distinct from the others.
     */
    private final int EXIT_APP = 350;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAILED = 1;
    private final int SERVICE_ERROR = 397;
    private final int DELETE_SUCCESS = 2;
    private final int DELETE_FAILED = 3;
    /**
     * The last page loaded (1-based). Resetting to 0 and calling getClassData(++currentPage)
     * requests page 1; the handler treats a reply for page 1 as "replace the list" rather than
     * "append". isLoading is true while a page request runs.
     */
    int currentPage = 0;
    private boolean isLoading;
    /**
     * Both are resolved lazily on first use, from the UI thread (swipe menu) or a worker thread
     * (getClassData), whichever runs first.
     */
    private SPUtils spUtils;
    private MyApplication mMyApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the swipe refresh layout, the recycler view, the no-data view, the
        // network error view, the back image and the title used below.
        setContentView(R.layout.activity_my_class_list);
        mContext = this;
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeMenuRecyclerView.setHasFixedSize(true);

        mSwipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);
        // Without a menu creator the rows have no swipe menu, so the menu click listener
        // registered next can never be reached in that case.
        if (!getIntent().getStringExtra("startFrom").equals("MyClassActivity")){
            mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        }
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        // Field initializers run before onCreate, so the listeners declared further down already
        // exist when they are passed in here.
        mMenuAdapter = new MenuAdapter(this);
        mMenuAdapter.setOnItemClickListener(onItemClickListener);
        mSwipeMenuRecyclerView.setAdapter(mMenuAdapter);

        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reopens ClassManagerActivity unless this screen was opened from
                // MyClassActivity, and in both cases the current activity is then removed.
                if (!getIntent().getStringExtra("startFrom").equals("MyClassActivity")){
                    startActivity(new Intent(MemberDeleteActivity.this, ClassManagerActivity.class));
                }
                removeActivity();
            }
        });
        mLinearLayoutNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        // Tapping the no-data view hides it, reloads page 1 and shows the swipe layout again,
        // which the LOAD_FAILED branch hides when the list is empty.
        mLinearLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutNoData.setVisibility(View.GONE);
                mOnRefreshListener.onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        mLinearLayoutNetError = (LinearLayout) findViewById(R.id.layout_net_error);
        // The network error view is not hidden here; LOAD_SUCCESS or LOAD_FAILED hides it once the
        // reply arrives, and SERVICE_ERROR leaves it visible.
        mLinearLayoutNetError.findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRefreshListener.onRefresh();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
        String className = getIntent().getStringExtra("className");
        TextView title = (TextView) findViewById(R.id.txt_student_list_title);
        // Long names are cut to six characters: a ten-character name "ABCDEFGHIJ" gives
        // "ABCDEF...列表", while a name of six or fewer characters is kept whole.
        if (className.length() > 6) {
            title.setText(className.substring(0, 6) + "...列表");
        } else {
            title.setText(className + "列表");
        }
        // The pre-increment moves currentPage from 0 to 1 before the call, so the first request is
        // for page 1.
        getClassData(++currentPage);
    }

    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 0;
            getClassData(++currentPage);
        }
    };

    /**
     * The next page is requested as currentPage + 1 without changing the field; only a
     * LOAD_SUCCESS reply updates currentPage, so a failed page is asked for again on the next
     * scroll.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // This fires on every scroll callback while the list cannot move further down; only
            // one request for the page after the last one loaded runs at a time.
            if (!isLoading && !recyclerView.canScrollVertically(1)) {
                // 滑到底部时加载下一页
                getClassData(currentPage + 1);
            }
        }
    };
    private MenuAdapter mMenuAdapter;

    /**
     * 设置侧滑菜单
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                 int viewType) {
            // The single delete item goes into the right menu only, which is why the click
            // listener acts only on RIGHT_DIRECTION.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = getResources().getDimensionPixelSize(R.dimen.item_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackgroundDrawable(R.color.red_normal)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
    //点击全局item进入学生详情
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Without a connection only a toast is shown; otherwise position indexes the adapter's
            // current data list to pick the member whose details are opened.
            if (!NetUtils.isConnected(MemberDeleteActivity.this)) {
                T.shortToast(MemberDeleteActivity.this, "请检查您的网络~");
            } else {
                Intent intent = new Intent(MemberDeleteActivity.this, UserAllInfoActivity.class);
                intent.putExtra("memberID", mMenuAdapter.getmData().get(position).getMemberId());
                startActivity(intent);
            }
        }
    };
    //点击侧滑菜单
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            // 先关闭菜单
            closeable.smoothCloseMenu();
            // 右侧菜单
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // Lazy lookup is needed here as well, because a swipe can happen before the first
                // getClassData thread has set these fields.
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                final String memberId = spUtils.getString("MemberId");
                final String rowMemberId = mMenuAdapter.getmData().get(adapterPosition).getMemberId();

                // Comparing the stored MemberId with the row's member keeps users from deleting
                // their own membership; that case shows a toast instead of a dialog.
                if (memberId.equals(rowMemberId)){
                    T.shortToast(MemberDeleteActivity.this,"请勿删除自己");
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(MemberDeleteActivity.this);
                    builder.setTitle("警告");
                    builder.setMessage("是否确定退出该班级");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The member was taken when the menu was clicked, so a reload while
                            // the dialog is open does not change who is removed.
                            deleteStudent(getIntent().getStringExtra("classCode"), rowMemberId);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            T.shortToast(MemberDeleteActivity.this,"放弃删除该学生");
                        }
                    });
                    // setCancelable(false) is applied to the shown dialog, so it can be closed
                    // only through its two buttons.
                    builder.show().setCancelable(false);
                }
            }
        }
    };

    //请求班级成员列表数据
    private void getClassData(final int currentPage) {
        // The flag is set on the UI thread before the thread starts, so scroll callbacks that
        // arrive in between cannot start a second request.
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
                // This currentPage is the parameter, fixed when the request started. The reply
                // carries it to the handler in arg1.
                L.e("tag", "run: " + currentPage);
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
                // The page number is sent as text together with the class code and the stored
                // MemberId and loginCode; this call blocks, which is why it runs off the UI
                // thread.
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_MemberList(
                        getIntent().getStringExtra("classCode"), "1", String.valueOf(currentPage), "10", memberId, loginCode,"2");
                // The literal "error" reply is mapped to SERVICE_ERROR, the same outcome as a
                // reply that cannot be parsed.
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
                    if ("88888".equals(ry_result)) {
                        // Message.obtain takes a message from the system pool; the row list
                        // travels in obj and the requested page number travels in arg1.
                        Message msg = Message.obtain();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        msg.arg1 = currentPage;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        // A "-55555" result skips the list update entirely and asks the handler to
                        // post the EXIT_APP event.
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

    //删除某一学生
    private void deleteStudent(final String classCode, final String memberId) {
        new Thread() {
            @Override
            public void run() {
                // This logs the activity's currentPage field, which has no part in the delete
                // request.
                L.e("tag", "run: " + currentPage);

                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                String jsonStr = mStudyWebService.Ry_Study_ClassMember_Del(
                        classCode, memberId);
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
                        // Success carries no payload; the handler itself reloads page 1 so the
                        // removed member disappears from the list.
                        mHandler.sendEmptyMessage(DELETE_SUCCESS);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        // The unrecognised result code is sent as obj, and the handler shows it
                        // directly in a toast.
                        Message msg = Message.obtain();
                        msg.what = DELETE_FAILED;
                        msg.obj = resEntity.getRy_result();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    //网络框架
    private StudyWebService mStudyWebService;


    /**
     * 处理handler返回值
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        // The Handler is created during field initialisation on the UI thread, so every callback
        // below runs on the main looper and may touch views.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SERVICE_ERROR:
                    // A service error leaves the rows already shown in place and clears isLoading,
                    // so a later scroll to the bottom can retry the request.
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_SUCCESS://获得数据成功
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // arg1 is the page this reply answers. With page 3 loaded, a refresh reply for
                    // page 1 clears the list and sets currentPage back to 1.
                    currentPage = msg.arg1;
                    if (msg.arg1 == 1) {
                        mMenuAdapter.getmData().clear();
                    }
                    // The clear above is what makes a page-1 reply replace the rows rather than
                    // add to whatever was shown before.
                    mMenuAdapter.setmData((List<ClassMemberListEntity.DataBean>) msg.obj);
                    mMenuAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_FAILED://获取数据失败
                    isLoading = false;
                    mLinearLayoutNetError.setVisibility(View.GONE);
                    // currentPage is left as it was here. Only an empty list after this step
                    // switches to the no-data view; otherwise the rows already loaded stay
                    // visible.
                    if (msg.arg1 == 1) {
                        mMenuAdapter.getmData().clear();
                    }
                    if (mMenuAdapter.getmData().size() == 0) {  //没有数据
                        mSwipeRefreshLayout.setVisibility(View.GONE);//取消mSwipeRefreshLayout显示
                        mLinearLayoutNoData.setVisibility(View.VISIBLE);//布局框显示
                    }
                    mMenuAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case DELETE_SUCCESS://删除用户
                    T.shortToast(MemberDeleteActivity.this, "删除成功");
                    // Result code 2 tells the caller that membership changed; currentPage is then
                    // reset and page 1 is reloaded.
                    MemberDeleteActivity.this.setResult(2);
                    currentPage = 0;
                    getClassData(++currentPage);
                    break;
                case DELETE_FAILED://删除用户失败
                    T.shortToast(MemberDeleteActivity.this, msg.obj.toString());
                    break;
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // The event is posted on the default EventBus with the int message 381, for
                    // whichever subscriber handles it.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });


    //返回键
    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the back image: reopen
        // ClassManagerActivity unless started from MyClassActivity, then remove this activity.
        if (!getIntent().getStringExtra("startFrom").equals("MyClassActivity")){
            startActivity(new Intent(MemberDeleteActivity.this, ClassManagerActivity.class));
        }
        removeActivity();
    }
}
