/*
 * Shows a failed-payment screen with the order price from the launching intent and a countdown
 * that opens MainActivity after about 15 seconds. A self-repeating handler message drives the
 * countdown, and the buttons and back key end it by setting stopCount before leaving.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;

public class PayFailActivity extends BaseActivity{
    private TextView msgTxt;
    private TextView priceTxt;
    private String memberName;
    /**
     * Value shown next; it drops after each display, so 15 down to 0 appear and the tick that
     * shows 0 navigates away.
     */
    private int seconds = 15;
    private String orderPrice;
    /**
     * Set on every exit path; the next pending tick sees it and removes queued countdown messages.
     */
    private boolean stopCount=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);

        if (getIntent()!=null){
            orderPrice =getIntent().getStringExtra("orderPrice");
        }else {
            T.shortToast(this,"数据加载异常，请联系平台管理员解决！");
            stopCount=true;
            this.removeActivity();
        }

        msgTxt= (TextView) findViewById(R.id.tv_fail_msg);
        priceTxt= (TextView) findViewById(R.id.tv_price);
        priceTxt.setText("￥"+ orderPrice);

        ImageView icon= (ImageView) findViewById(R.id.iv_pay_fail_icon);
        icon.setImageDrawable(Utils.decodeLargeResourceImage(this.getResources(),R.mipmap.pay_fail_icon));

        MyApplication myApplication= (MyApplication) this.getApplication();
        SPUtils utils=myApplication.getSpUtils();
        memberName=utils.getString("MemberName");

        // Starts the countdown only after msgTxt and memberName are set, since the handler reads
        // both.
        mHandler.sendEmptyMessage(0);

        findViewById(R.id.btn_fail_go_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayFailActivity.this.startActivity(new Intent(PayFailActivity.this,MainActivity.class));
                stopCount=true;
                PayFailActivity.this.removeActivity();
            }
        });

        findViewById(R.id.btn_fail_check_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayFailActivity.this.startActivity(new Intent(PayFailActivity.this, OrderInfoActivity.class));
                stopCount=true;
                PayFailActivity.this.removeActivity();
            }
        });
    }
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                if (!stopCount) {
                    // Post-decrement: the text shows the current value, then seconds drops by one;
                    // showing 0 leaves seconds at -1, which triggers the jump below.
                    msgTxt.setText(memberName + "，您未完成本次交易，" + seconds-- + "秒后返回主页，您也可以点击返回主页立即返回。");
                    // The next tick is queued before the end check; after navigation, stopCount
                    // makes that tick cancel itself instead of updating the text.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    if (seconds==-1){
                        startActivity(new Intent(PayFailActivity.this, MainActivity.class));
                        stopCount=true;
                        PayFailActivity.this.removeActivity();
                    }
                }else {
                    mHandler.removeMessages(0);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also opens MainActivity, after the default back handling.
        startActivity(new Intent(this, MainActivity.class));
        stopCount=true;
        this.removeActivity();
    }
}
