/*
 * Shows a paged list of resources for one struct id, fetched from OtherWebService on worker
 * threads and shown in a MyRecyclerView with swipe-to-refresh. setDatas asks for page 1 and
 * addMoreDatas asks for the page after page. Both parse the reply with Gson and post a coded
 * Message to mHandler, which updates beanList, the adapter, the page counter and which of the
 * list, no-data and network-error layouts is visible. The view is inflated once in onCreate, so
 * every onCreateView returns that same view. EventBus item clicks open ResourceDetailActivity, and
 * create or delete events rerun onRefresh.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.ResourceDetailActivity;
import com.zenbelix.vesal.vesal.adapter.PluginResourceListAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ResourceCenterEnity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks only for the reload icon, and pull-to-refresh through onRefresh.
 */
public class PluginResourceFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private View mView;
    private MyRecyclerView mRecyclerView;
    private LinearLayout netErrorLyout;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView reload;
    private RelativeLayout noDataLayout;

    private LoadingDialog mLoadingDialog;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    private PluginResourceListAdapter mAdapter;

    /**
     * Only mHandler's DATA_OK and LOAD_MORE_OK cases fill this list; both DATA_OK branches create
     * it before setAdapter hands it to the adapter.
     */
    private List<ResourceCenterEnity.DataBean> beanList;

    /**
     * Read from the "struct_id" argument in onViewCreated and sent unchanged with every page
     * request.
     */
    private String structId;
    /**
     * Decides in DATA_OK whether page 1 is appended to a new list or replaces the current
     * contents.
     */
    private boolean isRefresh;

    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    /**
     * Both credentials are reread from SPUtils on each setDatas call, so a page-1 load picks up
     * changed values but a load-more reuses whatever the last page-1 load read.
     */
    private String loginCode;
    private String memberId;

    // Handler message codes
    private final int SYSTEM_ERROR = 529;
    /**
     * The codes are only compared with each other in mHandler, so they need to be distinct but
     * their values carry no other meaning.
     */
    private final int EXIT_APP = 406;
    private final int DATA_OK = 863;
    private final int DATA_FAIL = 359;
    private final int LOAD_MORE_OK = 79;
    private final int NO_MORE_DATA = 35;
    private final int NO_DATA = 687;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // Events are told apart by their string tag; on an item click the event's type id becomes
        // the "resource_id" extra, and "from_where" marks this screen as the caller.
        if ("plugin_resource_item_click".equals(msg.getMsg())) {
            String resourceId = msg.getTypeId();
            Intent intent = new Intent(mContext, ResourceDetailActivity.class);
            intent.putExtra("from_where", "PluginResource");
            intent.putExtra("resource_id", resourceId);
            startActivity(intent);
        } else if ("plugin_delete_res_ok".equals(msg.getMsg())) {
            // Creating or deleting a resource changes the list, so page 1 is fetched again and the
            // list is replaced rather than appended to.
            onRefresh();
        } else if ("plugin_create_res_ok".equals(msg.getMsg())) {
            onRefresh();
        }
    }
    /**
     * Called from DATA_OK after beanList is non-null. Each call builds a new adapter and
     * re-registers this fragment as the refresh listener, and it also stops the refresh spinner.
     */
    private void setAdapter() {
        mAdapter = new PluginResourceListAdapter(beanList, mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.btnPressed);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshing(false);
    }
    /**
     * The bundle should carry "struct_id"; with no bundle at all, onViewCreated never loads data.
     */
    public static PluginResourceFragment newInstance(Bundle bundle) {
        PluginResourceFragment fragment = new PluginResourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {//onAttach()方法：当Fragment与Activity发生关联时调用
        super.onAttach(activity);
        // Kept for inflation, toasts, the loading dialog and intents; onCreate inflates with it,
        // so it must be set before onCreate runs.
        mContext = activity;
    }
//onCreate()方法：当创建Fragment时调用
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the views, the load-more listener and later data live as
        // long as this fragment instance, not just one view hierarchy.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_plugin_resource, null);
        initView(mView); //初始化控件
        initListener(); //初始化相关监听事件
    }

    private void initView(View view) {
        mRecyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_plugin_resource);
        netErrorLyout = (LinearLayout) view.findViewById(R.id.plugin_resource_net_error);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.plugin_resource_refresh_layout);
        reload = (ImageView) view.findViewById(R.id.iv_reload);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.relative_resource_no_data);
    }

    // 返回在onCreate()中已加载的布局
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return mView;
    }
  //onViewCreated()方法：在onCreateView()返回后立即调用
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first page-1 load starts here; nothing else loads data until a reload tap, a
        // pull-to-refresh or an EventBus event.
        if (getArguments() != null) {
            structId = getArguments().getString("struct_id");
            setDatas();
        }
    }

    private void initListener() {
        // MyRecyclerView decides when to fire this; the position argument is ignored and the next
        // page always follows the page field.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                addMoreDatas();
            }
        });
    }

    /**
     * Number of the last page merged into beanList; addMoreDatas requests page + 1.
     */
    private int page = 1;
    private void addMoreDatas() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        // The dialog is not cancelable, so it stays up until some mHandler case dismisses it;
        // every case except LOAD_MORE_OK's absence of data does this, including errors.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");

        // page is the last page shown and advances only when the next one arrives, so a failed
        // load-more asks for the same page again. Every page-1 reply sets it back to 1.
        if (!NetUtils.isConnected(mContext)) {
           T.shortToast(mContext, "请检查您的网络~");
            netErrorLyout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            // The reload listener is only attached when the error layout is shown; onClick then
            // retries page 1.
            reload.setOnClickListener(this);
            mRefreshLayout.setRefreshing(false);
        } else {
            netErrorLyout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // The request thread starts whether or not the network check passed; it shares
        // mOtherWebService and mGson with setDatas's thread, each created lazily on first use.
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }

                // Example: with page at 1 this requests "2", and after LOAD_MORE_OK raises page to
                // 2 the next call requests "3"; the page size is 20.
                String pageStr = String.valueOf(page + 1);
                L.v("paggggeee", pageStr);
                // Same call as setDatas but with the next page. memberId and loginCode are the
                // values read by the last setDatas call.
                String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_List("3", structId, pageStr, "20", memberId, loginCode);
                L.v("skmkkkk", jsonStr);
                // The service reports failure with the literal "error" instead of JSON, and that
                // goes straight to SYSTEM_ERROR without parsing.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }

                    ResourceCenterEnity resourceCenterEnity = mGson.fromJson(jsonStr, ResourceCenterEnity.class);
                    String ry_result = resourceCenterEnity.getRy_result();
                    // Result codes map as in setDatas, except that "-10206" here means the list
                    // has run out, so it posts NO_MORE_DATA and keeps the current rows instead of
                    // showing the empty layout.
                    if ("88888".equals(ry_result)) {
                        List<ResourceCenterEnity.DataBean> beanList = resourceCenterEnity.getData();
                        Message msg = new Message();
                        msg.what = LOAD_MORE_OK;
                        msg.obj = beanList;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-10206".equals(ry_result)) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else {
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Always requests page 1 with size 20 and type "3"; whether the reply appends or replaces
     * depends on isRefresh in mHandler.
     */
    private void setDatas() {
        // Turned on before the network check so the spinner shows at once; the offline branch
        // turns it off again, although the request thread still starts below.
        mRefreshLayout.setRefreshing(true);
        if (!NetUtils.isConnected(mContext)) {
            T.shortToast(mContext, "请检查您的网络~");
            netErrorLyout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            reload.setOnClickListener(this);
            mRefreshLayout.setRefreshing(false);
        } else {
            netErrorLyout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Looked up once and cached; the application context must be a MyApplication for this cast
        // to hold.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) mContext.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");

        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }

                String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_List("3", structId, "1", "20", memberId, loginCode);
                L.v("kaosoqkdoqqa", jsonStr);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }

                    ResourceCenterEnity resourceCenterEnity = mGson.fromJson(jsonStr, ResourceCenterEnity.class);
                    String ry_result = resourceCenterEnity.getRy_result();
                    // "88888" is the only code treated as success; "-55555" posts EXIT_APP,
                    // "-10206" posts NO_DATA, and any other code posts DATA_FAIL.
                    if ("88888".equals(ry_result)) {
                        List<ResourceCenterEnity.DataBean> data = resourceCenterEnity.getData();

                        Message msg = new Message();
                        msg.what = DATA_OK;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-10206".equals(ry_result)) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void loadDatas() {
    }

    /**
     * Only the reload icon is handled; offline, a tap just repeats the toast and leaves the error
     * layout shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reload:
                if (NetUtils.isConnected(mContext)) {
                    setDatas();
                } else {
                    T.shortToast(mContext, "请检查您的网络~");
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page here lets a later load-more start again from page 2 even before the
        // page-1 reply arrives.
        mRefreshLayout.setRefreshing(true);
        page = 1;
        // Nothing shown sets isRefresh back to false, so after the first page-1 reply every DATA_OK
        // refills the existing list instead of appending.
        isRefresh = true;
        setDatas();
    }

    /**
     * Created without a Looper argument, so messages run on the thread that constructed the
     * fragment; worker threads post here so that all view and list changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }

                    List<ResourceCenterEnity.DataBean> dataBeanList = (List<ResourceCenterEnity.DataBean>) msg.obj;
                    // A page-1 reply always resets the counter, matching the now single-page list.
                    page = 1;
                    // The first page-1 reply builds the list and a fresh adapter, which also stops
                    // the refresh spinner; later ones (reload, a recreated view) take the refill
                    // branch instead of appending page 1 again.
                    if (!isRefresh) {
                        isRefresh = true;
                        if (beanList == null) {
                            beanList = new ArrayList<>();
                        }

                        beanList.addAll(dataBeanList);
                        setAdapter();
                    } else {
                        // Clearing keeps the same list object in place, so an existing adapter
                        // only needs notifyDataSetChanged; a new list is made only when none
                        // exists yet.
                        if (beanList != null) {
                            beanList.clear();
                        }
                        if (beanList == null) {
                            beanList = new ArrayList<>();
                        }
                        beanList.addAll(dataBeanList);
                        // mAdapter can still be null if this branch runs before any adapter was
                        // built, for example after onRefresh set isRefresh before the first reply.
                        if (mAdapter == null) {
                            setAdapter();
                        } else {
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                case LOAD_MORE_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }

                    List<ResourceCenterEnity.DataBean> beanList1 = (List<ResourceCenterEnity.DataBean>) msg.obj;
                    // The counter moves only on success, so after SYSTEM_ERROR or DATA_FAIL the
                    // next load-more asks for the same page again.
                    page++;
                    // Appends to the list built by an earlier DATA_OK and relies on the adapter
                    // made in setAdapter.
                    beanList.addAll(beanList1);
                    mAdapter.notifyDataSetChanged();
                    // Of the outcomes a load-more can produce, every one except EXIT_APP clears
                    // the loading-more state.
                    mRecyclerView.setLoadingMore(false);
                    break;
                case SYSTEM_ERROR:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(mContext, "连接服务器出错~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EXIT_APP:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // Does not stop the refresh spinner or the loading-more state; it only
                    // dismisses the dialog and posts this int-coded event on the default bus for
                    // other subscribers.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                // Only page-1 loads post this; the list is hidden but beanList and the adapter
                // keep their old rows.
                case NO_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRefreshLayout.setRefreshing(false);
                    netErrorLyout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case DATA_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(mContext, "数据异常~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                // Reached only from addMoreDatas; the rows already shown stay and page is not
                // advanced.
                case NO_MORE_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(mContext, "没有更多了~");
                    break;
            }
        }
    };
}
