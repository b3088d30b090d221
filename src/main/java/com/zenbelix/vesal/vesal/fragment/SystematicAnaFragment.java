/*
 * Shows one screen whose data is fetched from a web service on a background thread and shown in a
 * RecyclerView inside a pull-to-refresh frame. setLists runs the request, parses the JSON into a
 * SystemEntity and posts a result code to mHandler. mHandler runs on the thread that created the
 * fragment and, for success, failure or error, updates the views, builds or refreshes the adapter,
 * and ends the spinner and pull header. A network check before each request can swap the list
 * frame for an error panel, whose reload image starts the fetch again. EventBus messages either
 * open other activities or, after a resource is created or deleted, reload the data. The view is
 * inflated and its widgets looked up once in onCreate, so that must run before loadDatas, the
 * refresh callbacks or onCreateView touch them.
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
import com.zenbelix.vesal.vesal.activity.SecondTypeActivity;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.adapter.SystemAnaAdapter;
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
 * 系统解剖学
 */

@SuppressWarnings("deprecation")
public class SystematicAnaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes sent from the worker thread in setLists to mHandler; the values only need to
     * differ from one another.
     */
    private final int EXIT_APP = 568;
    private final int DATA_OK = 318;
    private final int DATA_FAIL = 455;
    private final int ERROR = 554;

    /**
     * Set in onAttach from the hosting activity and used for inflation, toasts, network checks and
     * intents; onCreate depends on it already being set.
     */
    private Context context;
    /**
     * True after a pull-to-refresh starts; in the DATA_OK case it decides whether the current
     * adapter is refreshed in place or replaced. Each event-driven reload and onDestroy set it
     * back to false.
     */
    private boolean isPullRefresh = false;
    /**
     * Guards the first load: set in onCreate and cleared by loadDatas only after an online request
     * is started, so an offline first attempt leaves it true and a later loadDatas call tries
     * again.
     */
    private boolean isLoadData = false;

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * fragment; results from the background thread reach the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_OK:
                    if (systemEntity != null) {
                        systemEntity = null;
                    }
                    // A pull refresh keeps the existing adapter and hands it the new entity;
                    // otherwise, or when no adapter exists yet, loadContent builds a new adapter.
                    systemEntity = (SystemEntity) msg.obj;
                    // Example: after a pull, isPullRefresh is true and an adapter exists, so
                    // refreshList receives the new entity; after system_delete_res_ok sets it to
                    // false, the same kind of reply builds a new adapter instead.
                    if (!isPullRefresh || mAdapter == null) {
                        loadContent();
                    } else {
                        mAdapter.refreshList(systemEntity);
                        stopLoading();
                    }
                    // Ends the pull header in both branches, including a first load where no pull
                    // was active.
                    ptrFrameLayout.refreshComplete();//刷新完成
                    break;
                case DATA_FAIL:
                    // Any result code other than the success and logout codes lands here: the list
                    // frame is hidden behind the error panel and the reload image starts listening
                    // for clicks.
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(SystematicAnaFragment.this);
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                case ERROR:
                    T.shortToast(context, "网络连接异常~");
                    stopLoading();
                    ptrFrameLayout.refreshComplete();
                    break;
                case EXIT_APP:
                    // One MessageEvent is created lazily and reused for every logout notice; it
                    // carries the int 381 to EventBus subscribers.
                    if (messageEvent == null) {
                        messageEvent = new MessageEvent();
                    }
                    messageEvent.setIntMsg(381);
                    T.longToast(context, "此账号已在另外一台设备上登录");
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };
    private View view;
    private MyApplication mMyApplication;
    private SpinKitView loadingView;
    private LinearLayout network_error;
    private ImageView iv_reload;
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView mRecyclerView;
    private SystemAnaAdapter mAdapter;

    private MessageEvent messageEvent;
    private Transformation transformation;
    /**
     * Latest parsed reply; loadContent builds adapters from it, and each DATA_OK replaces it.
     */
    private SystemEntity systemEntity;
    private OtherWebService mOtherWebService;
    private SPUtils mSPUtils;
    private Gson mGson;

    /**
     * Delivered on the main thread by EventBus and dispatched on msg.getMsg(). Click events open a
     * list, resource or detail activity, while create and delete notices request the data again. A
     * null message string matches no branch, because each comparison calls equals on the literal.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        if ("system_rentijiegou_more".equals(msg.getMsg())) {
            L.v("ehfjkafaa", "shoudao");
            Intent intent = new Intent(context, ContentListActivity.class);
            intent.putExtra("typeName", "人体构造");
            intent.putExtra("pageTitle", "人体构造");
            intent.putExtra("queryType", "3");
            intent.putExtra("typeId", "A6A7163B-D018-40E9-A23E-5991D6825642");
            intent.putExtra("functionType", "1");
            intent.putExtra("showHead", false);
            startActivity(intent);
        } else if ("system_shenjingxitong_more".equals(msg.getMsg())) {
            Intent intent = new Intent(context, ContentListActivity.class);
            intent.putExtra("typeName", "测验练习");
            intent.putExtra("pageTitle", "测验练习");
            intent.putExtra("queryType", "3");
            intent.putExtra("typeId", "A6A7163B-D018-40E9-A23E-5991D6825642");
            intent.putExtra("functionType", "2");
            intent.putExtra("showHead", false);
            startActivity(intent);
        } else if ("system_resource_center_more".equals(msg.getMsg())) {//系统解剖学大综合的资源
            Intent intent = new Intent(context, ResourceCenterActivity.class);
            intent.putExtra("typeName", "资源中心");
            intent.putExtra("pageTitle", "资源中心");
            intent.putExtra("queryType", "1");
            intent.putExtra("queryId", "A6A7163B-D018-40E9-A23E-5991D6825642");
            intent.putExtra("showHead", false);
            intent.putExtra("from_where", "SystemAna");
            startActivity(intent);
        } else if ("CONTENT_CLICK".equals(msg.getMsg()) && getUserVisibleHint()) {//点击某一项跳转
            String typeId = msg.getTypeId();
            if (!"".equals(typeId)) {
                Intent intent = new Intent(context, VRDetailActivity.class);
                intent.putExtra("content_type_id", typeId);
                startActivity(intent);
            }
        } else if ("scrollMenuClick".equals(msg.getMsg())) {
            String typeId = msg.getTypeId();
            if (!"".equals(typeId)) {
                String typeName = msg.getTypeName();
                Intent intent = new Intent(context, SecondTypeActivity.class);
                intent.putExtra("scrollMenuId", typeId);
                intent.putExtra("typeName", typeName);
                startActivity(intent);
            }
        } else if ("system_resource_item_click".equals(msg.getMsg())) {
            // Unlike the two branches above, the id is passed on without an empty-string check.
            String resourceId = msg.getTypeId();
            Intent intent = new Intent(context, ResourceDetailActivity.class);
            intent.putExtra("resource_id", resourceId);
            intent.putExtra("from_where", "SystemAna");
            startActivity(intent);
        } else if ("system_delete_res_ok".equals(msg.getMsg())) {
            // Reloads whether or not an adapter exists; clearing isPullRefresh makes the reply
            // replace the adapter rather than refresh it.
            isPullRefresh = false;
            if (!NetUtils.isConnected(context)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();
            }
        } else if ("resource_deleted".equals(msg.getMsg())) {
            // Same reload as above, but only once an adapter has been built, so a notice that
            // arrives before the first successful load is ignored.
            if (mAdapter != null) {
                isPullRefresh = false;
                if (!NetUtils.isConnected(context)) {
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
        } else if ("plugin_create_res_ok".equals(msg.getMsg())) {
            if (mAdapter != null) {
                isPullRefresh = false;
                if (!NetUtils.isConnected(context)) {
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoadData = true;
        // Inflated with no parent, once per fragment instance; onCreateView hands back this same
        // view.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_systematic, null);
        init(view);
    }

    private void init(View view) {
        loadingView = (SpinKitView) view.findViewById(R.id.loading_view_system);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_system);
        network_error = (LinearLayout) view.findViewById(R.id.network_error_system);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.home_system_recycler);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);

        // Both helpers are fetched once and kept; mSPUtils supplies the stored values that
        // setLists sends with each request.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) context.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }

        setRefesh();
    }

    @Override
    protected void loadDatas() {
        if (isLoadData) {
            // When offline, the error panel replaces the list and isLoadData stays true.
            if (!NetUtils.isConnected(context)) {
                network_error.setVisibility(View.VISIBLE);
                ptrFrameLayout.setVisibility(View.GONE);
                iv_reload.setOnClickListener(this);
                stopLoading();
            } else {
                network_error.setVisibility(View.GONE);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                setLists();//请求数据
                isLoadData = false;
            }
        }
    }

    /**
     * Each call starts its own thread, and each reply is posted to mHandler as it finishes.
     */
    private void setLists() {//请求数据
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The web service and Gson instances are created lazily on the worker thread and
                // reused by later calls.
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                // Passes the stored MemberId and loginCode with a fixed type and id; the returned
                // string is either the literal checked below or JSON for SystemEntity.
                String jsonStr = mOtherWebService.Ry_Total_CommonBLL_List("2", "A6A7163B-D018-40E9-A23E-5991D6825642", memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    // Shows a toast and ends the spinner and the pull header; the layout stays
                    // as it is.
                    mHandler.sendEmptyMessage(ERROR);
                    return;
                }
                L.v("eewhehosiapqi", jsonStr);
                if (mGson == null) {
                    mGson = new Gson();
                }
                // This local shadows the field; the field changes only when mHandler takes the
                // entity from msg.obj on its own thread.
                SystemEntity systemEntity = mGson.fromJson(jsonStr, SystemEntity.class);
                String ry_result = systemEntity.getRy_result();
                // Routes on ry_result: 88888 carries the parsed entity to DATA_OK, -55555 raises
                // EXIT_APP, and every other value, null included, raises DATA_FAIL.
                if ("88888".equals(ry_result)) {
                    Message msg = new Message();
                    msg.what = DATA_OK;
                    msg.obj = systemEntity;
                    mHandler.sendMessage(msg);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(DATA_FAIL);
                }
            }
        }.start();
    }

    /**
     * Builds a new layout manager and adapter from the current systemEntity on each call; the
     * rounded-corner transformation (8 dp corners, not oval) is built once and shared by every
     * adapter.
     */
    private void loadContent() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder().cornerRadiusDp(8).oval(false).build();
        }
        mRecyclerView.setHasFixedSize(true);//是否拥有固定的大小
        LinearLayoutManager llm = new LinearLayoutManager(context);//设置布局
        mRecyclerView.setLayoutManager(llm);
        mAdapter = new SystemAnaAdapter(context, systemEntity, transformation);
        mRecyclerView.setAdapter(mAdapter);

        stopLoading();
    }

    /**
     * Sets up the pull-to-refresh frame: a classic header padded 15 dp from the top, horizontal
     * drags ignored, and a handler that allows a pull only when the content can be pulled down.
     */
    private void setRefesh() {
        PtrClassicDefaultHeader defaultHeader = new PtrClassicDefaultHeader(context);
        defaultHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        ptrFrameLayout.setHeaderView(defaultHeader);
        ptrFrameLayout.addPtrUIHandler(defaultHeader);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the request as a pull so that DATA_OK refreshes the existing adapter.
                isPullRefresh = true;
                // When offline, no request is made; the frame is hidden and the spinner is
                // stopped.
                if (!NetUtils.isConnected(context)) {
                    network_error.setVisibility(View.VISIBLE);
                    ptrFrameLayout.setVisibility(View.GONE);
                    iv_reload.setOnClickListener(SystematicAnaFragment.this);
                    stopLoading();
                } else {
                    network_error.setVisibility(View.GONE);
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                    setLists();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the view inflated in onCreate and ignores the inflater and container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the reload click shows the spinner; the other request paths just hide it when they
     * finish.
     */
    void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the reload image uses this fragment as its click listener, set whenever the error
        // panel is shown.
        switch (view.getId()) {
            case R.id.iv_reload:

                network_error.setVisibility(View.GONE);

                // The spinner shows until the reply or an offline result hides it.
                startLoading();

                // The network is checked after the spinner appears, so an offline tap shows it
                // only briefly before the error panel returns.
                if (!NetUtils.isConnected(context)) {
                    network_error.setVisibility(View.VISIBLE);
                    T.shortToast(context, "网络不可用~");
                    stopLoading();
                    break;
                } else {
                    // isPullRefresh keeps its last value here, so a reply that follows an earlier
                    // pull refreshes the existing adapter if one exists.
                    setLists();
                    ptrFrameLayout.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.v("heheaosp", "onDestroy");
        // Clears both flags when the fragment is destroyed; a new onCreate sets isLoadData again.
        isLoadData = false;
        isPullRefresh = false;
    }
}
