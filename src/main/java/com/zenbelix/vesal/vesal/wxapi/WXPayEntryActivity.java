/*
 * Handles WeChat Pay results and decides which screen the user sees next. The activity passes its
 * launch intent, and any later intent, to the WeChat SDK, which calls back onResp. A successful
 * payment starts a background thread that confirms the order with the app's web service, using the
 * member id, login code and order id kept in shared preferences. That thread then sends a code to
 * mHandler, which shows a toast, opens the success screen or posts an event, and closes the
 * activity. A cancelled or failed payment goes straight to the failure screen with the stored
 * order price.
 */
package com.zenbelix.vesal.vesal.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.PayFailActivity;
import com.zenbelix.vesal.vesal.activity.PaySuccessActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调页
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    /**
     * Created in onCreate; onNewIntent uses it, so it must already be set when a new intent
     * arrives.
     */
    private IWXAPI api;

    /**
     * Built on the UI thread, so codes sent from the confirmation thread are handled here on the
     * main thread. Codes: 0 means the server returned "88888", 1 means any other result, 2 means
     * the service returned "error", and 3 means the result was "-55555".
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                T.shortToast(WXPayEntryActivity.this,"购买成功！");
                Intent intent=new Intent(WXPayEntryActivity.this,PaySuccessActivity.class);
                MyApplication mMyApplication= (MyApplication) getApplication();
                // Reads the same preferences key that the cancel and failure branches read, so
                // both result screens show the same order price.
                String price= mMyApplication.getSpUtils().getString("WX_Order_price");
                intent.putExtra("orderPrice",price);
                intent.putExtra("payType","微信支付");
                startActivity(intent);
                WXPayEntryActivity.this.finish();
            }else if (msg.what==1){
                T.shortToast(WXPayEntryActivity.this,"添加购买记录失败，请联系平台管理员！");
                WXPayEntryActivity.this.finish();
            }else if(msg.what==2){
                T.shortToast(WXPayEntryActivity.this,"添加购买记录失败，请联系平台管理员！");
                WXPayEntryActivity.this.finish();
            }else if (msg.what==3){
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setIntMsg(381);
                // Subscribers get an event carrying 381 and are left to react to it; this branch
                // opens no result screen before finishing.
                EventBus.getDefault().post(messageEvent);
                WXPayEntryActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpayentry);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // handleIntent reads the WeChat result carried by the intent and calls onReq or onResp on
        // this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest result when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        L.d("fadaaaqqrpqdmasf", "onPayFinish, errCode = " + resp.errCode);

        // 5: 微信支付的回调类型
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // When the device is offline, only a toast is shown and the order is not confirmed
                // with the server.
                if (!NetUtils.isConnected(WXPayEntryActivity.this)) {
                    T.shortToast(WXPayEntryActivity.this, "请检查您的网络~");
                } else {
                    //购买成功  添加购买记录
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            MyApplication mMyApplication = (MyApplication) getApplication();
                            SPUtils mSPUtils = mMyApplication.getSpUtils();
                            String memberId = mSPUtils.getString("MemberId");
                            String loginCode = mSPUtils.getString("loginCode");
                            String orderNo = mSPUtils.getString("WX_Order_Id"); //用户的订单id
                            OtherWebService mOtherWebService=new OtherWebService();
                            // Sends the stored order id in both order positions, together with
                            // "1", the member id and the login code.
                            String jsonStr=mOtherWebService.Ry_Store_Order_ConfirmPay(orderNo,"1",//确认微信下单
                                    orderNo,memberId,
                                    loginCode);
                            // The "error" string is checked before Gson parses the response, so it
                            // never reaches the parser.
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(2);
                            } else {
                                ShortResEntity resEntity= new Gson().fromJson(jsonStr,ShortResEntity.class);
                                String ry_result=resEntity.getRy_result();
                                if ("88888".equals(ry_result)){
                                    mHandler.sendEmptyMessage(0);
                                }else if ("-55555".equals(ry_result)){
                                    mHandler.sendEmptyMessage(3);
                                } else{
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }.start();
                }

            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//取消支付
                Intent intent = new Intent(WXPayEntryActivity.this, PayFailActivity.class);
                MyApplication mMyApplication = (MyApplication) getApplication();
                String price = mMyApplication.getSpUtils().getString("WX_Order_price");
                intent.putExtra("orderPrice", price);
                startActivity(intent);
                WXPayEntryActivity.this.finish();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {//支付失败
                Intent intent = new Intent(WXPayEntryActivity.this, PayFailActivity.class);
                MyApplication mMyApplication = (MyApplication) getApplication();
                String price = mMyApplication.getSpUtils().getString("WX_Order_price");
                intent.putExtra("orderPrice", price);
                startActivity(intent);
                WXPayEntryActivity.this.finish();
            }

        }

    }
}
