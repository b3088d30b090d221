/*
 * Shows a recommendation list in a RecyclerView inside a pull-to-refresh frame, reacting to
 * EventBus messages and adapter menu clicks by opening other activities. The root view is inflated
 * once in onCreate and returned as-is by onCreateView. A fetch can start from loadDatas, from
 * onViewCreated when loadDatas ran before attach, from a pull gesture, or from the reload image.
 * Each path first checks connectivity and either shows the network_error panel or calls setLists.
 * setLists fetches and parses JSON on a worker thread and posts a result code to mHandler, which
 * builds or refreshes the adapter and resets the spinner and refresh header.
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
import com.zenbelix.vesal.vesal.activity.CollectedListActivity;
import com.zenbelix.vesal.vesal.activity.ContentListActivity;
import com.zenbelix.vesal.vesal.activity.OwnedActivity;
import com.zenbelix.vesal.vesal.activity.ShoppingCartActivity;
import com.zenbelix.vesal.vesal.activity.UserMessageActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.adapter.RecommendAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.RecommendEntity;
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
 * 推荐页面
 */

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreate and kept for the fragment's lifetime, so every onCreateView call
     * returns this same instance.
     */
    private View view;

    private LinearLayout network_error;
    private ImageView iv_reload;
    private RecyclerView mRecyclerView;
    private PtrFrameLayout ptrFrameLayout;  //刷新
    private Context context;
    private RecommendAdapter mAdapter;
    private SPUtils mSPUtils;
    private MyApplication mMyApplication;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    private RecommendEntity dataList;
    private Transformation transformation;
    private SpinKitView loadingView;
    /**
     * EXIT_APP, SERVICE_ERROR and LOAD_FAIL are message codes that handleMessage switches on, next
     * to the literal codes 0 and 1; all five must stay distinct.
     */
    private final int EXIT_APP = 779;
    private final int SERVICE_ERROR = 645;
    private final int LOAD_FAIL = 999;

    /**
     * Set true by the first pull gesture and reset only in onDestroy. It decides whether a
     * successful result rebuilds the adapter or refreshes it in place, and whether refreshComplete
     * is called.
     */
    private boolean isPullRefresh = false;
    /**
     * Set when loadDatas runs before onAttach has stored a context; onViewCreated then runs the
     * deferred load once and clears it.
     */
    private boolean isFirst = false;
    /**
     * Set in onCreate and cleared only after a fetch actually starts, so loadDatas fetches at most
     * once per instance but tries again on later calls while offline.
     */
    private boolean isLoadData = false;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // A content click opens the detail screen only while this fragment is marked visible to
        // the user; the two MORE_ branches act regardless of visibility.
        if ("CONTENT_CLICK".equals(msg.getMsg()) && getUserVisibleHint()) {
            String typeId = msg.getTypeId();
            Intent intent = new Intent(context, VRDetailActivity.class);
            intent.putExtra("content_type_id", typeId);
            startActivity(intent);

        } else if ("MORE_HOT".equals(msg.getMsg())) {
            Intent intent = new Intent(context, ContentListActivity.class);
            intent.putExtra("typeName", "热门");
            intent.putExtra("pageTitle", "热门");
            // Both "more" branches open the same list screen with an empty typeId and differ only
            // in title and queryType ("1" here, "2" below).
            intent.putExtra("queryType", "1");
            intent.putExtra("typeId", "");
            intent.putExtra("functionType", "1");
            intent.putExtra("showHead", false);
            startActivity(intent);
        } else if ("MORE_RECOM".equals(msg.getMsg())) {
            Intent intent = new Intent(context, ContentListActivity.class);
            intent.putExtra("typeName", "推荐");
            intent.putExtra("pageTitle", "推荐");
            intent.putExtra("queryType", "2");
            intent.putExtra("typeId", "");
            intent.putExtra("functionType", "1");
            intent.putExtra("showHead", false);
            startActivity(intent);
        }

    }

    public RecommendFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreate inflates with it, and loadDatas treats a null context as
        // "not attached yet".
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoadData = true;
        // Inflated with a null parent, so the view is not attached here and can be handed back
        // later by onCreateView.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_recomend, null);
        init(view);
    }

    private void init(View view) {
        loadingView = (SpinKitView) view.findViewById(R.id.loading_view);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr);
        network_error = (LinearLayout) view.findViewById(R.id.network_error);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.home_recom_recycler);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        // Application and SPUtils are fetched lazily, only the first time init runs.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) context.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Must follow the findViewById calls, because setRefesh configures ptrFrameLayout.
        setRefesh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No inflation here; the view built in onCreate is returned.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //加载内容
    private void setLists() {

        // Credentials are read on the calling thread before the worker starts and are captured as
        // finals by the anonymous Thread.
        final String memberId = mSPUtils.getString("MemberId");
        final String loginCode = mSPUtils.getString("loginCode");

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null)
                    mOtherWebService = new OtherWebService();
                // Blocking service call kept off the UI thread. The exact string "error" is routed
                // to SERVICE_ERROR, and any other reply is parsed as JSON.
                final String jsonStr = mOtherWebService.Ry_Total_CommonBLL_List("1", "", memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.v("slfhal", jsonStr);
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    // The result field picks the message: "88888" posts code 0 with the entity,
                    // "-55555" posts EXIT_APP, and any other value posts LOAD_FAIL.
                    RecommendEntity recommendEntity = mGson.fromJson(jsonStr, RecommendEntity.class);
                    String ry_result = recommendEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = 0;
                        // The parsed entity reaches the handler through msg.obj, so every view
                        // change happens there and not on this worker.
                        msg.obj = recommendEntity;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        L.v("beidengl", "exitAPP");
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                    }
                }
            }
        }.start();
    }

    private void loadContent() {

        // Built once with 8dp rounded, non-oval corners and shared by every adapter this fragment
        // creates.
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Each call builds a new adapter over the current dataList, replacing the old one, so the
        // menu listener is registered again below.
        mAdapter = new RecommendAdapter(dataList, context, transformation);

        mRecyclerView.setAdapter(mAdapter);
        setListener(mAdapter);

        stopLoading();
    }

    private void setListener(RecommendAdapter adapter) {

        adapter.setOnMenuClickListener(new RecommendAdapter.OnRecomItemClickListener() {
            @Override
            public void onItemClick(String menu) {
                // Menu keys are matched exactly, and any key other than these four is ignored.
                switch (menu) {
                    case "myMsg":
                        startActivity(new Intent(context, UserMessageActivity.class));
                        break;
                    case "menu2":
                        startActivity(new Intent(context, OwnedActivity.class));
                        break;
                    case "menu3":
                        startActivity(new Intent(context, ShoppingCartActivity.class));
                        break;
                    case "menu4":
                        startActivity(new Intent(context, CollectedListActivity.class));
                        break;
                }
            }
        });

    }

    private void setRefesh() {
        // The header gets 15dp of top padding. It is added both as header view and as UI handler
        // so it follows the pull, refresh and complete states.
        PtrClassicDefaultHeader defaultHeader = new PtrClassicDefaultHeader(context);
        defaultHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        ptrFrameLayout.setHeaderView(defaultHeader);
        ptrFrameLayout.addPtrUIHandler(defaultHeader);
        // Horizontal drags inside the content do not start a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content cannot scroll further up, meaning the
                // list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before the connectivity check, so the result handler treats this and later
                // loads as pull refreshes.
                isPullRefresh = true;
                //判断网络状态
                if (!NetUtils.isConnected(context)) {
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(RecommendFragment.this);
                    stopLoading();
                    return;
                } else {
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    setLists();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the next instance's first load builds its adapter.
        isPullRefresh = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //加载数据转移
        if (isFirst) {
            //判断网络状态
            if (!NetUtils.isConnected(context)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(RecommendFragment.this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
            // Cleared so recreating the view does not fetch again.
            isFirst = false;
        }
    }

    @Override
    protected void loadDatas() {
        // A null context means onAttach has not run yet, so the load is deferred to onViewCreated.
        if (context == null) {
            isFirst = true;
        } else {
            if (isLoadData) {
                //判断网络状态
                if (!NetUtils.isConnected(context)) {
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(RecommendFragment.this);
                    stopLoading();
                    return;
                } else {
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    setLists();
                    // Cleared only in the online branch; after an offline return the next
                    // loadDatas call tries again.
                    isLoadData = false;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reload:    //重新加载
                // The error panel is hidden and the spinner shown before the check; if still
                // offline, the panel returns and the spinner stops.
                network_error.setVisibility(View.GONE);
                startLoading();
                if (!NetUtils.isConnected(context)) {
                    network_error.setVisibility(View.VISIBLE);
                    T.shortToast(context, "网络不可用~");
                    stopLoading();
                    return;
                }
                setLists();
                // The frame is shown after the fetch starts; the handler shows it again when the
                // fetch succeeds.
                ptrFrameLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * fragment, so handleMessage runs there and not on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (dataList != null) {
                        dataList = null;
                    }
                    // The new entity replaces the previous one, which any rebuilt adapter then
                    // reads.
                    dataList = (RecommendEntity) msg.obj;
                    // On the first load isPullRefresh is false, so loadContent builds the adapter.
                    // After a pull, with mAdapter already set, refreshList updates the existing
                    // adapter instead.
                    if (!isPullRefresh || mAdapter == null) {
                        loadContent();
                    } else {
                        mAdapter.refreshList(dataList);
                    }
                    if (isPullRefresh) {
                        // Only a pull started the header's refresh state, so only then is it told
                        // to retract.
                        ptrFrameLayout.refreshComplete();
                    }
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    stopLoading();
                    break;
                case SERVICE_ERROR:
                    T.longToast(context, "网络连接异常~");
                    stopLoading();
                    // Both failure codes call refreshComplete whether or not a pull is active, and
                    // leave the current list on screen.
                    ptrFrameLayout.refreshComplete();
                    break;
                case EXIT_APP:
                    // The code 381 is sent as an EventBus MessageEvent to subscribers; the spinner
                    // and header are left unchanged here.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);    //开始登陆流程
                    EventBus.getDefault().post(messageEvent);

                    break;
                case LOAD_FAIL:
                    T.longToast(context, "数据加载异常~");
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                case 1:
                    // Same error-panel state as the offline branches, including wiring the reload
                    // image.
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(RecommendFragment.this);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Only calls the superclass; the view and its state stay referenced for reuse.
        super.onDestroyView();
    }
}
