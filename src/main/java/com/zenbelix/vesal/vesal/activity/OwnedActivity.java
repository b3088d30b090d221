/*
 * Shows a paged list of the member's purchased items, ten per page, fetched with
 * OtherWebService.Ry_Total_PeopleStruct_MemberBuy. loadData and loadMoreData each run the call on
 * a new background thread, parse the reply with Gson and turn its result code into a message for
 * mHandler, which makes every view change on the main thread. The first page builds a fresh
 * adapter through setData, and later pages, requested by the list's load-more callback, are
 * appended to the same data list. The page counter, the loading dialog and the list, no-data and
 * network-error views are state shared by these methods. init must run before loadData, which uses
 * the views, service and credentials it sets up.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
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
import com.zenbelix.vesal.vesal.adapter.OwnedAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OwnedEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OwnedActivity extends BaseActivity{
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private String memberId;
    private String loginCode;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    private LoadingDialog mLoadingDialog;
    private ImageView goBack;
    private MyRecyclerView mRecyclerView;
    private OwnedAdapter mAdapter;
    private RelativeLayout noDataImg;
    private LinearLayout netErrorLayout;
    private ImageView reload;

    /**
     * What values for mHandler messages, split between first-page results and load-more results
     * below; the handler switch needs only that they are distinct.
     */
    private final int DATA_OK=0x1C9;
    private final int DATA_FAIL=0x14C;
    private final int SYSTEM_ERROR=0x59;

    private Transformation transformation;
    /**
     * Rows on screen: null until the first page arrives, replaced by DATA_OK and grown in place by
     * LOAD_MORE_OK.
     */
    private List<OwnedEntity.DataBean> data;
    private final int LOAD_MORE_OK = 0x164;
    private final int LOAD_MORE_FAIL = 0x94;
    private final int EMPTY_DATA = 0x1EE;
    private final int NO_MORE_DATA = 0xFF;
    private final int EXIT_APP = 0xC9;
    /**
     * Last page requested. loadMoreData increments it before the request and rolls it back when
     * offline or when the request fails.
     */
    private int page=1;

    /**
     * Runs on the main thread for each posted MessageEvent; only the "owned_click" message acts,
     * opening VRDetailActivity with the event's type id as the content_type_id extra.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg){
        if ("owned_click".equals(msg.getMsg())){
            String structId=msg.getTypeId();
            Intent intent=new Intent(this, VRDetailActivity.class);
            intent.putExtra("content_type_id",structId);
            startActivity(intent);
        }
    }

    private void setData() {
        // The rounded-corner transformation (8 dp corners, not oval) is built once and reused when
        // a later first-page result rebuilds the adapter.
        if (transformation == null)
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        // Each first-page result gets a new adapter over the current list, so reloading replaces
        // the rows instead of appending to them.
        mAdapter = new OwnedAdapter(OwnedActivity.this, data, transformation);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owned);
        // init comes first because it shows the loading dialog, finds the views and reads the
        // credentials that loadData sends.
        init();
        loadData();
    }

    private void loadData() {
        // When offline no request is made, so no handler message will close the dialog; it is
        // dismissed here and only the network-error layout is shown.
        if(!NetUtils.isConnected(this)){
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mRecyclerView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            noDataImg.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            netErrorLayout.setVisibility(View.GONE);
            noDataImg.setVisibility(View.GONE);
            // The web call blocks, so it runs off the main thread; its result reaches the views
            // only through mHandler.
            new Thread () {
                @Override
                public void run() {
                    super.run();
                    // Always asks for page 1 with page size 10, whatever the page field holds.
                    String jsonStr = mOtherWebService.Ry_Total_PeopleStruct_MemberBuy
                            ("1", "10", memberId, loginCode);
                    L.d("hhhhqqo",jsonStr);
                    // "error" (failed call) and other non-JSON replies take the failure branch below.
                    OwnedEntity entity = Utils.fromJson(mGson, jsonStr, OwnedEntity.class);
                    String ry_result = entity == null ? "" : entity.getRy_result();
                    // Result codes map to messages: "88888" sends the rows as DATA_OK, "-55555"
                    // sends EXIT_APP, "-77777" sends EMPTY_DATA, and every other value sends
                    // DATA_FAIL.
                    if ("88888".equals(ry_result)){
                        List<OwnedEntity.DataBean> data=entity.getData();
                        Message msg=new Message();
                        msg.what=DATA_OK;
                        msg.obj=data;
                        mHandler.sendMessage(msg);
                    }else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    }else if ("-77777".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EMPTY_DATA);
                    } else {
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }.start();
        }
    }

    private void init() {
        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable, so the dialog stays up until the offline branch or a handler case
        // dismisses it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        goBack= (ImageView) findViewById(R.id.iv_owned_back);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recycler_owned);
        noDataImg = (RelativeLayout) findViewById(R.id.relative_owned_no_data);
        netErrorLayout = (LinearLayout) findViewById(R.id.linear_owned_net_error);
        reload = (ImageView) findViewById(R.id.iv_reload);
        mMyApplication = (MyApplication) getApplication();
        mSPUtils = mMyApplication.getSpUtils();
        // Credentials read once from shared preferences and sent with every page request.
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");
        mOtherWebService = new OtherWebService();
        mGson=new Gson();

        // The offline, success, failure and no-more-data paths all call setLoadingMore(false), so
        // the list can fire this callback again.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                loadMoreData();
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadData decides again between the offline view and a new first-page request.
                loadData();
            }
        });
    }

    /**
     * Loads the next page after the current one. Offline or on a failed request, the page counter is
     * restored and the list's loading-more state is cleared, so a later scroll asks for the same
     * page again.
     */
    private void loadMoreData() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        // Incremented on the main thread before the worker starts, so the worker reads the new
        // value; after the first page, page goes from 1 to 2 and the request asks for "2".
        page++;

        if (!NetUtils.isConnected(this)) {
            mLoadingDialog.dismiss();
            page--;
            mRecyclerView.setLoadingMore(false);
            T.shortToast(this, "请检查您的网络~");
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String pageStr = String.valueOf(page);
                    String jsonStr = mOtherWebService.Ry_Total_PeopleStruct_MemberBuy(pageStr,"10",memberId,loginCode);
                    L.d("hhhhadaqo", jsonStr);

                    // "error" (failed call) and other non-JSON replies take the failure branch below.
                    OwnedEntity entity = Utils.fromJson(mGson, jsonStr, OwnedEntity.class);
                    String ry_result = entity == null ? "" : entity.getRy_result();
                    // Same result codes as loadData, except that "-77777" here means no further
                    // pages and leads to a toast, not the empty-state view.
                    if ("88888".equals(ry_result)) {
                        List<OwnedEntity.DataBean> data = entity.getData();
                        Message msg = new Message();
                        msg.what = LOAD_MORE_OK;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-77777".equals(ry_result)) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    }
                }
            }.start();
        }
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there and
     * may touch views; every case dismisses the loading dialog first.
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
                    mRecyclerView.setVisibility(View.VISIBLE);
                    netErrorLayout.setVisibility(View.GONE);
                    noDataImg.setVisibility(View.GONE);

                    // The worker always puts a DataBean list in obj for DATA_OK, which makes this
                    // cast hold.
                    data = (List<OwnedEntity.DataBean>) msg.obj;
                    setData();
                    break;
                case LOAD_MORE_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    List<OwnedEntity.DataBean> bean = (List<OwnedEntity.DataBean>) msg.obj;
                    // Appends to the list setData handed the adapter, then redraws; needs an
                    // earlier DATA_OK, since data and mAdapter are set there.
                    data.addAll(bean);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                case DATA_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.VISIBLE);
                    noDataImg.setVisibility(View.GONE);
                    break;
                case SYSTEM_ERROR:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(OwnedActivity.this, "连接异常~");
                    break;
                case LOAD_MORE_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(OwnedActivity.this, "数据异常，请稍后再试~");
                    // Undoes the increment made in loadMoreData so the next scroll asks for the
                    // same page again; NO_MORE_DATA leaves the counter advanced.
                    page--;
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EMPTY_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.GONE);
                    noDataImg.setVisibility(View.VISIBLE);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case NO_MORE_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(OwnedActivity.this, "没有更多了~");
                    mRecyclerView.setLoadingMore(false);
                    break;
                case EXIT_APP:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    // Posts an event carrying the int 381 on the default EventBus for whichever
                    // subscriber handles it; nothing else changes on this screen.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends with removeActivity, the same call the back arrow makes.
        removeActivity();
    }
}
