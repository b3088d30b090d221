/*
 * Shows one category's page as a pull-to-refresh list, keyed by the scrollMenuId and typeName
 * extras of the launching intent. init must run before loadDatas, because the fetch path uses the
 * views and the SPUtils that init sets up. Every fetch goes through setLists, which calls the web
 * service on a new thread and reports back to mHandler with one of four what codes. mHandler then
 * builds the adapter on the first success, or refreshes it on later pulls. EventBus messages
 * either open follow-up screens with this page's id and name, or start the same fetch as a pull
 * refresh.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.SecondTypeAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.SecondTypeEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecondTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dispatches on the message string. The first four branches open other screens, and the last
     * three re-fetch this page's list.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // This branch and the next differ only in pageTitle and functionType ("1" or "2"). Both
        // pass scrollMenuId as typeId with queryType "4".
        if ("second_rentijiegou_more".equals(event.getMsg())) {
            L.v("ehfjkshsiafaa","shoudao");
            Intent intent = new Intent(this, ContentListActivity.class);
            intent.putExtra("pageTitle", "人体构造");
            intent.putExtra("queryType", "4");
            intent.putExtra("typeId", scrollMenuId);
            intent.putExtra("functionType", "1");
            intent.putExtra("showHead", true);
            intent.putExtra("typeName", typeName);
            startActivity(intent);
        } else if ("second_shenjingxitong_more".equals(event.getMsg())) {
            Intent intent = new Intent(this, ContentListActivity.class);
            intent.putExtra("pageTitle", "测验练习");
            intent.putExtra("queryType", "4");
            intent.putExtra("typeId", scrollMenuId);
            intent.putExtra("functionType", "2");
            intent.putExtra("showHead", true);
            intent.putExtra("typeName", typeName);
            startActivity(intent);
        } else if ("second_resource_center_more".equals(event.getMsg())) {
            Intent intent = new Intent(this, ResourceCenterActivity.class);
            intent.putExtra("pageTitle", "资源中心");
            intent.putExtra("queryType", "2");
            intent.putExtra("queryId", scrollMenuId);
            intent.putExtra("showHead", true);
            intent.putExtra("typeName", typeName);
            intent.putExtra("from_where", "SecondType");
            startActivity(intent);
        } else if ("second_resource_item_click".equals(event.getMsg())) {
            // For this message the event's typeId field carries the id of the clicked resource.
            String resID = event.getTypeId();
            Intent intent = new Intent(this, ResourceDetailActivity.class);
            intent.putExtra("resource_id", resID);
            intent.putExtra("from_where", "SecondType");
            startActivity(intent);
        }else if("second_type_delete_res_ok".equals(event.getMsg())){
            // Marking this as a pull refresh lets DATA_OK reuse the existing adapter through
            // refreshList. Unlike the two branches below, this one does not require an adapter to
            // exist first.
            isPullRefresh = true;
            if (!NetUtils.isConnected(this)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
        }else if("resource_deleted".equals(event.getMsg())&&mAdapter!=null){
            isPullRefresh = true;
            if (!NetUtils.isConnected(this)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
        }else if("plugin_create_res_ok".equals(event.getMsg())&&mAdapter!=null){
            isPullRefresh = true;
            if (!NetUtils.isConnected(this)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
        }
    }

    @Override
    public boolean unregisterEventBusOnDestroy() {
        return true;
    }

    /**
     * What codes exchanged between the worker thread in setLists and mHandler. Only their
     * distinctness matters.
     */
    private final int EXIT_APP = 568;
    private final int DATA_OK = 318;
    private final int DATA_FAIL = 455;

    private final int ERROR = 554;
    private LinearLayout network_error;
    private Transformation transformation;
    private SPUtils mSPUtils;
    private RecyclerView mRecyclerView;
    private ImageView iv_reload, goBack;
    private MessageEvent messageEvent;
    private OtherWebService mOtherWebService;
    private PtrFrameLayout ptrFrameLayout;
    private MyApplication mMyApplication;

    /**
     * Set true by the first pull or by a reload event. Nothing in this class resets it, so it
     * stays true after that.
     */
    private boolean isPullRefresh = false;

    private Gson mGson;
    /**
     * Both come from the launching intent and are null if the extra is missing. They are forwarded
     * unchanged to the web call and to every screen opened from here.
     */
    private String scrollMenuId;
    private SecondTypeEntity dataList;
    private SecondTypeAdapter mAdapter;

    private String typeName;
    private SpinKitView loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_type);
        if (getIntent() != null) {
            Intent intent = getIntent();
            scrollMenuId = intent.getStringExtra("scrollMenuId");
            typeName = intent.getStringExtra("typeName");
        }
        // Must come before loadDatas, which uses network_error, ptrFrameLayout, iv_reload and,
        // through setLists, mSPUtils.
        init();
        loadDatas();
    }

    /**
     * Sets the title, then either shows the offline panel and arms the reload button, or hides the
     * panel and starts a fetch.
     */
    private void loadDatas() {
        TextView tv_second_type_title = (TextView) findViewById(R.id.tv_second_type_title);
        tv_second_type_title.setText(typeName);
        if (!NetUtils.isConnected(this)) {
            network_error.setVisibility(View.VISIBLE);
            ptrFrameLayout.setVisibility(View.GONE);
            iv_reload.setOnClickListener(this);
            stopLoading();
        } else {
            network_error.setVisibility(View.GONE);
            ptrFrameLayout.setVisibility(View.VISIBLE);
            setLists();
        }
    }

    /**
     * Each call starts a new thread that sends the request with the stored MemberId and loginCode.
     * For example, a body whose result is "88888" posts DATA_OK with the parsed entity. A result
     * of "-55555" posts EXIT_APP, and any other value posts DATA_FAIL.
     */
    private void setLists() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The service and the Gson instance are created lazily on the worker thread, then
                // kept for later calls.
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                String jsonStr = mOtherWebService.Ry_Total_CommonBLL_List("3", scrollMenuId, memberId, loginCode);
                // The literal "error" marks a failed call and is checked before any parsing, so it
                // leads to ERROR rather than DATA_FAIL.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(ERROR);
                    return;
                }
                L.v("hehehhaaoqi", jsonStr);
                if (mGson == null) {
                    mGson = new Gson();
                }
                SecondTypeEntity entity = Utils.fromJson(mGson, jsonStr, SecondTypeEntity.class);
                // An empty or malformed body has no result code and goes to DATA_FAIL.
                String result = entity == null ? null : entity.getRy_result();
                if ("88888".equals(result)) {
                    Message message = new Message();
                    message.what = DATA_OK;
                    message.obj = entity;
                    mHandler.sendMessage(message);
                } else if ("-55555".equals(result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(DATA_FAIL);
                }
            }
        }.start();
    }

    /**
     * Binds the views and makes the back arrow call removeActivity. It also takes the shared
     * SPUtils from the application object and installs the pull-to-refresh handler.
     */
    private void init() {
        loadingView = (SpinKitView) findViewById(R.id.loading_view_second);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_second);
        network_error = (LinearLayout) findViewById(R.id.network_error_second);
        mRecyclerView = (RecyclerView) findViewById(R.id.home_second_recycler);
        iv_reload = (ImageView) findViewById(R.id.iv_reload);
        goBack = (ImageView) findViewById(R.id.iv_second_type_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });

        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        setRefesh();
    }

    /**
     * The rounded-corner transformation (8dp, not oval) is built once and handed to the adapter
     * for its images.
     */
    private void loadContent() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        // Used only for the first load that succeeds; later data goes through refreshList on the
        // existing adapter.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SecondTypeAdapter(this, dataList,transformation);
        mRecyclerView.setAdapter(mAdapter);
        stopLoading();
    }

    /**
     * Configures pull-to-refresh for the list container.
     */
    private void setRefesh() {
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        // The 15dp top padding spaces the header text from the top edge while it is pulled.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);

        ptrFrameLayout.setHeaderView(header);
        // The header is added both as the view and as a UI handler, so it follows the pull
        // progress and the refreshComplete calls.
        ptrFrameLayout.addPtrUIHandler(header);
        // Mostly horizontal drags inside the content do not start a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isPullRefresh = true;
                if (!NetUtils.isConnected(SecondTypeActivity.this)) {
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(SecondTypeActivity.this);
                    stopLoading();
                } else {
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    setLists();
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_OK:
                    if (dataList != null) {
                        dataList = null;//清理缓存
                    }
                    dataList = (SecondTypeEntity) msg.obj;
                    // Bound to the main looper because the activity is built on the main thread,
                    // so the worker thread in setLists hands every result back here for the UI
                    // work.
                    // A pull after a failed first load has no adapter yet, so it builds one.
                    if (!isPullRefresh || mAdapter == null) {
                        loadContent();
                    } else {
                        mAdapter.refreshList(dataList);
                    }
                    // This ends the pull header's spinning state.
                    ptrFrameLayout.refreshComplete();
                    break;
                // Replaces the list with the error panel and arms the reload button, so the user
                // can retry through onClick.
                case DATA_FAIL:
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(SecondTypeActivity.this);
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                // A single MessageEvent is reused. It is posted with int message 381 after a toast
                // saying the account is logged in on another device.
                case EXIT_APP:
                    if (messageEvent == null) {
                        messageEvent = new MessageEvent();
                    }
                    messageEvent.setIntMsg(381);
                    T.longToast(SecondTypeActivity.this, "此账号已在另外一台设备上登录");
                    EventBus.getDefault().post(messageEvent);
                    break;
                // Shows a network-error toast but leaves the list and its visibility as they were,
                // unlike DATA_FAIL.
                case ERROR:
                    T.shortToast(SecondTypeActivity.this, "网络连接异常~");
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the reload image is handled, and its listener is attached only where the error panel is
     * shown. Offline, the panel stays visible with a toast. Online, it fetches and shows the list
     * container again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reload:
                network_error.setVisibility(View.GONE);
                // The spinner shows while connectivity is checked. stopLoading hides it right away
                // when offline, or when the result arrives in mHandler.
                startLoading();
                if (!NetUtils.isConnected(this)) {
                    network_error.setVisibility(View.VISIBLE);
                    T.shortToast(SecondTypeActivity.this, "网络不可用~");
                    stopLoading();
                } else {
                    // isPullRefresh is not touched here, so before any pull a successful reload
                    // builds the adapter through loadContent.
                    setLists();
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * These two only toggle the spinner's visibility and do not touch the pull header.
     */
    void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Also calls removeActivity, as the toolbar back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }



}
