/*
 * Shows the items of an order and takes payment for it by WeChat or Alipay. The items come either
 * from a cart selection or from an existing unpaid order. The screen totals their price and
 * applies a member discount fetched from the server. Each network call runs on its own background
 * thread and reports back through mHandler, which updates the views and starts the next step on
 * the main thread. On a pay tap, insertOrder creates an order if orderNo is not yet known, then
 * prepay data is fetched for the chosen channel. Fields such as price, realPrice, saveId, orderNo
 * and body are filled in by the load and discount steps and read by the payment steps.
 */
package com.zenbelix.vesal.vesal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.OrderFromCartAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.AddOrderEntity;
import com.zenbelix.vesal.vesal.bean.AliPayOrderInfoEntity;
import com.zenbelix.vesal.vesal.bean.AliPayResultEntity;
import com.zenbelix.vesal.vesal.bean.ConsumeRuleEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderCartListEntity;
import com.zenbelix.vesal.vesal.bean.OrderCartListFromWaitPayEntity;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.bean.WeChatPreOrderEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.PayResult;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFromCartActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtNowPrice;
    private TextView mTxtFavourablePrice;
    private EditText mEditRemark;
    private TextView mTxtRealPrice;
    private AppCompatCheckBox mCheckBoxWeixin;
    private AppCompatCheckBox mCheckBoxAli;
    private ImageView goBack;
    private Button goPay;
    /**
     * Holds one of two row lists: cart rows or rows of an existing unpaid order. calculatePrice
     * reads the cart list when it is non-empty and the other list otherwise.
     */
    private OrderFromCartAdapter mAdapter;
    private ListView mListView;
    private Gson mGson;
    private LoadingDialog loadingDialog;
    /**
     * The "selectedId" intent extra, passed unchanged to both the cart listing call and the order
     * creation call.
     */
    private String cartIds;
    /**
     * A label set on each pay tap and forwarded to the success or failure screen together with
     * realPrice.
     */
    private String payType;
    private MyApplication mMyApplication;
    private OtherWebService mOtherWebService;
    private SPUtils spUtils;

    /**
     * Message codes for mHandler. They only need to be distinct from each other; SDK_PAY_FLAG has
     * the same value as LOAD_FAILED, but it is sent only to mAlPayHandler, so the two never meet.
     */
    private final int EXIT_APP = 350;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAILED = 1;
    private final int SERVICE_ERROR = 397;
    private final int CONFIRM_PAY_SUCCESS = 2;
    private final int CONFIRM_PAY_FAILED = 3;
    private final int PAY_OK = 4;
    private final int PAY_FAIL = 5;
    private final int ORDER_OK = 6;
    private final int ORDER_FAIL = 7;
    private final int LOAD_FROM_PAY_WAIT_SUCCESS = 8;
    private final int LOAD_FROM_PAY_WAIT_FAILED = 9;
    private final int CONSUME_RULER_SUCCESS = 16;
    private final int CONSUME_RULER_FAILED = 17;
    /**
     * Discount amount and consume rule id from the member discount lookup. saveId is sent to
     * Ry_Store_Order_Add, and is an empty string when no discount applies.
     */
    private String savePrice;
    private String saveId;
    /**
     * Subtotal formatted with two decimals, set by calculatePrice. The discount lookup subtracts
     * from it to produce realPrice, the amount actually charged.
     */
    private String price;
    private String realPrice;
    /**
     * Once set, a pay tap skips order creation and goes straight to fetching prepay data. It is
     * filled either by ORDER_OK or by getOrderInfoById.
     */
    private String orderNo;
    private final int GETWXPREORER_SUCCESS = 293;
    private final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run before setCheckMethod and setClickListener, because both use the views
        // that init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_from_cart);
        init();
        setCheckMethod();
        setClickListener();
        // The "orderId" extra decides the data source. When it is empty or absent, the cart rows
        // for cartIds are loaded. Otherwise an existing order is loaded, which also sets orderNo,
        // so paying does not create a new order.
        String orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            getOrderCartList();
        } else {
            getOrderInfoById(orderId);
        }
    }

    private void setClickListener() {
        goBack.setOnClickListener(this);
        goPay.setOnClickListener(this);
    }

    /**
     * Makes the two checkboxes behave like radio buttons. Checking one unchecks the other and
     * makes itself unclickable, so it can't be unchecked by tapping it again. When the other box
     * is checked later, this one receives isChecked == false and becomes clickable again. Example:
     * tapping Weixin unchecks Ali, which fires Ali's listener with false and makes Ali clickable.
     */
    private void setCheckMethod() {
        mCheckBoxWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBoxAli.setChecked(false);
                    mCheckBoxWeixin.setClickable(false);

                } else {

                    mCheckBoxWeixin.setClickable(true);
                }
            }
        });
        mCheckBoxAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBoxWeixin.setChecked(false);
                    mCheckBoxAli.setClickable(false);
                } else {

                    mCheckBoxAli.setClickable(true);
                }

            }
        });
    }

    private void init() {
        if (getIntent() != null) {
            // cartIds stays null when the extra is absent. The view lookups below still run on
            // both branches.
            cartIds = getIntent().getStringExtra("selectedId");
        } else {
            T.shortToast(this, "数据加载异常，请联系平台管理员解决！");
            removeActivity();
        }
        mTxtNowPrice = (TextView) findViewById(R.id.tv_order_buy_now_total_price);
        mTxtFavourablePrice = (TextView) findViewById(R.id.tv_order_buy_now_discount_price);
        mEditRemark = (EditText) findViewById(R.id.et_other_things);
        mTxtRealPrice = (TextView) findViewById(R.id.tv_real_price);
        mCheckBoxWeixin = (AppCompatCheckBox) findViewById(R.id.cbx_order_cart_weixin);
        mCheckBoxAli = (AppCompatCheckBox) findViewById(R.id.cbx_order_cart_alipay);
        goBack = (ImageView) findViewById(R.id.iv_order_cart_back);
        goPay = (Button) findViewById(R.id.btn_order_cart_confirm);
        mListView = (ListView) findViewById(R.id.recycler_order);
        ImageView weixinImg = (ImageView) findViewById(R.id.iv_order_cart_weixin_pay_icon);
        ImageView aliImg = (ImageView) findViewById(R.id.iv_order_cart_ali_pay_icon);
        // Both payment icons are decoded through Utils.decodeLargeResourceImage rather than set
        // directly from the resource id.
        weixinImg.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.order_weixin_icon));
        aliImg.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.order_alipay_icon));
        mAdapter = new OrderFromCartAdapter(this);
        mListView.setAdapter(mAdapter);
        // Sizes the list for the rows the adapter has now. Each data load calls setHeight again.
        setHeight();
        // Creates the api used by both weChatPay overloads, so it has to run before any WeChat
        // payment.
        regToWx();
    }

    private void regToWx() {
        // Registers with the WeChat SDK using the same app id that each PayReq sets as appId.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_cart_back:
                removeActivity();
                break;
            case R.id.btn_order_cart_confirm:
                // The button stays disabled while requests are in flight so a second tap can't
                // submit twice. ORDER_FAIL, SERVICE_ERROR and the no-method branch below enable it
                // again.
                goPay.setEnabled(false);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialog.setMessage("操作中，请稍后~");
                // The argument to insertOrder selects the channel to use once the order exists: 0
                // for WeChat, 1 for Alipay. It comes back as msg.arg1 in ORDER_OK.
                if (mCheckBoxWeixin.isChecked()) {
                    payType = "微信";
                    if (TextUtils.isEmpty(orderNo)) {
                        insertOrder(0);
                    } else {
                        getWeChatPrepareInfo(orderNo);
                    }
                } else if (mCheckBoxAli.isChecked()) {
                    payType = "支付宝";
                    if (TextUtils.isEmpty(orderNo)) {
                        insertOrder(1);
                    } else {
                        getAliPayPrepareInfo(orderNo);
                    }
                } else {
                    // Neither method is checked, so the dialog and the button are restored and
                    // nothing is sent.
                    loadingDialog.dismiss();
                    goPay.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Offline, the screen shows a toast and closes. Otherwise a worker sends a GET with the query
     * "price=<realPrice>&orderNo=<orderNo>", for example "price=100.00&orderNo=A1". The raw
     * response string is passed unparsed to GETWXPREORER_SUCCESS, where weChatPay(String) parses
     * it.
     */
    private void getWeChatPrepareInfo(final String orderNo) {
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "网络异常，请重新下单~");
            removeActivity();
        } else {
            new Thread() {
                @Override
                public void run() {
                    String price = "price=" + realPrice;
                    String out_trade_no = "orderNo=" + orderNo;
                    String msg = price + "&" + out_trade_no;
                    String sendGet = Utils.sendGet("http://pay.example/wxpay/index.php", msg);
                    Message message = new Message();
                    message.what = GETWXPREORER_SUCCESS;
                    message.obj = sendGet;
                    mHandler.sendMessage(message);

                }
            }.start();
        }
    }

    /**
     * Sets the ListView height to the sum of the measured heights of all its rows, so every row is
     * laid out at once instead of the list scrolling on its own.
     */
    public void setHeight() {
        int height = 0;
        int count = mAdapter.getCount();
        int i = 0;
        for (i = 0; i < count; i++) {
            View temp = mAdapter.getView(i, null, mListView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
            // height.
            temp.measure(0, 0);
            height += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        mListView.setLayoutParams(params);
    }

    /**
     * This field is initialised while the activity is constructed on the main thread, so every
     * case below runs on the UI thread. Worker threads only post to it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // Fills the cart list, resizes the list view, then calls calculatePrice, which
                    // also starts the discount lookup.
                    mAdapter.setOrderCartListEntityList((List<OrderCartListEntity.DataBean>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    setHeight();
                    calculatePrice();
                    break;
                case LOAD_FAILED:
                    T.shortToast(OrderFromCartActivity.this, "数据加载异常，请联系平台管理员解决！");
                    removeActivity();
                    // The list is cleared after removeActivity is called, in the same message.
                    mAdapter.getOrderCartListEntityList().clear();
                    mAdapter.notifyDataSetChanged();
                    break;
                case CONFIRM_PAY_SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The loading dialog is dismissed before the Alipay UI appears. aliPay then
                    // runs PayTask on its own thread.
                    aliPay((AliPayOrderInfoEntity) msg.obj);
                    break;
                case CONFIRM_PAY_FAILED:
                    // A failed Alipay prepare step is handled exactly like a failed payment and
                    // opens the failure screen.
                    mHandler.sendEmptyMessage(PAY_FAIL);
                    break;
                case PAY_OK:
                    Intent intentOk = new Intent(OrderFromCartActivity.this, PaySuccessActivity.class);
                    // Both result screens receive the discounted amount and the channel label
                    // chosen on the pay tap.
                    intentOk.putExtra("orderPrice", realPrice);
                    intentOk.putExtra("payType", payType);
                    startActivity(intentOk);
                    removeActivity();
                    break;
                case PAY_FAIL:
                    Intent intentFail = new Intent(OrderFromCartActivity.this, PayFailActivity.class);
                    intentFail.putExtra("orderPrice", realPrice);
                    intentFail.putExtra("payType", payType);
                    startActivity(intentFail);
                    removeActivity();
                    break;
                case ORDER_OK:
                    int type = msg.arg1;
                    // Stores the new order number, so a later tap reuses it rather than adding
                    // another order. arg1 then picks the prepay call for the channel.
                    orderNo = msg.obj.toString();
                    if (type == 0) {
                        getWeChatPrepareInfo(orderNo);
                    } else {
                        getAliPayPrepareInfo(orderNo);
                    }
                    break;
                case ORDER_FAIL:
                    // Reached when insertOrder fails or when the WeChat prepay JSON can't be
                    // parsed. Unlike SERVICE_ERROR, the screen stays open and the button is
                    // enabled again.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    goPay.setEnabled(true);
                    T.shortToast(OrderFromCartActivity.this, "数据异常，请稍后重试~");
                    break;
                case SERVICE_ERROR:
                    // Any web service call that returns the string "error" ends here. The screen
                    // closes after the toast.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    goPay.setEnabled(true);
                    T.shortToast(OrderFromCartActivity.this, "数据加载异常，请联系平台管理员解决！");
                    removeActivity();
                    break;
                case EXIT_APP:
                    // Posts a MessageEvent carrying the fixed int 381 on the default EventBus.
                    // What happens next is up to its subscribers.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case LOAD_FROM_PAY_WAIT_SUCCESS:
                    // Same steps as LOAD_SUCCESS, but it fills the unpaid-order list. The cart
                    // list stays empty, so calculatePrice reads this one.
                    mAdapter.setOrderCartListFromPayWaitEntityList((List<OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    setHeight();
                    calculatePrice();
                    break;
                case LOAD_FROM_PAY_WAIT_FAILED:
                    mAdapter.getOrderCartListFromPayWaitEntityList().clear();
                    mAdapter.notifyDataSetChanged();
                    T.shortToast(OrderFromCartActivity.this, "暂无数据");
                    break;
                case CONSUME_RULER_SUCCESS:
                    ConsumeRuleEntity.DataBean temp = (ConsumeRuleEntity.DataBean) msg.obj;
                    // "###0.00" gives at least one integer digit, exactly two decimals and no
                    // grouping.
                    DecimalFormat df = new DecimalFormat("###0.00");
                    savePrice = temp.getCouponAmount();
                    saveId = temp.getConsumeRuleId();
                    mTxtFavourablePrice.setText(String.format(getString(R.string.price), savePrice + "元"));
                    // Example: price "120.00" and coupon "20" give 100.0, shown as "100.00元". A
                    // coupon at or above the subtotal instead disables the pay button and shows
                    // 0.00.
                    double realPriceTemp = Double.valueOf(price) - Double.valueOf(savePrice);
                    if (realPriceTemp <= 0) {
                        goPay.setEnabled(false);
                        mTxtRealPrice.setText(String.format(getString(R.string.price), "0.00 元"));
                    } else {
                        realPrice = df.format(realPriceTemp);
                        mTxtRealPrice.setText(String.format(getString(R.string.price), realPrice + "元"));
                    }
                    break;
                case CONSUME_RULER_FAILED:
                    // No discount applies: the amount shown is zero, the rule id is empty, and the
                    // amount charged equals the subtotal. calculatePrice has already put the
                    // subtotal in mTxtRealPrice.
                    savePrice = "0.00";
                    saveId = "";
                    realPrice = price;
                    mTxtFavourablePrice.setText(String.format(getString(R.string.price), savePrice + "元"));
                    break;
                case GETWXPREORER_SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String prepayJson = (String) msg.obj;
                    try {
                        // Missing keys or malformed JSON throw JSONException, which is turned into
                        // ORDER_FAIL so the user can tap pay again.
                        weChatPay(prepayJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(ORDER_FAIL);
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling, as removeActivity is on the other exits from
        // this screen.
        removeActivity();
    }

    /**
     * Loads the cart rows for cartIds on a worker thread. It lazily creates mMyApplication,
     * spUtils and mOtherWebService, which every worker in this class shares. The member id and
     * login code come from SPUtils. Result code "88888" sends the data list to LOAD_SUCCESS,
     * "-55555" sends EXIT_APP, any other code sends LOAD_FAILED, and the raw "error" string sends
     * SERVICE_ERROR.
     */
    private void getOrderCartList() {
        new Thread() {
            @Override
            public void run() {

                L.e("tag", "run: ");

                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }

                String jsonStr = mOtherWebService.Ry_Store_OrderCart_ListById(cartIds, memberId, loginCode, "2");
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    OrderCartListEntity resEntity = gson.fromJson(jsonStr, OrderCartListEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = resEntity.getData();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                }
            }
        }.start();
    }

    /**
     * Creates the order on the server from the discount rule id, the subtotal, the amount charged,
     * the remark text and cartIds. On "88888" the returned order number goes to ORDER_OK with arg1
     * = i, so the handler continues with the chosen channel.
     */
    private void insertOrder(final int i) {
        new Thread() {
            @Override
            public void run() {
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // saveId, price and realPrice are only filled once calculatePrice and the discount
                // lookup have answered, so this call depends on those steps having finished.
                String jsonStr = mOtherWebService.Ry_Store_Order_Add(saveId, price, realPrice, mEditRemark.getText().toString(), cartIds, memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    mGson = new Gson();
                    AddOrderEntity resEntity = mGson.fromJson(jsonStr, AddOrderEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = ORDER_OK;
                        msg.arg1 = i;
                        msg.obj = resEntity.getOrderNo();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(ORDER_FAIL);
                    }
                }

            }
        }.start();
    }

    /**
     * Asks the server to prepare an Alipay payment for the order. It sends realPrice, a fixed
     * subject and body, the comma-joined item names built by calculatePrice. On "88888" the whole
     * entity goes to CONFIRM_PAY_SUCCESS; its ry_resultMsg is the order string that aliPay passes
     * to PayTask.payV2. Other codes lead to CONFIRM_PAY_FAILED and then PAY_FAIL.
     */
    private void getAliPayPrepareInfo(final String orderId) {
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "网络异常，请重新下单~");
            removeActivity();
        } else {

            new Thread() {
                @Override
                public void run() {
                    L.e("tag", "run: ");
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = mMyApplication.getSpUtils();
                    }
                    String memberId = spUtils.getString("MemberId");
                    String loginCode = spUtils.getString("loginCode");
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String jsonStr = mOtherWebService.Ry_Store_Order_Alipay(orderId, realPrice, "维萨里订单", body, memberId, loginCode);
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                    } else {
                        mGson = new Gson();
                        AliPayOrderInfoEntity resEntity = mGson.fromJson(jsonStr, AliPayOrderInfoEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)) {
                            Message msg = new Message();
                            msg.what = CONFIRM_PAY_SUCCESS;
                            msg.obj = resEntity;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else {
                            mHandler.sendEmptyMessage(CONFIRM_PAY_FAILED);
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * Created in regToWx during init and used by both weChatPay overloads.
     */
    private IWXAPI api;

    /**
     * Builds a PayReq from a typed prepay bean. When sendReq returns true, the order number and
     * subtotal are stored in SPUtils and the screen closes. Otherwise the pay button is enabled
     * again and the screen stays.
     */
    private void weChatPay(WeChatPreOrderEntity.DataBean dataBean) {
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = dataBean.getPartnerid();
        payReq.prepayId = dataBean.getPrepayid();
        // The WeChat app-pay request uses the fixed package value "Sign=WXPay". The server's
        // answer supplies only the partner, prepay id, nonce, timestamp and signature.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = dataBean.getNoncestr();
        payReq.timeStamp = dataBean.getTimestamp();
        payReq.sign = dataBean.getSign();
        boolean b = api.sendReq(payReq);
        if (b) {
            spUtils.put("WX_Order_Id", orderNo);
            spUtils.put("WX_Order_price", price);
            removeActivity();
        } else {
            goPay.setEnabled(true);
        }
    }

    /**
     * Parses the raw prepay response into a PayReq. getString throws JSONException when a key is
     * missing, and the caller turns that into ORDER_FAIL.
     */
    private void weChatPay(String prepayJson) throws JSONException {
        JSONObject prepay = new JSONObject(prepayJson);
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = prepay.getString("partnerid");
        payReq.prepayId = prepay.getString("prepayid");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = prepay.getString("noncestr");
        payReq.timeStamp = prepay.getString("timestamp");
        payReq.sign = prepay.getString("sign");

        // true only means the request was handed to the WeChat SDK, not that payment succeeded.
        // The payment result is not handled in this class.
        boolean b = api.sendReq(payReq);

        if (b) {
            // Stores the order number and the amount charged in SPUtils, because the screen closes
            // right after on both branches.
            spUtils.put("WX_Order_Id", orderNo);
            spUtils.put("WX_Order_price", realPrice);
        } else {
            T.longToast(this, "请检查是否已安装微信客户端或联系微信客服~");
        }
        removeActivity();
    }


    /**
     * Receives the PayTask result that aliPay posts from its worker thread. Only resultStatus
     * "9000" leads to a server confirmation. "6001" shows a cancel toast, and any other status
     * shows a toast about the Alipay client; both then go to PAY_FAIL.
     */
    @SuppressLint("HandlerLeak")
    private Handler mAlPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (mGson == null) {
                            // Created here if no worker thread has set it yet.
                            mGson = new Gson();
                        }
                        AliPayResultEntity entity = mGson.fromJson(resultInfo, AliPayResultEntity.class);
                        // Confirms the payment with the order number bundled by aliPay, the
                        // payment code "2" and the trade number taken from the Alipay response
                        // JSON.
                        EditOrderInfo(msg.getData().getString("orderId"), "2", entity.getAlipay_trade_app_pay_response().getTrade_no());
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            T.longToast(OrderFromCartActivity.this, "取消支付~");
                        } else {
                            T.longToast(OrderFromCartActivity.this, "请检查是否已安装支付宝客户端或联系支付宝客服~");
                        }
                        mHandler.sendEmptyMessage(PAY_FAIL);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sums unitPrice × buyNumber over the rows, parsing both strings. Example: rows 12.50 × 2 and
     * 5 × 1 give 30.0, formatted "30.00". The list is chosen per row: cart rows when that list is
     * non-empty, unpaid-order rows otherwise. Item names are appended to body, comma-separated,
     * for example "A,B". A total of zero or less disables paying and skips the discount lookup.
     */
    private void calculatePrice() {
        double price = 0;
        int sizeOrder = mAdapter.getOrderCartListEntityList().size();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (sizeOrder != 0) {
                OrderCartListEntity.DataBean temp = mAdapter.getOrderCartListEntityList().get(i);
                price += Double.valueOf(temp.getUnitPrice()) * Integer.valueOf(temp.getBuyNumber());
                body += (body.length() == 0 ? temp.getStructName() : "," + temp.getStructName());
            } else {
                OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean temp = mAdapter.getOrderCartListFromPayWaitEntityList().get(i);
                price += Double.valueOf(temp.getUnitPrice()) * Integer.valueOf(temp.getBuyNumber());
                body += (body.length() == 0 ? temp.getStructName() : "," + temp.getStructName());
            }

        }
        DecimalFormat df = new DecimalFormat("###0.00");
        String totalPrice = df.format(price);
        if (price <= 0) {
            goPay.setEnabled(false);
            mTxtNowPrice.setText(String.format(getString(R.string.price), "0.00 元"));
            mTxtRealPrice.setText(String.format(getString(R.string.price), "0.00 元"));
        } else {
            // The qualifier is needed because the local double price hides the String field of the
            // same name.
            OrderFromCartActivity.this.price = totalPrice;
            // Both price texts show the subtotal until the discount answer comes back through
            // CONSUME_RULER_SUCCESS or CONSUME_RULER_FAILED.
            getRemberConsumeRuleInfo(totalPrice);
            mTxtNowPrice.setText(String.format(getString(R.string.price), totalPrice + "元"));
            mTxtRealPrice.setText(String.format(getString(R.string.price), totalPrice + "元"));
        }
    }

    /**
     * Item names joined by commas, filled by calculatePrice and sent as the Alipay order body. It
     * starts empty, so the first name is added without a leading comma.
     */
    private String body = "";

    /**
     * Confirms a completed third-party payment to the server on a worker thread. It uses
     * mOtherWebService and mGson without creating them; on the Alipay path, getAliPayPrepareInfo
     * has already created both. Offline, it only shows a toast and the screen stays. "88888" leads
     * to PAY_OK, "-55555" to EXIT_APP, and any other code to PAY_FAIL.
     */
    private void EditOrderInfo(final String orderId, final String payment, final String thirdOrderNo) {
        if (NetUtils.isConnected(this)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = mMyApplication.getSpUtils();
                    }
                    String memberId = spUtils.getString("MemberId");
                    String loginCode = spUtils.getString("loginCode");
                    String jsonStr = mOtherWebService.Ry_Store_Order_ConfirmPay(orderId, payment, thirdOrderNo, memberId, loginCode);
                    L.v("fqkmvdcccad", jsonStr);
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                    } else {
                        ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = resEntity.getRy_result();
                        if ("88888".equals(ry_result)) {
                            mHandler.sendEmptyMessage(PAY_OK);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else {
                            mHandler.sendEmptyMessage(PAY_FAIL);
                        }
                    }

                }
            }.start();
        } else {
            T.shortToast(this, "请检查您的网络~");
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends and returns a result map. The map travels in msg.obj
     * and the order number in the "orderId" bundle entry, and mAlPayHandler reads both back.
     */
    private void aliPay(final AliPayOrderInfoEntity body) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderFromCartActivity.this);
                Map<String, String> result = alipay.payV2(body.getRy_resultMsg(), true);
                Log.i("msp", result.toString());

                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                Bundle bundle = new Bundle();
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
     * Loads an existing unpaid order. Only the first element of data is used: its detail rows go
     * to LOAD_FROM_PAY_WAIT_SUCCESS. Its order number is written into orderNo directly on the
     * worker thread, before the message is sent. A code other than "88888" or "-55555" clears the
     * list and shows a toast, but the screen stays open.
     */
    private void getOrderInfoById(final String orderId) {
        new Thread() {
            @Override
            public void run() {

                L.e("tag", "run: ");

                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }

                String jsonStr = mOtherWebService.Ry_Store_Order_Info(orderId, memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    mGson = new Gson();
                    OrderCartListFromWaitPayEntity resEntity = mGson.fromJson(jsonStr, OrderCartListFromWaitPayEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = LOAD_FROM_PAY_WAIT_SUCCESS;
                        Log.e("tag", "run: " + resEntity.getData().size());
                        msg.obj = resEntity.getData().get(0).getOrderDetailsDt();
                        orderNo = resEntity.getData().get(0).getOrderNo();
                        L.e("aaadaaqqq", orderNo);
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
     * Looks up the member discount for the formatted subtotal, for example "30.00". On "88888" the
     * first rule in data goes to CONSUME_RULER_SUCCESS. Any other code except "-55555" falls back
     * to no discount through CONSUME_RULER_FAILED.
     */
    private void getRemberConsumeRuleInfo(final String amout) {
        new Thread() {
            @Override
            public void run() {

                L.e("tag", "run: ");

                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }

                String jsonStr = mOtherWebService.Ry_Vip_MemberConsumeRule_Info(amout, memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    mGson = new Gson();
                    ConsumeRuleEntity resEntity = mGson.fromJson(jsonStr, ConsumeRuleEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = CONSUME_RULER_SUCCESS;
                        msg.obj = resEntity.getData().get(0);
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(CONSUME_RULER_FAILED);
                    }
                }
            }
        }.start();
    }
}
