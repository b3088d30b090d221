/*
 * Shows a scrollable list of entries that is fetched page by page from OtherWebService, with a
 * blocking loading dialog, pull-to-refresh and load-more. onCreate reads the intent extras, init
 * binds the views, initClickListener wires back and load-more, and setDatas starts the first
 * request. Each request runs on a new worker thread, parses the JSON with Gson and posts a what
 * code and the data list to mHandler, which changes beanList and the views on the UI thread. The
 * page, isRefresh and beanList fields are shared across these calls and decide whether a result
 * builds the adapter, replaces the list or extends it.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.ContentListAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.StructListEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 内容列表页面(人体构造、测验练习)
 */

public class ContentListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView goBack;
    private TextView pageTitle;
    /**
     * setDatas shows one of netErrorLyout and normalLayout depending on connectivity, while
     * DATA_FAIL hides both and shows noDataLayout instead.
     */
    private LinearLayout netErrorLyout, normalLayout;

    private RelativeLayout noDataLayout, head;
    private MyRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView reload;

    /**
     * These are the what codes that worker threads post to mHandler, and they only need to be
     * distinct from one another.
     */
    private final int SYSTEM_ERROR = 0x211;  //连接服务器错误
    private final int EXIT_APP = 0x196;
    private final int DATA_OK = 0x35f;  //加载好数据
    private final int DATA_FAIL = 0x167;  //数据加载失败
    private final int MORE_FAIL = 0x24e;  //更多的失败
    private final int LOAD_MORE_OK = 0x4f; //加载更多成功
    private final int NO_MORE_DATA = 0x23;  //没有更多数据了

    private LoadingDialog mLoadingDialog;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private String memberId, loginCode;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    /**
     * setAdapter passes this list to ContentListAdapter, and later results change it in place and
     * call notifyDataSetChanged instead of creating a new adapter.
     */
    private List<StructListEntity.DataBean> beanList;
    private ContentListAdapter mAdapter;
    private Transformation transformation;
    /**
     * The 1-based page number sent with each request. addMoreDatas advances it before requesting
     * and steps it back on failure, and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Chooses in DATA_OK between appending and building the adapter or replacing the contents.
     * Once onRefresh sets it, nothing here sets it back to false.
     */
    private boolean isRefresh = false;
    private String queryType;
    private String typeId;
    private String functionType;
    private String typeName; //页面标题
    private String titleName; //标题下面的分类名称
    /**
     * Defaults to true when the "showHead" extra is missing, and init hides the head banner when
     * it is false.
     */
    private boolean isShowHead;

    /**
     * This handler is created on the main thread without an explicit Looper, so handleMessage runs
     * on the UI thread, and worker threads post here instead of touching views. Every branch
     * dismisses the non-cancelable loading dialog, because nothing else closes it once a request
     * is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.v("osijsjjsjsjsj", page + "");
            switch (msg.what) {
                case SYSTEM_ERROR: //连接服务器错误
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(ContentListActivity.this, "连接服务器出错~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EXIT_APP:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    // Posts a MessageEvent holding 381 on the default EventBus, and this branch
                    // leaves the list and layouts as they are.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DATA_OK: //列表数据请求OK
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    List<StructListEntity.DataBean> dataBeanList = (List<StructListEntity.DataBean>) msg.obj;
                    // On a first load, for example 20 items with beanList null, a new list is
                    // created, the 20 items are appended and setAdapter builds the adapter. On a
                    // refresh, the existing items are cleared and replaced by the 20 new ones.
                    if (!isRefresh) {
                        if (beanList == null) {
                            beanList = new ArrayList<>();
                        }
                        beanList.addAll(dataBeanList);
                        setAdapter();
                    } else {
                        if (beanList != null) {
                            beanList.clear();
                        }
                        beanList.addAll(dataBeanList);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setRefreshing(false);
                    }
                    break;
                case LOAD_MORE_OK: //加载更多成功
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    List<StructListEntity.DataBean> list = (List<StructListEntity.DataBean>) msg.obj;
                    // Appends the next page, so after page 2 a list of 20 grows to 40, and the
                    // adapter is only notified.
                    beanList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                case NO_MORE_DATA: //没有更多数据
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(ContentListActivity.this, "没有更多了~");
                    break;
                case DATA_FAIL:  //数据加载失败
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(ContentListActivity.this, "数据异常~");
                    // The list is hidden on a failed first or refresh load, while MORE_FAIL below
                    // keeps the loaded items visible.
                    noDataLayout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    netErrorLyout.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case MORE_FAIL: //加载更多失败
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(ContentListActivity.this, "数据异常~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_list);
        // The "pageTitle" extra goes to titleName, shown in tv_second_name under the title, and
        // "typeName" becomes the text of the page title view.
        if (getIntent() != null) {
            Intent intent = getIntent();
            titleName = intent.getStringExtra("pageTitle");
            queryType = intent.getStringExtra("queryType"); //查询类型
            typeId = intent.getStringExtra("typeId");
            isShowHead = intent.getBooleanExtra("showHead", true);
            functionType = intent.getStringExtra("functionType");
            typeName = intent.getStringExtra("typeName"); //页面标题
        }
        // Extras must be read before init, which uses isShowHead and titleName, and views must be
        // bound before listeners and setDatas use them.
        init();
        initClickListener();
        setDatas();
    }

    /**
     * Loads the current page into the list. It shows the non-cancelable dialog and the refresh
     * spinner, picks the layout from connectivity, reads the credentials and then requests page
     * "page" with a size of 20 on a worker thread.
     */
    private void setDatas() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(ContentListActivity.this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        mRefreshLayout.setRefreshing(true);
        noDataLayout.setVisibility(View.GONE);
        // The reload button gets its click listener only in this offline branch.
        if(!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
            netErrorLyout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            reload.setOnClickListener(this);
            mRefreshLayout.setRefreshing(false);
        }else {
            netErrorLyout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Credentials are read from SPUtils on the UI thread before the thread starts and are sent
        // with every request.
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");
        // The network call runs off the UI thread, and its outcome reaches the views only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The service and Gson instances are created lazily and reused by addMoreDatas.
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String jsonStr = mOtherWebService.Ry_Total_PeopleStruct_List(queryType, typeId, functionType, String.valueOf(page), "20", memberId, loginCode);
                // A response of exactly "error" is reported as a server connection error and is
                // not parsed.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    StructListEntity structListEntity = Utils.fromJson(mGson, jsonStr, StructListEntity.class);
                    // An empty or malformed body has no result code and goes to DATA_FAIL.
                    String ry_result = structListEntity == null ? null : structListEntity.getRy_result();
                    // "88888" posts the data list, "-55555" posts EXIT_APP and any other code
                    // posts DATA_FAIL. Unlike addMoreDatas, "-10208" has no own case here, so it
                    // also ends in DATA_FAIL.
                    if ("88888".equals(ry_result)) {
                        // This local list shadows the field, and the field is only changed on the
                        // UI thread when the message arrives.
                        List<StructListEntity.DataBean> beanList = structListEntity.getData();
                        Message msg = new Message();
                        msg.what = DATA_OK;
                        msg.obj = beanList;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on each non-refresh DATA_OK and builds a new adapter over beanList. The pull-to-refresh
     * listener is attached only here, so refresh works only after a first successful load.
     */
    private void setAdapter() {
        if (transformation == null) {
            // The Picasso transformation with 8dp rounded, non-oval corners is built once and
            // handed to each adapter.
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        mAdapter = new ContentListAdapter(this, beanList, transformation);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.btnPressed); //设置SwipeRefresh颜色
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Called by the recycler's load-more listener and requests the page after the current one.
     */
    private void addMoreDatas() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(ContentListActivity.this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        // Offline, the dialog is closed at once, both indicators stop and page stays unchanged.
        if (!NetUtils.isConnected(this)) {
            mLoadingDialog.dismiss();
            T.shortToast(this, "请检查您的网络~");
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.setLoadingMore(false);
        } else {
            // The increment happens before the thread starts, so the request reads the new value.
            // For example, page 1 becomes 2 and "2" is requested, and if the request fails, page
            // goes back to 1.
            page += 1;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String pageStr = String.valueOf(page);
                    L.v("paggggeee", page + "");
                    String jsonStr = mOtherWebService.Ry_Total_PeopleStruct_List(queryType, typeId, functionType, pageStr, "20", memberId, loginCode);
                    L.v("skmkkkk", jsonStr);
                    if ("error".equals(jsonStr)) {
                        // On a connection error the step is undone so that the same page is
                        // requested again.
                        page -= 1;
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        StructListEntity structListEntity = Utils.fromJson(mGson, jsonStr, StructListEntity.class);
                        String ry_result = structListEntity == null ? null : structListEntity.getRy_result();
                        if ("88888".equals(ry_result)) {
                            List<StructListEntity.DataBean> beanList = structListEntity.getData();
                            Message msg = new Message();
                            msg.what = LOAD_MORE_OK;
                            msg.obj = beanList;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-10208".equals(ry_result)) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            // The failed page is asked for again by the next load-more.
                            page -= 1;
                            mHandler.sendEmptyMessage(MORE_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Wires the back button and load-more here, while the reload button is wired in setDatas.
     */
    private void initClickListener() {
        goBack.setOnClickListener(this);
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                addMoreDatas();
            }
        });
    }

    /**
     * Binds the views and fills the header. The icon is rentijiegou only when titleName is exactly
     * "人体构造", and any other value, null included, gets ceyanlianxi.
     */
    private void init() {
        netErrorLyout = (LinearLayout) findViewById(R.id.list_net_error);
        normalLayout = (LinearLayout) findViewById(R.id.linear_list_normal);
        goBack = (ImageView) findViewById(R.id.iv_body_structure_back);
        pageTitle = (TextView) findViewById(R.id.tv_body_structure_page_title);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recycler_body_structure);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_body_structure);
        noDataLayout = (RelativeLayout) findViewById(R.id.relative_struct_no_data);
        reload = (ImageView) findViewById(R.id.iv_reload);
        head = findViewById(R.id.relateive_title_struct_type_name);
        if (!isShowHead) {
            head.setVisibility(View.GONE);
        } else {
            head.setVisibility(View.VISIBLE);
            ImageView icon = findViewById(R.id.iv_icon);
            if ("人体构造".equals(titleName)) {
                icon.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.rentijiegou));
            } else {
                icon.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.ceyanlianxi));
            }

        }
        // The secondary title is set even when the head banner is hidden.
        TextView secondName = findViewById(R.id.tv_second_name);
        secondName.setText(titleName);
        pageTitle.setText(typeName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_body_structure_back: //退出页面
                removeActivity();
                break;
            case R.id.iv_reload:
                // Connectivity is checked again before reloading, so an offline tap only shows a
                // toast.
                if (NetUtils.isConnected(this)) {
                   setDatas();
                } else {
                    T.shortToast(this,"请检查您的网络~");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets page to 1 and sets isRefresh so that DATA_OK replaces the items instead of appending
     * them to the ones already shown.
     */
    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        page = 1;
        isRefresh = true;
        setDatas();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
