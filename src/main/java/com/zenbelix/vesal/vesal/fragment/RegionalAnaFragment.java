/*
 * Shows a list of content items from a web service in a RecyclerView, with pull-to-refresh, a
 * loading spinner and a network-error panel that has a reload button. The view is inflated and
 * wired once in onCreate. Each fetch goes through setLists: it calls the service on a background
 * thread, parses the JSON with Gson and posts a result code to mHandler, which builds or refreshes
 * the adapter or shows the error panel. EventBus messages either open list and detail activities
 * or start a new fetch. The shared isPullRefresh flag tells the handler whether to update the
 * existing adapter or build a new one.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.ContentListActivity;
import com.zenbelix.vesal.vesal.activity.ResourceCenterActivity;
import com.zenbelix.vesal.vesal.activity.ResourceDetailActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.adapter.RegionalAnaAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.SystemEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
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

/**
 * The click listener is only ever attached to the reload icon, and only while the network-error
 * panel is shown.
 */
public class RegionalAnaFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreate, so the inflation in onCreate can use it.
     */
    private Context mContext;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    /**
     * Message codes for mHandler's what field, used only inside this class; the values just need
     * to differ from each other.
     */
    private final int EXIT_APP = 568;
    private final int DATA_OK = 318;
    private final int DATA_FAIL = 455;
    private final int ERROR = 554;
    /**
     * Set to true by the pull gesture and back to false by event-driven reloads and onDestroy;
     * read only in DATA_OK.
     */
    private boolean isPullRefresh = false;

    /**
     * True after onCreate and cleared only when loadDatas actually starts a fetch, so an offline
     * attempt is retried on the next loadDatas call.
     */
    private boolean isLoadData = false;

    private LinearLayout network_error;
    private SpinKitView loadingView;
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView mRecyclerView;
    private RegionalAnaAdapter mAdapter;
    /**
     * The most recent parsed response; DATA_OK replaces it and hands it to the adapter.
     */
    private SystemEntity dataList;
    private ImageView iv_reload;

    /**
     * Inflated once in onCreate with no parent and returned by every onCreateView call, so one
     * view tree lives as long as the fragment.
     */
    private View mView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoadData = true;
        // Inflating here rather than in onCreateView means the views and the refresh handler exist
        // before loadDatas can run.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_regional, null);
        init(mView);

    }

    @Override
    protected void loadDatas() {
        if (isLoadData) {
            if (mMyApplication == null) {
                mMyApplication = (MyApplication) mContext.getApplicationContext();
            }
            if (mSPUtils == null) {
                mSPUtils = mMyApplication.getSpUtils();
            }

            if (!NetUtils.isConnected(mContext)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
                isLoadData = false;
            }
        }
    }

    /**
     * 操作成功和失败的返回消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_OK:
                    if (dataList != null) {
                        dataList = null;
                    }
                    dataList = (SystemEntity) msg.obj;
                    // A first load, an event-driven reload or a pull before any adapter exists
                    // builds a fresh adapter; a pull-to-refresh updates the existing adapter.
                    // Either way the spinner and the refresh animation end.
                    if (!isPullRefresh || mAdapter == null) {
                        loadContent();
                    } else {
                        mAdapter.refreshList(dataList);
                        stopLoading();
                    }
                    // Called in both branches because ending the header animation has to happen
                    // whether or not a pull started this fetch.
                    ptrFrameLayout.refreshComplete();
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    break;
                case DATA_FAIL:
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(RegionalAnaFragment.this);
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                // A toast, then the error panel as for DATA_FAIL.
                case ERROR:
                    T.shortToast(mContext, "网络连接异常~");
                    sendEmptyMessage(DATA_FAIL);
                    break;
                case EXIT_APP:
                    // One MessageEvent is created lazily and reused; its int payload 381 is posted
                    // to whichever EventBus subscriber handles it.
                    if (messageEvent == null) {
                        messageEvent = new MessageEvent();
                    }
                    messageEvent.setIntMsg(381);
                    T.longToast(mContext, "此账号已在另外一台设备上登录");
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };
    private MessageEvent messageEvent;
    private Transformation transformation;

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so every branch may change views and
     * start activities directly. The branches are chosen by the message string and checked in
     * order.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        if ("regional_rentijiegou_more".equals(msg.getMsg())){
            L.v("ehfjkafaa","shoudao");
            Intent intent = new Intent(mContext, ContentListActivity.class);
            intent.putExtra("typeName","人体构造");
            intent.putExtra("pageTitle","人体构造");
            intent.putExtra("queryType","3");
            intent.putExtra("typeId", "8E82B12D-86D5-403A-B390-699819835186");
            intent.putExtra("functionType", "1");
            intent.putExtra("showHead", false);
            startActivity(intent);
        }else if ("regional_shenjingxitong_more".equals(msg.getMsg())){
            Intent intent = new Intent(mContext, ContentListActivity.class);
            intent.putExtra("typeName","测验练习");
            intent.putExtra("pageTitle","测验练习");
            intent.putExtra("queryType","3");
            intent.putExtra("typeId", "8E82B12D-86D5-403A-B390-699819835186");
            intent.putExtra("functionType", "2");
            intent.putExtra("showHead", false);
            startActivity(intent);
        }else if ("regional_resource_center_more".equals(msg.getMsg())){
            Intent intent = new Intent(mContext, ResourceCenterActivity.class);
            intent.putExtra("typeName","资源中心");
            intent.putExtra("pageTitle","资源中心");
            intent.putExtra("queryType","1");
            intent.putExtra("queryId", "8E82B12D-86D5-403A-B390-699819835186");
            intent.putExtra("showHead", false);
            intent.putExtra("from_where","RegionalAna");
            startActivity(intent);
        }else if ("CONTENT_CLICK".equals(msg.getMsg()) && getUserVisibleHint()){
            String typeId = msg.getTypeId();
            Intent intent = new Intent(mContext, VRDetailActivity.class);
            intent.putExtra("content_type_id", typeId);
            startActivity(intent);
        }else if ("regional_resource_item_click".equals(msg.getMsg())){
            String resourceId = msg.getTypeId();
            Intent intent = new Intent(mContext, ResourceDetailActivity.class);
            intent.putExtra("resource_id", resourceId);
            intent.putExtra("from_where","RegionalAna");
            startActivity(intent);
        }else if ("regional_delete_res_ok".equals(msg.getMsg())){

            // Cleared before fetching so that DATA_OK builds a fresh adapter instead of refreshing
            // the old one.
            isPullRefresh = false;
            if (!NetUtils.isConnected(mContext)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
        }else if ("resource_deleted".equals(msg.getMsg())){
            // Unlike regional_delete_res_ok, this branch and the next reload only once an adapter
            // exists, that is, after at least one successful load.
            if (mAdapter!=null) {
                isPullRefresh = false;
                if (!NetUtils.isConnected(mContext)) {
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
        }else if ("plugin_create_res_ok".equals(msg.getMsg())){
            if (mAdapter!=null) {
                isPullRefresh = false;
                if (!NetUtils.isConnected(mContext)) {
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
    }

    /**
     * Builds the rounded-corner transformation once (8dp corners, not oval) and passes it to the
     * adapter for its images. Every call creates a new layout manager and adapter, replacing the
     * previous list contents.
     */
    private void loadContent() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8f)
                    .oval(false)
                    .build();
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new RegionalAnaAdapter(mContext,transformation, dataList);
        mRecyclerView.setAdapter(mAdapter);
        stopLoading();
    }

    /**
     * The web-service call blocks, so it runs on a new thread each time, and its outcome comes
     * back only through mHandler. The string "error" gives ERROR. After parsing, ry_result "88888"
     * sends DATA_OK with the entity, "-55555" sends EXIT_APP and any other value sends DATA_FAIL.
     */
    private void setLists() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // Credentials come from the SPUtils that init or loadDatas resolved on the main
                // thread before this worker starts.
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                String jsonStr = mOtherWebService.Ry_Total_CommonBLL_List("2", "8E82B12D-86D5-403A-B390-699819835186", memberId,loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(ERROR);
                    return;
                }
                L.v("lsoshahahsssd", jsonStr);
                if (mGson == null) {
                    mGson = new Gson();
                }
                SystemEntity systemEntity = mGson.fromJson(jsonStr, SystemEntity.class);
                String ry_result = systemEntity.getRy_result();
                if ("88888".equals(ry_result)) {
                    Message msg = new Message();
                    msg.what = DATA_OK;
                    msg.obj = systemEntity;
                    mHandler.sendMessage(msg);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                }else {
                    mHandler.sendEmptyMessage(DATA_FAIL);
                }
            }
        }.start();
    }

    /**
     * The classic header gets 15dp of top padding. It is registered both as the header view and as
     * a UI handler so that it animates during the pull. Horizontal drags are ignored, so sideways
     * swipes do not start a refresh.
     */
    private void setRefesh() {
        PtrClassicDefaultHeader defaultHeader = new PtrClassicDefaultHeader(mContext);
        defaultHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        ptrFrameLayout.setHeaderView(defaultHeader);
        ptrFrameLayout.addPtrUIHandler(defaultHeader);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library default, which allows a pull only when the content is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before the fetch so that a successful result updates the existing adapter in
                // place.
                isPullRefresh = true;
                if (!NetUtils.isConnected(mContext)) {
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(RegionalAnaFragment.this);
                    stopLoading();
                } else {
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    setLists();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Always returns the view built in onCreate instead of inflating a new one.
        return mView;
    }

    private void init(View view) {
        loadingView = (SpinKitView) view.findViewById(R.id.loading_view_regional);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_regional);
        network_error = (LinearLayout) view.findViewById(R.id.network_error_regional);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.home_regional_recycler);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        // Resolved here as well as in loadDatas, so that a pull-to-refresh fetch finds mSPUtils
        // set even before loadDatas has run.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) mContext.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Attached once per fragment instance, since init runs only from onCreate.
        setRefesh();
    }

    /**
     * Adds nothing beyond the superclass; all view setup happened in init.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the spinner; stopLoading hides it again once a result or the offline state is handled.
     */
    void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * For the reload icon, it hides the error panel and shows the spinner. Offline, it shows the
     * panel again with a toast. Online, it fetches and shows the list area. isPullRefresh keeps
     * its last value, so if the previous fetch came from a pull, DATA_OK refreshes the existing
     * adapter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reload:
                network_error.setVisibility(View.GONE);
                startLoading();
                if (!NetUtils.isConnected(mContext)) {
                    network_error.setVisibility(View.VISIBLE);
                    T.shortToast(mContext, "网络不可用~");
                    stopLoading();
                } else {
                    setLists();
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.v("heheaosp", "onDestroy");
        // Resets the flag so that no leftover pull state remains on this instance after it is
        // destroyed.
        isPullRefresh = false;
    }
}
