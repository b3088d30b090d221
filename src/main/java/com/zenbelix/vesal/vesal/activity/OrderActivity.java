/*
 * Runs a checkout screen for a single item received through intent extras. It shows the item, lets
 * the user change the quantity, asks the server for a discount, places the order and pays through
 * WeChat or Alipay. Each server call runs on a new worker thread through OtherWebService and
 * parses the JSON reply with Gson. The outcome is posted as a message code to mHandler, which
 * updates the views on the main thread and starts the next step. Quantity changes go through
 * changeNum, then EDIT_OK, updateInfo and checkDiscount, which end in DISCOUNT or NO_DISCOUNT and
 * set realTotalPrice. Confirming goes through addNewOrder, then ORDER_OK, then the prepare call
 * for the chosen channel, then the SDK; on Alipay, EditOrderInfo follows and the flow ends on the
 * success or failure screen. The fields totalRes, realTotalPrice and consumeRuleId are written on
 * the main thread and read by the worker threads.
 */
package com.zenbelix.vesal.vesal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.AddOrderEntity;
import com.zenbelix.vesal.vesal.bean.AliPayOrderInfoEntity;
import com.zenbelix.vesal.vesal.bean.AliPayResultEntity;
import com.zenbelix.vesal.vesal.bean.ConsumeRuleEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.PluginDetailEntity;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.bean.WXPreOrderEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.ShowDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.PayResult;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks; onCreate must run init before the listeners are attached, because every
 * view field is looked up there.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener{
    private ImageView goBack;
    private Transformation transformation;
    private TextView decrease;
    private TextView num;
    private TextView plus;
    private Button goPay;
    /**
     * Requested quantity, starting at 1. It is set before the server edit is sent, but the num
     * label shows it only after the server accepts the edit (updateInfo).
     */
    private int buyNum;
    private ImageView pluginImg;
    private TextView pluginName;
    private TextView pluginContent;
    private TextView priceInfo;
    private TextView totalPrice;
    private PluginDetailEntity.DataBean dataBean;
    private TextView youhuiPrice;
    private TextView realPayPrice;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private OtherWebService mOtherWebService;
    private Gson mGson;
    /**
     * Undiscounted total as a string formatted with "###0.##". It starts as the unit charge amount
     * and is recomputed in updateInfo.
     */
    private String totalRes;
    /**
     * Set only on the WeChat path, so weChatPay can save it to preferences.
     */
    private String orderNo;
    private EditText reMark;
    private String memberId;
    private String loginCode;
    /**
     * Discount amount taken from the first matching consume rule. It is subtracted from totalRes
     * in changePrice.
     */
    private String couponAmount;
    /**
     * Cart entry id read from the "cartIdForOrder" extra and sent with both quantity edits and
     * order creation.
     */
    private String orderCartId;
    private IWXAPI api;
    private String payType;//微信支付还是支付宝支付
    /**
     * Amount the user actually pays, equal to totalRes minus any coupon. It is sent to the order
     * and payment calls and passed to the result screens.
     */
    private String realTotalPrice;//实际支付价格
    private LoadingDialog loadingDialog;
    private AppCompatCheckBox mCheckBoxWeixin;
    private AppCompatCheckBox mCheckBoxAli;

    /**
     * Message codes for mHandler. The values only need to differ from one another so that each
     * reply selects its own case.
     */
    private final int SYSTEM_ERROR=0x2df;//系统异常
    private final int EXIT_APP=0xb2;//返回-55555时
    private final int EDIT_FAIL=0x116;//编辑失败
    private final int EDIT_OK=0x52;
    private final int ORDER_FAIL=0x03;
    private final int ORDER_OK=0x1d4;
    private final int PAY_FAIL=0x166;
    private final int PAY_OK=0xdb;
    private final int NO_DISCOUNT=0xd5;
    private final int DISCOUNT=0x2e2;
    private final int CHECK_DISOUNT_FAIL=0x3cf;
    private final int CONFIRM_PAY_SUCCESS=0x10;
    private final int GETWXPREORER_SUCCESS=0x2bd;
    private final int CONFIRM_PAY_FAILED=0x11;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread. Worker threads post here so that all view changes happen on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYSTEM_ERROR://系统异常
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // SYSTEM_ERROR can come from any request, so all three buttons are re-enabled,
                    // whichever one started the call.
                    decrease.setEnabled(true);
                    plus.setEnabled(true);
                    goPay.setEnabled(true);
                    T.shortToast(OrderActivity.this,"连接异常~");
                    break;
                case CHECK_DISOUNT_FAIL://查询优惠失败
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    T.shortToast(OrderActivity.this,"查询优惠信息失败！请重新下单！");
                    break;
                case DISCOUNT://有对应优惠类型
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // Only the first rule in the list is used, so a "88888" reply must carry at
                    // least one entry or get(0) throws.
                    List<ConsumeRuleEntity.DataBean> data = (List<ConsumeRuleEntity.DataBean>) msg.obj;
                    consumeRuleId = data.get(0).getConsumeRuleId();
                    couponAmount = data.get(0).getCouponAmount();
                    //如果有对应优惠，就修改价格
                    changePrice();
                    break;
                case NO_DISCOUNT://没有优惠类型
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // Clears any rule left from an earlier quantity, so addNewOrder does not send
                    // a rule that no longer applies.
                    consumeRuleId = "";
                    setPrice();
                    break;
                case EDIT_FAIL://编辑商品数量失败
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    T.shortToast(OrderActivity.this,"未知错误，请稍后再试~");
                    decrease.setEnabled(true);
                    plus.setEnabled(true);
                    break;
                case ORDER_FAIL://下单失败
                    L.d("hnahashqq","订单");
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    goPay.setEnabled(true);
                    T.shortToast(OrderActivity.this,"未知错误，请尝试重新下单~");
                    break;
                case ORDER_OK://下单成功，进入支付：将要支付的订单号传入
                    // arg1 is the type passed to addNewOrder: 1 means Alipay, 0 means WeChat. Only
                    // the WeChat branch stores orderNo, because weChatPay saves it after sending
                    // the request.
                    if (msg.arg1==1){
                        getAliPayPrepareInfo(msg.obj.toString());
                    }else {
                        orderNo = msg.obj.toString();
                        getWeChatPrepareInfo(orderNo);
                    }
                    break;
                case PAY_FAIL://支付失败
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    Intent intentFail = new Intent(OrderActivity.this, PayFailActivity.class);
                    // realTotalPrice is put as a string here, as it is on the success path.
                    intentFail.putExtra("orderPrice",""+realTotalPrice);
                    intentFail.putExtra("payType",payType);
                    startActivity(intentFail);
                    removeActivity();
                    break;
                case PAY_OK://支付成功
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent(OrderActivity.this, PaySuccessActivity.class);
                    intent.putExtra("orderPrice",realTotalPrice);
                    intent.putExtra("payType",payType);
                    startActivity(intent);
                    removeActivity();
                    break;
                // The server accepted the new quantity, so the totals are recomputed and the
                // discount is queried again.
                case EDIT_OK://编辑完成
                    updateInfo();
                    break;
                case GETWXPREORER_SUCCESS:
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    WXPreOrderEntity.DataBean dataBean = (WXPreOrderEntity.DataBean) msg.obj;
                    weChatPay(dataBean);
                    break;
                case CONFIRM_PAY_FAILED:
                    // A rejected prepare reply from either payment channel ends on the failure
                    // screen.
                    mHandler.sendEmptyMessage(PAY_FAIL);
                    break;
                case CONFIRM_PAY_SUCCESS:
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // The server's signed order info is handed to the Alipay SDK.
                    aliPay((AliPayOrderInfoEntity) msg.obj);
                    break;
                case EXIT_APP://返回-55555
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    // Posts an EventBus event carrying this int for subscribers to react to. This
                    // activity itself stays open.
                    messageEvent.setIntMsg(0x17d);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };

    /**
     * Used when no discount applies: the amount paid equals the undiscounted total. For example,
     * totalRes "30" shows "￥30" and sets realTotalPrice to "30".
     */
    private void setPrice() {
        realPayPrice.setText("￥"+totalRes);
        realTotalPrice = totalRes;
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
        plus.setEnabled(true);
        decrease.setEnabled(true);
        // Both labels carry the "￥" prefix. The discount label is reset only when the two texts
        // match, which clears a coupon shown for an earlier quantity.
        if (realPayPrice.getText().toString().equals(totalPrice.getText().toString())){
            youhuiPrice.setText("￥0.00");
        }
    }

    /**
     * Subtracts the coupon from the total. For example, totalRes "30" and couponAmount "5.5" give
     * 24.5, shown as "￥24.5". Both strings must parse as numbers or parseDouble throws.
     */
    private void changePrice() {
        //有优惠折扣
        double d = Double.parseDouble(totalRes);
        double p = d-Double.parseDouble(couponAmount);
        // "###0.##" keeps at most two decimals and drops trailing zeros, so 25.0 formats as "25"
        // and 24.567 as "24.57".
        DecimalFormat df = new DecimalFormat("###0.##");
        realTotalPrice = df.format(p);
        realPayPrice.setText("￥"+realTotalPrice);
        // The coupon is shown as the raw server string, without the "￥" prefix that setPrice and
        // init use.
        youhuiPrice.setText(couponAmount);
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
        plus.setEnabled(true);
        decrease.setEnabled(true);
    }


    /**
     * The only code that aliPay sends to mAlPayHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mAlPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (mGson==null){
                            mGson = new Gson();
                        }
                        // The synchronous result is JSON. Its trade number is sent to
                        // EditOrderInfo with payment "2", together with the order number that
                        // aliPay put in the message bundle.
                        AliPayResultEntity entity = mGson.fromJson(resultInfo, AliPayResultEntity.class);
                        EditOrderInfo(msg.getData().getString("orderId"),"2",entity.getAlipay_trade_app_pay_response().getTrade_no());
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        T.longToast(OrderActivity.this,"请检查是否已安装支付宝客户端或联系支付宝客服~");
                        // Any status other than "9000" goes straight to the failure screen, and
                        // the server is not told.
                        mHandler.sendEmptyMessage(PAY_FAIL);
                    }
                    // Re-enabled whatever the result, since this is where the Alipay flow ends on
                    // the client.
                    goPay.setEnabled(true);

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the WeChat SDK request from the server's prepay data. packageValue is the fixed
     * "Sign=WXPay" the SDK expects, and the other fields must match what the server signed.
     */
    private void weChatPay(WXPreOrderEntity.DataBean dataBean) {
        PayReq payReq = new PayReq();
        payReq.appId = "WX_APP_ID_PLACEHOLDER";
        payReq.partnerId = dataBean.getPartnerid();
        payReq.prepayId = dataBean.getPrepayid();
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = dataBean.getNoncestr();
        payReq.timeStamp = dataBean.getTimestamp();
        payReq.sign = dataBean.getSign();

        // sendReq returns false when the request could not be handed to WeChat.
        boolean b = api.sendReq(payReq);
        L.d("fadaaaqqrpqdmasf",payReq.appId+"-------"+payReq.prepayId+"-------"+payReq.partnerId+"-------"+payReq.packageValue+"-------"+payReq.nonceStr+"-------"+payReq.timeStamp+"-------"+payReq.sign);
        // On success, the order id and price are saved to preferences under these keys so they
        // outlive this screen. removeActivity is called whether or not sending worked.
        if (b){
            mSPUtils.put("WX_Order_Id",orderNo);
            mSPUtils.put("WX_Order_price",realTotalPrice);
        }else {
            T.longToast(this,"请检查是否已安装微信客户端或联系微信客服~");
        }
        removeActivity();
    }
    /**
     * Asks the server for WeChat prepay data for an order that was just created. With no network,
     * it shows a toast and leaves the screen without retrying.
     */
    private void getWeChatPrepareInfo(final String orderNo) {
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"网络异常，请重新下单~");
            removeActivity();
        }else {
            new Thread(){
                @Override
                public void run() {
                    if (mMyApplication==null){
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils==null){
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    // memberId and loginCode are read again from preferences into locals that
                    // shadow the fields.
                    String memberId = mSPUtils.getString("MemberId");
                    String loginCode = mSPUtils.getString("loginCode");
                    if (mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    //商户订单ID、金额、ip地址、用户身份ID、登陆验证码
                    String jsonStr = mOtherWebService.Ry_Store_Order_TenPay(orderNo,realTotalPrice,"192.168.1.5",memberId,loginCode);
                    L.d("faaqqrpqdmasfasaasa",jsonStr);
                    L.v("fqkmfdddssaafff",orderNo+"------"+realTotalPrice+"-----------"+memberId);
                    // OtherWebService returns the literal "error" when the call itself failed. Any
                    // other text is treated as JSON.
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        if (mGson==null){
                            mGson = new Gson();
                        }
                        WXPreOrderEntity resEntity = mGson.fromJson(jsonStr, WXPreOrderEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            // Only the first data entry is used. A "88888" reply must contain at
                            // least one.
                            WXPreOrderEntity.DataBean dataBean = resEntity.getData().get(0);
                            Message msg = new Message();
                            msg.what = GETWXPREORER_SUCCESS;
                            msg.obj = dataBean;
                            mHandler.sendMessage(msg);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(CONFIRM_PAY_FAILED);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Runs after the server accepts a quantity edit. For example, buyNum 3 and charge "9.9" give
     * 29.700000000000003, formatted as "29.7".
     */
    private void updateInfo() {
        num.setText(""+buyNum);
        double unitPrice = Double.parseDouble(dataBean.getChargeAmount());
        double total = buyNum*unitPrice;
        DecimalFormat df = new DecimalFormat("###0.##");
        totalRes = df.format(total);
        totalPrice.setText("￥"+totalRes);
        // Each new total triggers a fresh discount lookup, because the rule can depend on the
        // amount.
        checkDiscount(totalRes);
    }

    /**
     * 查询当前是否有打折活动
     */
    private String consumeRuleId = "";
    /**
     * Asks the server whether a rule applies to the given total. The reply "88888" leads to
     * DISCOUNT, "-77777" to NO_DISCOUNT and "-55555" to EXIT_APP; anything else is reported as
     * EDIT_FAIL. Without a network, only a toast is shown.
     */
    private void checkDiscount(final String total) {
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
        }else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    // Uses the memberId and loginCode fields loaded in init, unlike the payment
                    // calls, which reread preferences.
                    String jsonStr = mOtherWebService.Ry_Vip_MemberConsumeRule_Info(total, memberId, loginCode);
                    L.v("fqkapaofff",jsonStr);
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        if (mGson==null){
                            mGson = new Gson();
                        }
                        ConsumeRuleEntity ruleEntity = mGson.fromJson(jsonStr, ConsumeRuleEntity.class);
                        String ry_result = ruleEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            List<ConsumeRuleEntity.DataBean> data = ruleEntity.getData();
                            Message msg = new Message();
                            msg.what = DISCOUNT;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        }else if ("-77777".equals(ry_result)){
                            mHandler.sendEmptyMessage(NO_DISCOUNT);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(EDIT_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now_order);
        if (getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            // dataBean must be present: init reads it immediately to fill the views and load the
            // icon.
            dataBean = (PluginDetailEntity.DataBean) bundle.getSerializable("dataBeanForOrder");
            orderCartId = (String) bundle.get("cartIdForOrder");
        }else {
            T.shortToast(this,"数据加载异常~");
            removeActivity();
        }
        // init finds the views that setCheckMethod and setClickListener then use, so these three
        // calls must stay in this order.
        init();
        setCheckMethod();
        setClickListener();
    }

    private void setClickListener() {
        goBack.setOnClickListener(this);
        decrease.setOnClickListener(this);
        plus.setOnClickListener(this);
        goPay.setOnClickListener(this);
        num.setOnClickListener(this);
    }

    private void init() {
        mCheckBoxWeixin = (AppCompatCheckBox) findViewById(R.id.cbx_order_weixin);
        mCheckBoxAli = (AppCompatCheckBox) findViewById(R.id.cbx_order_alipay);
        reMark = (EditText) findViewById(R.id.et_other_things);
        goBack = (ImageView) findViewById(R.id.iv_order_buy_now_back);
        decrease = (TextView) findViewById(R.id.tv_order_buy_now_decrease);
        num = (TextView) findViewById(R.id.tv_order_buy_now_num);
        plus = (TextView) findViewById(R.id.tv_order_buy_now_plus);
        goPay = (Button) findViewById(R.id.btn_order_buy_now_confirm);
        pluginImg = (ImageView) findViewById(R.id.iv_order_buy_now_plugin);
        // The quantity starts at 1 on every launch, matching the totals set from the unit charge
        // below.
        buyNum = 1;
        // Rounds the icon's corners by 8dp without making it oval.
        transformation = new RoundedTransformationBuilder().cornerRadiusDp(8).oval(false).build();
        // Picasso loads the item icon in RGB_565 to save memory, showing placeholder and error
        // images and sizing it to fit the view.
        Picasso.with(this).load(dataBean.getIconUrl()).
                            config(Bitmap.Config.RGB_565).
                            placeholder(R.mipmap.img_loading).
                            error(R.mipmap.img_error).
                            fit().transform(transformation)
                            .into(pluginImg);
        pluginName = (TextView) findViewById(R.id.tv_order_buy_now_name);
        pluginContent = (TextView) findViewById(R.id.tv_order_buy_now_content);
        priceInfo = (TextView) findViewById(R.id.tv_order_buy_now_unit_price_info);
        totalPrice = (TextView) findViewById(R.id.tv_order_buy_now_total_price);
        youhuiPrice = (TextView) findViewById(R.id.tv_order_buy_now_discount_price);
        realPayPrice = (TextView) findViewById(R.id.tv_order_buy_now_real_pay);
        pluginName.setText(dataBean.getStructName());
        pluginContent.setText(dataBean.getIntroduce());
        priceInfo.setText(dataBean.getPaymentInfo());
        totalPrice.setText("￥"+dataBean.getChargeAmount());
        youhuiPrice.setText("￥0.00");
        realPayPrice.setText("￥"+dataBean.getChargeAmount());
        // Until a server reply arrives, both totals equal one unit's charge amount.
        totalRes = dataBean.getChargeAmount();
        realTotalPrice = dataBean.getChargeAmount();

        ImageView weixinImg = (ImageView) findViewById(R.id.iv_order_weixin_pay_icon);
        ImageView aliImg = (ImageView) findViewById(R.id.iv_order_ali_pay_icon);
        weixinImg.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.order_weixin_icon));
        aliImg.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.order_alipay_icon));

        //下面网络相关
        mMyApplication = (MyApplication) getApplication();
        mSPUtils = mMyApplication.getSpUtils();
        mOtherWebService = new OtherWebService();
        mGson = new Gson();
        // Cached here for checkDiscount, changeNum and addNewOrder.
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");

        regToWx();

        // The first discount check is for the starting quantity of 1, at the unit price.
        checkDiscount(dataBean.getChargeAmount());

    }

    /**
     * Creates the WeChat API handle that weChatPay uses and registers the app id with it. It must
     * run before any payment request.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // 将该app注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Makes the two payment checkboxes act like radio buttons. Checking one unchecks the other,
     * and a checked box becomes unclickable, so once a method is chosen the user can only switch,
     * not clear it. Both start unchecked.
     */
    private void setCheckMethod() {
        mCheckBoxWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mCheckBoxAli.setChecked(false);
                    mCheckBoxWeixin.setClickable(false);
                }else {
                    mCheckBoxWeixin.setClickable(true);
                }
            }
        });
        mCheckBoxAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mCheckBoxWeixin.setChecked(false);
                    mCheckBoxAli.setClickable(false);
                }else {
                    mCheckBoxAli.setClickable(true);
                }
            }
        });
    }

    /**
     * The minus, plus and confirm buttons disable themselves and show a blocking dialog until the
     * matching reply is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_order_buy_now_back:
                removeActivity();
                break;
            case R.id.tv_order_buy_now_decrease:
                String numStr1 = num.getText().toString().trim();
                // The quantity never drops below 1. At "1", minus does nothing.
                if (!"1".equals(numStr1)){
                    decrease.setEnabled(false);
                    if (loadingDialog==null){
                        loadingDialog=new LoadingDialog(this);
                    }
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    loadingDialog.setMessage("操作中，请稍后~");
                    // The current quantity is read from the label, which holds the last value the
                    // server accepted, rather than from buyNum.
                    Integer numInt1 = Integer.valueOf(numStr1);
                    buyNum = numInt1 - 1;
                    changeNum(buyNum);
                }
                break;
            case R.id.tv_order_buy_now_num:
                // The entered quantity goes straight to changeNum, without the loading dialog or
                // the button disabling used by the plus and minus buttons.
                final ShowDialog dialog = new ShowDialog();
                dialog.show(""+buyNum, this,"输入购买数量", new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {
                        buyNum = dialog.getNum();
                        changeNum(buyNum);
                    }
                    @Override
                    public void negtive() {

                    }
                });
                break;
            case R.id.tv_order_buy_now_plus:
                plus.setEnabled(false);
                if (loadingDialog==null){
                    loadingDialog=new LoadingDialog(this);
                }
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialog.setMessage("操作中，请稍后~");
                String numStr2 = num.getText().toString().trim();
                Integer numInt2 = Integer.valueOf(numStr2);
                buyNum = numInt2 + 1;
                changeNum(buyNum);
                break;
            case R.id.btn_order_buy_now_confirm:
                goPay.setEnabled(false);
                if (loadingDialog==null){
                    loadingDialog=new LoadingDialog(this);
                }
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialog.setMessage("操作中，请稍后~");
                // WeChat is checked first. Because the checkboxes exclude each other, only one
                // branch can match.
                if (mCheckBoxWeixin.isChecked()){
                    payType = "微信";
                    addNewOrder(0);
                }else if (mCheckBoxAli.isChecked()){
                    payType = "支付宝";
                    addNewOrder(1);
                }else {
                    // With no payment method selected, confirming just undoes the busy state.
                    loadingDialog.dismiss();
                    goPay.setEnabled(true);
                }
                break;
        }
    }


    /**添加新订单*/
    private void addNewOrder(final int type) {
        // Creates the order on the server. The type (0 WeChat, 1 Alipay) is carried through to
        // ORDER_OK. With no network, the busy state is undone here.
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
            loadingDialog.dismiss();
            goPay.setEnabled(true);
        }else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // The remark is read from the EditText on the worker thread. Empty text
                    // becomes "".
                    String remark = reMark.getText().toString().trim();
                    if (mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    if (TextUtils.isEmpty(remark)){
                        remark = "";
                    }
                    // Sends the rule id, the undiscounted total and the amount paid, so these
                    // three must be consistent from the last discount reply.
                    String jsonStr = mOtherWebService.Ry_Store_Order_Add(consumeRuleId,totalRes,realTotalPrice,remark,orderCartId,memberId,loginCode);
                    L.v("fqkmsaffff",jsonStr);
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        if (mGson==null){
                            mGson = new Gson();
                        }
                        AddOrderEntity resEntity = mGson.fromJson(jsonStr, AddOrderEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            Message msg = new Message();
                            msg.what = ORDER_OK;
                            msg.obj = resEntity.getOrderNo();
                            // Passes the payment type to the handler, which chooses the prepare
                            // call from it.
                            msg.arg1 = type;
                            mHandler.sendMessage(msg);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(ORDER_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**更改订单购买的商品数量*/
    private void changeNum(final Integer n){
        // Sends the new quantity for the cart entry to the server. The totals change only after
        // EDIT_OK. With no network, the busy state is cleared and the quantity label stays
        // unchanged.
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
            if (loadingDialog!=null){
                loadingDialog.dismiss();
            }
            decrease.setEnabled(true);
            plus.setEnabled(true);
        }else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    // The unit charge amount is sent with the quantity. The total is computed
                    // locally in updateInfo.
                    String jsonStr = mOtherWebService.Ry_Store_OrderCart_Edit(orderCartId,dataBean.getStructId(),
                            dataBean.getChargeAmount(),String.valueOf(n),memberId,loginCode);
                    L.v("fqkmvlaqdad",jsonStr);
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        if (mGson == null){
                            mGson = new Gson();
                        }
                        ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            mHandler.sendEmptyMessage(EDIT_OK);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(EDIT_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // removeActivity is called after the default back handling.
        removeActivity();
    }

    /**向服务端请求支付宝支付所需信息*/
    private void getAliPayPrepareInfo(final String OrderNo) {
        // Asks the server for signed Alipay order info. Without a network, the screen is left and
        // the order is not retried.
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"网络异常，请重新下单~");
            removeActivity();
        }else {
            new Thread(){
                @Override
                public void run() {
                    if (mMyApplication==null){
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils==null){
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    String memberId = mSPUtils.getString("MemberId");
                    String loginCode = mSPUtils.getString("loginCode");
                    if (mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    // The subject is a fixed string and the item name serves as the body.
                    // realTotalPrice is the amount charged.
                    String jsonStr = mOtherWebService.Ry_Store_Order_Alipay(OrderNo,realTotalPrice,"维萨里订单",
                            dataBean.getStructName(),memberId,loginCode);
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        L.e("tag", "run: "+jsonStr);
                        // A new Gson instance replaces mGson each time.
                        mGson = new Gson();
                        AliPayOrderInfoEntity resEntity = mGson.fromJson(jsonStr, AliPayOrderInfoEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            Message msg = new Message();
                            msg.what =CONFIRM_PAY_SUCCESS;
                            msg.obj = resEntity;
                            mHandler.sendMessage(msg);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(CONFIRM_PAY_FAILED);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 支付宝支付业务
     *
     * @param body 服务端返回的支付宝订单信息
     */
    private void aliPay(final AliPayOrderInfoEntity body) {
        // payV2 blocks until the payment UI finishes, so it runs on its own thread. Passing true
        // lets the SDK show its loading indicator.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                // The server returns the signed order string in ry_resultMsg, not in a data field.
                Map<String, String> result = alipay.payV2(body.getRy_resultMsg(), true);
                Log.i("msp", result.toString());
                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                Bundle bundle = new Bundle();
                // The order number goes in the bundle so mAlPayHandler can confirm that order
                // after payment.
                bundle.putString("orderId", body.getOrderNo());
                msg.obj = result;
                msg.setData(bundle);
                mAlPayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Reports a completed third-party payment to the server with the payment code and trade
     * number. "88888" leads to the success screen, "-55555" to EXIT_APP, and anything else to the
     * failure screen.
     */
    private void EditOrderInfo(final String orderId, final String payment, final String thirdOrderNo){
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
        }else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if (mMyApplication==null){
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils==null){
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    String memberId = mSPUtils.getString("MemberId");
                    String loginCode = mSPUtils.getString("loginCode");
                    // mOtherWebService and mGson are used directly here, relying on init having
                    // created them.
                    String jsonStr = mOtherWebService.Ry_Store_Order_ConfirmPay(orderId,payment,thirdOrderNo,memberId,loginCode);
                    L.v("fqkmvdcccad",jsonStr);
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)){
                            mHandler.sendEmptyMessage(PAY_OK);
                        }else if ("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(PAY_FAIL);
                        }
                    }
                }
            }.start();
        }

    }
}
