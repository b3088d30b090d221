/*
 * Shows a paged list of orders from OtherWebService.Ry_Store_Order_List, called with "2" as its
 * first argument. load() requests page 1 and addMoreDatas() the next page, each on a new thread
 * that reads the member id and login code from SPUtils, parses the JSON with Gson into
 * OrderListBean and sends a what-code to mHandler. handleMessage then picks which of the list, the
 * no-data layout and the network-error layout is visible, and builds or extends the list. page,
 * data and mAdapter are shared by these paths. A reload tap or a "delete_order_msg" event runs
 * load() again.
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
import com.zenbelix.vesal.vesal.adapter.OrderListAdapter;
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

public class OrderPayFinishedFragment extends BaseFragment implements View.OnClickListener{

    private Context mContext;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    private View mView;
    private MyRecyclerView mRecyclerView;
    private RelativeLayout noDataView;
    private OrderListAdapter mAdapter;
    private Transformation transformation;
    private SPUtils mSPUtils;
    private MyApplication mMyApplication;
    private String memberId;
    private String loginCode;
    private LinearLayout netError;
    private ImageView reload;
    private int page = 1;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Any other message text is ignored; a deleted order makes the whole list reload from page
        // 1.
        if ("delete_order_msg".equals(messageEvent.getMsg())) {
            load();
        }
    }

    public OrderPayFinishedFragment() {
    }

    private void setData(List<OrderListBean.DataBean> data) {
        // The rounded-corner transformation (8 dp, not oval) is built once and reused by every
        // adapter created here.
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        // Each call builds a new adapter and layout manager, replacing what the list showed; later
        // pages are appended to this same data list in LOAD_MORE_OK.
        mAdapter = new OrderListAdapter(mContext,data,transformation);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Creates the fragment with the bundle as its arguments.
     */
    public static OrderPayFinishedFragment newInstance(Bundle bundle) {
        OrderPayFinishedFragment fragment = new OrderPayFinishedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here with no parent, using mContext from onAttach; onCreateView returns
        // this same view, and init() needs it to find the child views.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_pay_finished, null);
        init();
    }

    private void init() {
        mRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recycler_pay_finished);
        noDataView = (RelativeLayout) mView.findViewById(R.id.relative_pay_finished_no_data);
        netError = (LinearLayout) mView.findViewById(R.id.linear_order_net_error);
        reload = (ImageView) mView.findViewById(R.id.iv_reload);
        reload.setOnClickListener(this);
        // MyRecyclerView calls this when it wants more rows, which starts a next-page request.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                addMoreDatas();
            }
        });
    }
    private void addMoreDatas() {
        // page advances before the network check and steps back when offline or when the request
        // fails. load() sets it back to 1.
        page++;
        if (!NetUtils.isConnected(mContext)) {
            T.shortToast(mContext, "请检查您的网络~");
            page--;
            // No request is made offline; clearing the loading-more state ends the list's pending
            // load.
            mRecyclerView.setLoadingMore(false);

        } else {
            new Thread() {
                public void run() {
                    super.run();
                    // The service, the application, SPUtils and Gson are created lazily on
                    // whichever thread gets here first, then kept in fields for later requests.
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) mContext.getApplicationContext();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    // The member id and login code are read on every request, so the latest stored
                    // values are sent.
                    memberId = mSPUtils.getString("MemberId");
                    loginCode = mSPUtils.getString("loginCode");
                    String pageStr = String.valueOf(page);
                    // The page goes in as the second argument, as a string: on the first
                    // load-more, page moves from 1 to 2, so "2" is sent.
                    String jsonStr = mOtherWebService.Ry_Store_Order_List("2",pageStr,"10",memberId,loginCode);
                    L.v("jsobaozidaz", jsonStr);
                    // A literal "error" response and any ry_result other than the three checked
                    // values both go to LOAD_MORE_FAIL, which undoes the page step; "-77777" goes
                    // to NO_MORE_DATA, which leaves page advanced.
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        OrderListBean resEntity = mGson.fromJson(jsonStr, OrderListBean.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)) {
                            List<OrderListBean.DataBean> data = resEntity.getData();
                            // The parsed list travels in msg.obj so handleMessage can append it;
                            // this thread changes no view.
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

    /**
     * Handler what-codes; they only need to differ from each other so the switch can tell the
     * outcomes apart.
     */
    private final int SYSTEM_ERROR = 0x211;
    private final int EXIT_APP = 0x196;
    private final int DATA_OK = 0x35f;
    private final int DATA_FAIL = 0x167;
    private final int LOAD_MORE_OK = 0x4f;
    private final int NO_MORE_DATA = 0x23;
    private final int LOAD_MORE_FAIL = 0x1f1;
    private final int EMPTY_DATA = 0x287;
    /**
     * Background threads only send codes here; every view change and every change to data and
     * mAdapter happens in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYSTEM_ERROR:
                    noDataView.setVisibility(View.GONE);
                    netError.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // Changes no view; an event carrying int message 381 is posted on the default
                // EventBus instead.
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DATA_OK:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    // The first page replaces data, which LOAD_MORE_OK later appends to.
                    data = (List<OrderListBean.DataBean>) msg.obj;
                    setData(data);
                    break;
                // DATA_FAIL and EMPTY_DATA both show the no-data layout; only DATA_FAIL also
                // clears the loading-more state.
                case DATA_FAIL:
                    noDataView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case NO_MORE_DATA:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_OK:
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    List<OrderListBean.DataBean> bean = (List<OrderListBean.DataBean>) msg.obj;
                    // Needs an earlier DATA_OK to have set data and mAdapter; the new rows are
                    // appended and the adapter is told to redraw.
                    data.addAll(bean);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_FAIL:
                    // Undoes the page++ from addMoreDatas(). Example: page 1 shown, load-more sets
                    // page to 2, the request fails, page returns to 1, so the next load-more asks
                    // for page 2 again.
                    page--;
                    noDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netError.setVisibility(View.GONE);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EMPTY_DATA:
                    noDataView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    netError.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private List<OrderListBean.DataBean> data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts a fresh first-page load.
        load();
    }

    private void load() {
        // the first page is reloaded, so paging starts over
        page = 1;
        // The connectivity check only sets which view shows first; the thread below starts in both
        // cases, and its reply sets the views again.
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
                // Always asks for page "1", whatever page holds, which matches the reset above.
                String jsonStr = mOtherWebService.Ry_Store_Order_List("2","1","10",memberId,loginCode);
                L.v("jsaaqidaz", jsonStr);

                // Here a literal "error" response shows the network-error view through
                // SYSTEM_ERROR, unlike load-more, where it only undoes the page.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    OrderListBean resEntity = mGson.fromJson(jsonStr, OrderListBean.class);
                    String ry_result = resEntity.getRy_result();
                    // ry_result picks the outcome: "88888" carries the list to DATA_OK, "-55555"
                    // goes to EXIT_APP, "-77777" to EMPTY_DATA, and anything else to DATA_FAIL.
                    if ("88888".equals(ry_result)) {
                        List<OrderListBean.DataBean> data = resEntity.getData();
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = DATA_OK;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-77777".equals(ry_result)) {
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

    @Override
    public void onClick(View v) {
        // Only the reload icon is registered with this listener, in init(); tapping it restarts
        // from page 1.
        switch (v.getId()) {
            case R.id.iv_reload:
                load();
                break;
        }
    }
}
