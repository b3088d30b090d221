/*
 * Shows the signed-in member's collected items as a paged list of 10 items per request. Each load
 * runs the web service call on a worker thread, parses the JSON with Gson and turns the result
 * code into a message for mHandler, which updates mList, the adapter and the views on the main
 * thread. loadData always fetches page one, while addMoreDatas fetches the page after page when
 * the recycler view reports load-more. A "not_collect" event reloads from page one and replaces
 * the list contents.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.CollectedAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.CollectedEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for both the back button and the reload button, and onClick tells
 * them apart by view id.
 */
public class CollectedListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView goBack;
    private RelativeLayout noCollected;
    private MyRecyclerView mRecyclerView;
    private CollectedAdapter mAdapter;
    private List<CollectedEntity.DataBean> mList;
    private Transformation transformation;
    private OtherWebService mOtherWebService;
    private LoadingDialog mLoadingDialog;
    /**
     * Number of the last page appended to mList; it starts at 1 because loadData always fetches
     * page one, and only the LOAD_MORE_OK case increments it.
     */
    private int page = 1;
    private Gson mGson;
    private SPUtils mSPUtils;
    private MyApplication mMyApplication;
    private LinearLayout netErrorLayout;
    private LinearLayout normalLayout;
    private ImageView reload;

    /**
     * Read on the main thread in loadData before each worker thread starts; addMoreDatas reuses
     * them without reading them again, so it relies on loadData having run first.
     */
    private String memberId;
    private String loginCode;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // page goes back to 1 to match the page-one request in loadData, and isRefresh makes
        // LOAD_OK replace mList and notify the existing adapter instead of building a new one.
        if ("not_collect".equals(msg.getMsg())) {
            isRefresh = true;
            page = 1;
            loadData();
        }
    }

    /**
     * Only ever set to true, by the refresh event, so only LOAD_OK results that arrive before any
     * refresh go through setListAdapter.
     */
    private boolean isRefresh;

    /**
     * Builds the rounded-corner Picasso transformation once (8 dp corners, not oval) and passes it
     * with mList to a new CollectedAdapter; later changes to mList reach the screen through
     * notifyDataSetChanged on this adapter.
     */
    private void setListAdapter() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        mAdapter = new CollectedAdapter(this, transformation, mList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_list);
        // init must come before setListener and loadData, because both use the views and the mList
        // that it assigns.
        init();
        setListener();
        loadData();
    }

    private void loadData() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // The dialog cannot be cancelled, so it closes only when a handler case dismisses it, and
        // every case in mHandler does so first.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        // When offline, the error layout replaces the list and the reload button gets its click
        // listener, which it has no other way of getting.
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
            netErrorLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            reload.setOnClickListener(this);
        } else {
            netErrorLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
        // The application and SPUtils are fetched once and then kept, so later refreshes reuse
        // them.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");
        // The network call runs off the main thread, and results come back only through mHandler,
        // so mList and the views are changed only on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // Always asks for page "1" with 10 items, whatever page holds, which is why the
                // refresh path resets page to 1.
                String jsonStr = mOtherWebService.Ry_Vip_MemberCollect_List("1", "10", memberId, loginCode);
                L.v("sfnqlnvghvak", jsonStr);
                // A literal "error" reply becomes the ERROR message; any other reply is parsed as
                // a CollectedEntity.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    CollectedEntity entity = mGson.fromJson(jsonStr, CollectedEntity.class);
                    String ry_result = entity.getRy_result();
                    // "88888" sends the data list with LOAD_OK, "-55555" sends EXIT_APP, "-10204"
                    // sends NO_DATA, and any other code sends LOAD_FAIL.
                    if ("88888".equals(ry_result)) {
                        List<CollectedEntity.DataBean> data = entity.getData();
                        Message msg = new Message();
                        msg.what = LOAD_OK;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-10204".equals(ry_result)) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                    }
                }
            }
        }.start();
    }

    private void setListener() {
        goBack.setOnClickListener(this);
        // The position passed in is ignored; addMoreDatas works out the next page from page.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                addMoreDatas();
            }
        });
    }

    private void addMoreDatas() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
            // nothing is loaded, so release the non-cancelable dialog and the load-more state
            mLoadingDialog.dismiss();
            mRecyclerView.setLoadingMore(false);
        } else {
            // page is the last page shown and advances only when the next one arrives, so a failed
            // load-more asks for the same page again.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    // Example: with page at 1 after the first load, this requests page 2; after
                    // LOAD_MORE_OK page is 2, so the next load-more asks for page 3.
                    String pageStr = String.valueOf(page + 1);
                    L.v("paggggeee", pageStr);
                    String jsonStr = mOtherWebService.Ry_Vip_MemberCollect_List(pageStr, "10", memberId, loginCode);
                    L.v("skmkkkk", jsonStr);
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(ERROR);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        CollectedEntity entity = mGson.fromJson(jsonStr, CollectedEntity.class);
                        String ry_result = entity.getRy_result();
                        // Same mapping as in loadData, except that "-10204" here leads to
                        // NO_MORE_DATA, which keeps the current list and only shows a toast.
                        if ("88888".equals(ry_result)) {
                            List<CollectedEntity.DataBean> data = entity.getData();
                            Message msg = new Message();
                            msg.what = LOAD_MORE_OK;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-10204".equals(ry_result)) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    private void init() {
        goBack = (ImageView) findViewById(R.id.iv_collect_back);
        noCollected = (RelativeLayout) findViewById(R.id.relative_collected_no_data);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recycler_collected);
        netErrorLayout = (LinearLayout) findViewById(R.id.list_collect_net_error);
        normalLayout = (LinearLayout) findViewById(R.id.linear_collected_list);
        reload = (ImageView) findViewById(R.id.iv_reload);
        // mList is created once here and afterwards only filled or cleared by mHandler, so
        // setListAdapter and every refresh work on this same list.
        mList = new ArrayList<>();
    }

    /**
     * These are message codes for mHandler; the switch needs them to be distinct, and nothing else
     * depends on their values.
     */
    private final int LOAD_OK = 0x2c7;
    private final int LOAD_FAIL = 0x3dd;
    private final int LOAD_MORE_OK = 0x79;
    private final int LOAD_MORE_FAIL = 0x1ad;
    private final int EXIT_APP = 0x3b1;
    private final int ERROR = 0xe9;
    private final int NO_DATA = 0xa4;
    private final int NO_MORE_DATA = 0x344;
    /**
     * Built with the no-argument constructor while the activity is being created on the main
     * thread, so it binds to the main looper and every case runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    List<CollectedEntity.DataBean> dataBeanList = (List<CollectedEntity.DataBean>) msg.obj;
                    // The first load appends to the still-empty list and builds the adapter; a
                    // refresh clears the list, refills it and reuses the adapter that already
                    // exists.
                    if (isRefresh) {
                        mList.clear();
                        mList.addAll(dataBeanList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mList.addAll(dataBeanList);
                        setListAdapter();
                    }
                    break;
                case LOAD_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(CollectedListActivity.this, "数据异常，请稍后再试~");
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    List<CollectedEntity.DataBean> dataBeanListMore = (List<CollectedEntity.DataBean>) msg.obj;
                    // page advances only here, after the next page's items have arrived, so a
                    // failed or empty load-more leaves it unchanged.
                    page++;
                    mList.addAll(dataBeanListMore);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(CollectedListActivity.this, "数据异常，请稍后再试~");
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EXIT_APP:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // Instead of acting itself, the activity posts an event carrying the int
                    // message 381 on the default EventBus, and the subscriber decides what happens
                    // next.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case ERROR:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(CollectedListActivity.this, "连接服务器出错~");
                    mRecyclerView.setLoadingMore(false);
                    break;
                case NO_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // Only loadData sends NO_DATA, and it swaps the list layout for the
                    // empty-state layout.
                    noCollected.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    break;
                case NO_MORE_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // page and mList stay as they are, so scrolling to the end again asks for the
                    // same page again.
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(CollectedListActivity.this, "没有更多了~");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collect_back:
                removeActivity();
                break;
            case R.id.iv_reload:
                // Checks the connection again before reloading, so tapping reload while still
                // offline only shows the toast and does not start another request.
                if (NetUtils.isConnected(this)) {
                    loadData();
                } else {
                    T.shortToast(this, "请检查您的网络~");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key runs the default handling first and then removeActivity, the same call the
        // back button makes.
        super.onBackPressed();
        removeActivity();
    }
}
