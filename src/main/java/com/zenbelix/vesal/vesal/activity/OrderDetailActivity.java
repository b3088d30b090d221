/*
 * Shows one order's details by sending the order id from the launching intent, with stored member
 * credentials, to the order-info service on a background thread and parsing the JSON reply with
 * Gson. The worker copies the first order's numbers, times and amounts into fields, then posts a
 * message to mHandler. mHandler runs on the main thread and shows the error view or the empty
 * view, or fills the list and the text views. One result code is forwarded as an EventBus event
 * instead of updating the screen.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.OrderFromCartAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderCartListFromWaitPayEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailActivity extends BaseActivity {

    private OtherWebService mOtherWebService;
    private MyApplication mMyApplication;
    private SPUtils spUtils;
    private TextView mTxtTotalPrice, mTxtDiscountPrice, mTxtActualPrice, mTxtOrderNo, mTxtWxAlOrderNo, mTxtCreateTime
            , mTxtFinishedTime, mTxtPayType;
    private OrderFromCartAdapter mAdapter;
    /**
     * Message codes shared by the worker thread and mHandler: each send in getOrderInfoById picks
     * one, and handleMessage switches on it.
     */
    private final int SERVICE_ERROR = 0x18d;
    private final int LOAD_FROM_PAY_WAIT_SUCCESS = 8;
    private final int LOAD_FROM_PAY_WAIT_FAILED = 9;
    private final int EXIT_APP = 350;
    private ListView mListView;
    /**
     * Written by the worker thread from the first returned order and read by updateInfo; they stay
     * null until a success reply arrives.
     */
    private String thirdNo, orderNo, creatTiem, finishTime, payType;
    private String price, realPrice, savePrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        init();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.list_order_detail);
        mTxtDiscountPrice = (TextView) findViewById(R.id.tv_order_detail_discount_price);
        mTxtTotalPrice = (TextView) findViewById(R.id.tv_order_detail_total_price);
        mTxtActualPrice = (TextView) findViewById(R.id.tv_order_detail_actual_price);
        mTxtOrderNo = (TextView) findViewById(R.id.tv_order_detail_order_no);
        mTxtWxAlOrderNo = (TextView) findViewById(R.id.tv_order_detail_weixin_ali_order_no);
        mTxtCreateTime = (TextView) findViewById(R.id.tv_order_detail_create_time);
        mTxtFinishedTime = (TextView) findViewById(R.id.tv_order_detail_finished_time);
        mTxtPayType = (TextView) findViewById(R.id.txt_pay_type);
        findViewById(R.id.iv_order_detail_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeActivity();
                    }
                }
        );
        mAdapter = new OrderFromCartAdapter(this);
        mListView.setAdapter(mAdapter);
        // The request starts only after the views and adapter exist, so the handler always has
        // something to fill when the reply lands.
        getOrderInfoById(getIntent().getStringExtra("orderId"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    private void getOrderInfoById(final String orderId) {
        new Thread() {
            @Override
            public void run() {
                L.e("tag", "run: ");
                // Application, preferences and service are fetched lazily inside the thread, so a
                // later call reuses the same instances.
                if (null == mMyApplication) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (null == spUtils) {
                    spUtils = mMyApplication.getSpUtils();
                }
                // MemberId and loginCode are read from stored preferences and sent with the order
                // id on each request.
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (null == mOtherWebService) {
                    mOtherWebService = new OtherWebService();
                }
                L.e("tag", orderId);

                String jsonStr = mOtherWebService.Ry_Store_Order_Info(orderId, memberId, loginCode);
                // A reply equal to "error" is not parsed and goes straight to the network-error
                // branch.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson mGson = new Gson();
                    OrderCartListFromWaitPayEntity resEntity = mGson.fromJson(jsonStr, OrderCartListFromWaitPayEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // Only "88888" counts as success; "-55555" posts EXIT_APP, and any other code
                    // shows the empty view.
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = LOAD_FROM_PAY_WAIT_SUCCESS;
                        Log.e("tag", "run: " + resEntity.getData().size());
                        // Only the first entry of data is used: its line items become msg.obj for
                        // the adapter, and its header values go into the fields.
                        OrderCartListFromWaitPayEntity.DataBean temp = resEntity.getData().get(0);
                        msg.obj = temp.getOrderDetailsDt();
                        orderNo = temp.getOrderNo();
                        thirdNo = temp.getThirdPartyOrderNo();
                        creatTiem = temp.getCreateTime();
                        finishTime = temp.getFinishTime();
                        payType = temp.getPaymentType();
                        savePrice = temp.getCouponAmout();
                        realPrice = temp.getActualTotal();
                        price = temp.getOrderTotal();
                        // The fields are assigned before sendMessage, so updateInfo, running later
                        // from the handler, reads this reply's values.
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FROM_PAY_WAIT_FAILED);
                    }
                }

            }
        }.start();


    }

    /**
     * The Handler is created with the activity on the main thread, so it binds to that looper and
     * handleMessage can touch views even though messages come from the worker. Returning false
     * also lets the Handler's own handleMessage run, which is not overridden and does nothing.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SERVICE_ERROR:
                    // The error and empty views are toggled in pairs, so at most one of them is
                    // visible after each message.
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    findViewById(R.id.net_error).setVisibility(View.VISIBLE);
                    break;

                case LOAD_FROM_PAY_WAIT_SUCCESS: {
                    findViewById(R.id.net_error).setVisibility(View.GONE);
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    // msg.obj carries the order's line items as a raw List; setHeight has to run
                    // after the adapter has them, because it measures the adapter's rows.
                    mAdapter.setOrderCartListFromPayWaitEntityList((List) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    setHeight();
                    updateInfo();
                    break;
                }
                case LOAD_FROM_PAY_WAIT_FAILED:
                    findViewById(R.id.net_error).setVisibility(View.GONE);
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    break;
                case EXIT_APP: {

                    // The integer message 381 goes to subscribers of the default EventBus; this
                    // case changes no views on this screen.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    // Sizes the list to the total height of its rows so it shows every item.
    public void setHeight() {
        // Each row is built through getView with no recycled view and measured with both specs 0
        // (unspecified), so it reports its natural height; for example, rows of 120, 96 and 120
        // pixels give a height of 336.
        int height = 0;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View temp = mAdapter.getView(i, null, mListView);
            temp.measure(0, 0);
            int h = temp.getMeasuredHeight();
            height += h;
        }
        // Reusing the list's current LayoutParams keeps the type its parent expects; only the
        // width and height change.
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        mListView.setLayoutParams(params);
    }

    private void updateInfo() {
        // Each amount gets the yuan unit appended and is placed into the shared price format
        // string; a null field would print as "null元".
        mTxtTotalPrice.setText(String.format(getString(R.string.price), price + "元"));
        mTxtActualPrice.setText(String.format(getString(R.string.price), realPrice + "元"));
        mTxtDiscountPrice.setText(String.format(getString(R.string.price), savePrice + "元"));
        mTxtOrderNo.setText(orderNo);
        // The pay-type label changes only when payType is "2"; any other value keeps the layout's
        // text.
        if (!TextUtils.isEmpty(payType) && payType.equals("2")) {
            mTxtPayType.setText("支付宝订单号");
        }
        // The third-party order number row and the finish-time row are shown only when their
        // values are non-empty; otherwise they keep their layout visibility.
        if (!TextUtils.isEmpty(thirdNo)) {
            findViewById(R.id.relative_weixin_ali).setVisibility(View.VISIBLE);
            mTxtWxAlOrderNo.setText(thirdNo);
        }
        mTxtCreateTime.setText(creatTiem);
        if (!TextUtils.isEmpty(finishTime)) {
            findViewById(R.id.relative_finish_time).setVisibility(View.VISIBLE);
            mTxtFinishedTime.setText(finishTime);
        }
    }
}
