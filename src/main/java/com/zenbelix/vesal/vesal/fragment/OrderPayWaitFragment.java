/*
 * Shows a paged order list fetched from OtherWebService and switches between list, empty and
 * network-error views. load() fetches page 1 and addMoreDatas() fetches the next page when
 * MyRecyclerView asks for more. Both run the request on a new thread, parse the JSON with Gson and
 * post a message code to mHandler, which changes the views on the handler's looper. The page
 * counter, the list shared with the adapter and the lazily created service, Gson and SPUtils
 * helpers are fields used by the worker threads and the handler. The view is inflated in onCreate,
 * so onAttach must already have set mContext; the first load starts in onViewCreated, and the
 * reload icon or a cancel event repeats it.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.OrderPayWaitAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderListBean;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待付款
 * <p/>
 * A simple {@link BaseFragment} subclass.
 * Use the {@link OrderPayWaitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderPayWaitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for inflating, connectivity checks, toasts and reaching the
     * application object.
     */
    private Context mContext;
    private View mView;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    /**
     * Built once, on the first setData call, and reused: 8dp rounded corners, not oval, handed to
     * every adapter.
     */
    private Transformation transformation;
    private OrderPayWaitAdapter mAdapter;
    private MyRecyclerView mRecyclerView;
    private RelativeLayout noDataView;

    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    /**
     * Re-read from SPUtils on the worker thread at the start of every request, so the latest
     * stored values are sent.
     */
    String memberId, loginCode;
    /**
     * One-based page number passed as the second argument of Ry_Store_Order_List by addMoreDatas.
     */
    private int page = 1;

    private LinearLayout netError;
    private ImageView reload;

    /**
     * The same list object the adapter was given in setData; LOAD_MORE_OK appends to it, so the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    List<OrderListBean.DataBean> data;
    /**
     * Message codes the worker threads send to mHandler; only their being distinct from one
     * another matters.
     */
    private final int SYSTEM_ERROR = 0x211;
    private final int EXIT_APP = 0x196;
    private final int DATA_OK = 0x35f;
    private final int DATA_FAIL = 0x167;
    private final int LOAD_MORE_OK = 0x4f;
    private final int NO_MORE_DATA = 0x23;
    private final int LOAD_MORE_FAIL = 0x1f1;
    private final int EMPTY_DATA = 0x287;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // A cancel event reloads from page 1, and DATA_OK then builds a new adapter, so the list
        // goes back to the first page.
        if ("cancel_order_pay_wait_msg".equals(msg.getMsg())) {
            load();
        } else if ("go_pay_order_pay_wait_msg".equals(msg.getMsg())) {

        }
    }

    private void setData(List<OrderListBean.DataBean> data) {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        // A new adapter is created on each call instead of refreshing the old one, so rows
        // appended from later pages are replaced by the list passed in.
        mAdapter = new OrderPayWaitAdapter(mContext, data, transformation);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * @return A new instance of fragment OrderPayWaitFragment.
     */
    public static OrderPayWaitFragment newInstance(Bundle bundle) {
        OrderPayWaitFragment fragment = new OrderPayWaitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public OrderPayWaitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent here and returned unchanged from onCreateView; this needs
        // mContext, so it relies on onAttach running first.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_pay_wait, null);
        init();
    }

    private void init() {
        mRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recycler_pay_wait);
        noDataView = (RelativeLayout) mView.findViewById(R.id.relative_pay_wait_no_data);

        netError = (LinearLayout) mView.findViewById(R.id.linear_order_net_error);
        reload = (ImageView) mView.findViewById(R.id.iv_reload);
        reload.setOnClickListener(this);

        // The position given by the listener is ignored; the next page is always derived from the
        // page field.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                addMoreDatas();
            }
        });
    }

    private void addMoreDatas() {

        // The page counter advances on every load-more call and steps back when offline or when the
        // request fails; load() sets it back to 1.
        page++;
        if (!NetUtils.isConnected(mContext)) {
            T.shortToast(mContext, "请检查您的网络~");
            page--;
            mRecyclerView.setLoadingMore(false);

        } else {

            // The blocking service call runs off the main thread, and results go back through
            // mHandler because the views may only be changed on the handler's looper.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) mContext.getApplicationContext();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    memberId = mSPUtils.getString("MemberId");
                    loginCode = mSPUtils.getString("loginCode");
                    String pageStr = String.valueOf(page);
                    String jsonStr = mOtherWebService.Ry_Store_Order_List("1", pageStr, "10", memberId,
                            loginCode);
                    L.v("jsobaozidaz", jsonStr);

                    // The service returns the literal "error" on failure. Like a parsed failure code,
                    // it keeps the loaded list and ends the load-more.
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        OrderListBean resEntity = mGson.fromJson(jsonStr, OrderListBean.class);
                        String ry_result = resEntity.getRy_result();
                        // "88888" carries the rows, "-55555" triggers EXIT_APP and "-77777" means
                        // no further page; any other code counts as a failed load-more.
                        if ("88888".equals(ry_result)) {

                            List<OrderListBean.DataBean> data = resEntity.getData();
                            Message msg = new Message();
                            msg.obj = data;
                            msg.what = LOAD_MORE_OK;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-77777".equals(ry_result)) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);

                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);

                        }
                    }

                }
            }.start();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the first-page request as soon as the view exists.
        load();
    }

    private void load() {
        // A fresh load shows the first page again, so paging restarts from it
        page = 1;
        // Offline shows only the error view; online shows only the list until the handler's result
        // picks the final view.
        if (!NetUtils.isConnected(mContext)) {
            netError.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else {
            netError.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                memberId = mSPUtils.getString("MemberId");
                loginCode = mSPUtils.getString("loginCode");
                // Always asks for page "1", whatever the page field holds.
                String jsonStr = mOtherWebService.Ry_Store_Order_List("1", "1", "10", memberId,
                        loginCode);
                L.v("jsobaozidaz", jsonStr);

                // Unlike load-more, a failed first load is shown as a network error.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    OrderListBean resEntity = mGson.fromJson(jsonStr, OrderListBean.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {

                        List<OrderListBean.DataBean> data = resEntity.getData();
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = DATA_OK;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-77777".equals(ry_result)) {
                        // Here "-77777" means the first page is empty, so the empty view is shown
                        // instead of the list.
                        mHandler.sendEmptyMessage(EMPTY_DATA);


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
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; every view change in this class happens here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYSTEM_ERROR://网络问题

                    // A failed first load shows the network-error view with its retry icon.
                    noDataView.setVisibility(View.GONE);
                    netError.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;

                case EMPTY_DATA:

                    noDataView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    netError.setVisibility(View.GONE);
                    break;
                // Posts an event carrying 381 on the default EventBus; onMessageEvent here only
                // checks the string message, so other subscribers act on it.
                case EXIT_APP://其他设备登录
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;

                case DATA_OK:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    // Kept in the field so that later LOAD_MORE_OK messages can append to the list
                    // the adapter holds.
                    data = (List<OrderListBean.DataBean>) msg.obj;
                    setData(data);
                    break;
                // A parsed failure code on the first load shows the empty view rather than the
                // error view, and ends any running load-more.
                case DATA_FAIL:
                    noDataView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);

                    break;

                case LOAD_MORE_OK:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    List<OrderListBean.DataBean> bean = (List<OrderListBean.DataBean>) msg.obj;
                    // Example: page 1 gave 10 rows, the scroll raised page to 2, and a successful
                    // reply with 10 more rows leaves 20 rows in the shared list.
                    data.addAll(bean);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;

                // Keeps the loaded rows and the list view and just ends the loading state.
                case NO_MORE_DATA:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_FAIL:
                    // Example: a scroll raised page from 1 to 2 and the request failed, so page
                    // returns to 1 and the next scroll asks for page 2 again.
                    page--;
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry icon in the network-error view repeats the full first-page load.
            case R.id.iv_reload://重新加载
                load();

                break;
        }
    }
}
