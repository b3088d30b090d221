/*
 * Shows the signed-in member's shopping cart, totals the selected items and lets the user check
 * them out or delete them. Loading and deleting each run a web-service call on a new background
 * thread. That thread parses the JSON with Gson and posts an outcome code to mHandler, which
 * dismisses the loading dialog and updates the adapter and views. Whether the screen is in
 * checkout or delete mode lives only in the text of btn_pay and edit, and update() reads that text
 * back, so it must run after any label change. Each selection change, whether a "showTotalPrice"
 * event or a check-all click, ends in update().
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.CarAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderCartListEntity;
import com.zenbelix.vesal.vesal.bean.UserMsgEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.ShowDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Outcome codes carried in Message.what; each worker thread sends exactly one of them per run,
     * and handleMessage switches on them.
     */
    private final int EXIT_APP = 350;
    private MyApplication mMyApplication;
    private SPUtils spUtils;
    private OtherWebService mOtherWebService;
    /**
     * Holds the cart rows and their selection flags; every total, selected count and id list in
     * this class is read from its list.
     */
    CarAdapter carAdapter;
    private LoadingDialog loadingDialog;
    private final int LOAD_SUCCESS = 0x00;
    private final int LOAD_FAILED = 0x01;
    private final int SERVICE_ERROR = 0x18D;
    private final int DELETE_FAILED = 0x02;
    private final int DELETE_SUCCESS = 0x03;
    Button btn_pay;
    TextView txt_total_price_b;
    TextView txt_total_price;
    CheckBox checkAll;
    RelativeLayout relativeCheckAll;
    TextView edit;
    ImageView imageViewReload;
    private ShowDialog showDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        initView();
    }

    private void initView() {
        btn_pay = (Button) findViewById(R.id.btn_pay);
        txt_total_price_b = (TextView) findViewById(R.id.txt_car_total_price_b);
        txt_total_price = (TextView) findViewById(R.id.txt_car_total_price);
        checkAll = (CheckBox) findViewById(R.id.check_car);
        relativeCheckAll = (RelativeLayout) findViewById(R.id.relative_check_all);
        edit = (TextView) findViewById(R.id.txt_car_edit);
        imageViewReload = (ImageView) findViewById(R.id.iv_reload);
        carAdapter = new CarAdapter(this);
        ListView carList = (ListView) findViewById(R.id.list_car);
        carList.setAdapter(carAdapter);
        bindClick();
        // The cart is fetched as soon as the views are bound, so the list starts empty and fills
        // when LOAD_SUCCESS arrives.
        getOrderCartList();
    }

    private void bindClick() {
        btn_pay.setOnClickListener(this);
        edit.setOnClickListener(this);
        checkAll.setOnClickListener(this);
        relativeCheckAll.setOnClickListener(this);
        imageViewReload.setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(final MessageEvent msg) {
        // Only events whose text is "showTotalPrice" recompute the totals; any other message is
        // ignored here.
        if ("showTotalPrice".equals(msg.getMsg())) {
            update();
        }
    }

    private void update() {
        // An empty list shows the no-data panel, which is also how the screen ends up after the
        // last item is deleted and the cart reloads.
        if (carAdapter.getOrderCartListEntityList().size() == 0) {
            findViewById(R.id.relative_no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.relative_no_data).setVisibility(View.GONE);
        }

        double price = 0;
        boolean show = true;
        // The mode is read from the button label: a label containing the checkout text means
        // checkout mode, anything else means delete mode, so callers set the label before calling
        // this.
        boolean btnText = btn_pay.getText().toString().contains("结算");
        int count = 0;
        for (int i = 0; i < carAdapter.getCount(); i++) {
            OrderCartListEntity.DataBean temp = carAdapter.getOrderCartListEntityList().get(i);
            if (temp.isSelect()) {
                // Prices and quantities are strings parsed on each pass; for example unit price
                // "12.5" with buy number "2" adds 25.0, and a second selected row of "3" × "1"
                // makes 28.0.
                price += Double.valueOf(temp.getUnitPrice()) * Integer.valueOf(temp.getBuyNumber());
                count++;
            }
            // show stays true only while every row seen so far is selected, so after the loop it
            // means all rows are selected.
            show &= temp.isSelect();
        }
        // A total is shown only in checkout mode and only when it is positive; the format gives
        // two decimals, so 28.0 becomes "28.00元".
        if (price > 0 && btnText) {
            DecimalFormat df = new DecimalFormat("###0.00");
            String totalPrice = df.format(price) + "元";
            txt_total_price.setText(totalPrice);
            txt_total_price.setVisibility(View.VISIBLE);
            txt_total_price_b.setVisibility(View.VISIBLE);
        } else {
            txt_total_price.setText("");
            txt_total_price_b.setVisibility(View.INVISIBLE);
        }
        // For an empty list show stays true with no iterations and true != true gives unchecked;
        // for a non-empty list false != show simply equals show, so check-all ticks only when
        // every row is selected.
        checkAll.setChecked((carAdapter.getOrderCartListEntityList().size() == 0) != show);
        if (count != 0) {
            // The selected count is appended to the mode label, so three selected rows in checkout
            // mode read "结算(3)", and with none selected the bare label is restored.
            btn_pay.setText(btnText ? "结算" + "(" + count + ")" : "删除" + "(" + count + ")");
        } else {
            btn_pay.setText(btnText ? "结算" : "删除");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                removeActivity();
                break;
            case R.id.txt_car_edit:
                if (carAdapter.getOrderCartListEntityList().size() == 0) {
                    T.shortToast(this,"当前购物车为空");
                } else {
                    // Entering edit mode swaps the pay button to the delete label and hides the
                    // total, then update() re-adds the selected count to that label.
                    if (edit.getText().equals("编辑")) {
                        edit.setText("完成");
                        txt_total_price_b.setVisibility(View.INVISIBLE);
                        txt_total_price.setVisibility(View.INVISIBLE);
                        btn_pay.setText("删除");
                        update();
                    } else {
                        edit.setText("编辑");
                        // A total of at least two characters, such as "28.00元", means one was
                        // showing before edit mode, so it is made visible again; an empty total
                        // stays hidden.
                        if (txt_total_price.getText().length() > 1) {
                            txt_total_price_b.setVisibility(View.VISIBLE);
                            txt_total_price.setVisibility(View.VISIBLE);
                        }
                        btn_pay.setText("结算");
                        update();
                    }
                }
                break;
            case R.id.relative_check_all:
                // Tapping the surrounding layout does not toggle the checkbox itself, so its state
                // is flipped here before being copied to every row.
                checkAll.setChecked(!checkAll.isChecked());
                carAdapter.setIsSelcet(checkAll.isChecked());
                carAdapter.notifyDataSetChanged();
                update();
                break;
            case R.id.check_car:
                // A CheckBox has already toggled its own state when its click listener runs, so
                // the new state is only pushed to the rows.
                carAdapter.setIsSelcet(checkAll.isChecked());
                carAdapter.notifyDataSetChanged();
                update();
                break;
            case R.id.btn_pay:
                if (carAdapter.getOrderCartListEntityList().size() == 0) {
                    T.shortToast(this,"当前购物车为空");
                } else {
                    String selectedId = "";
                    for (int i = 0; i < carAdapter.getCount(); i++) {
                        OrderCartListEntity.DataBean data = carAdapter.getOrderCartListEntityList().get(i);
                        if (data.isSelect()) {
                            // Selected cart ids are joined with commas and no leading comma; rows
                            // with ids 7 and 9 give "7,9".
                            selectedId += selectedId.length() == 0 ? data.getCartId() : "," + data.getCartId();
                        }
                    }
                    String btnTxt = btn_pay.getText().toString();
                    // The same button deletes or checks out depending on which label it currently
                    // carries.
                    if (btnTxt.contains("删除")) {
                        if (TextUtils.isEmpty(selectedId)) {
                            T.shortToast(this,"未选中商品");
                        } else {
                            L.v(selectedId + "|" + selectedId.split(",").length);
                            ShowDialog showDialog = new ShowDialog();
                            final String finalSelectedId = selectedId;
                            showDialog.show(this, "删除商品", "商品删除后需重新加入购物车，确定删除吗？",
                                    new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {
                                            // The cart size is captured when the user confirms, so
                                            // the success handler can tell whether every row was
                                            // deleted.
                                            deleteOrderCartList(finalSelectedId,carAdapter.getOrderCartListEntityList().size());
                                        }

                                        @Override
                                        public void negtive() {
                                        }
                                    });

                        }
                    } else if (btnTxt.contains("结算")) {
                        if (TextUtils.isEmpty(selectedId)) {
                            T.shortToast(this,"未选中商品");
                        } else {
                            // Only the comma-joined id string is passed on; the next screen
                            // receives the selection and nothing else.
                            Intent intent = new Intent(this, OrderFromCartActivity.class);
                            intent.putExtra("selectedId", selectedId);
                            startActivity(intent);
                            removeActivity();
                        }
                    }
                }
                break;
            case R.id.iv_reload:
                getOrderCartList();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    private void getOrderCartList() {
        // A new dialog replaces the field on every call, and handleMessage dismisses whichever
        // dialog the field holds when the result arrives.
        loadingDialog = new LoadingDialog(this);
        // 点击空白区域或返回键的时候,Dialog不会消失
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessage("正在加载，请稍后");
        new Thread() {
            public void run() {
                L.e("tag", "run: ");
                // These lazy fields are filled on the worker thread the first time either network
                // method runs and reused afterwards.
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
                String jsonStr = mOtherWebService.Ry_Store_OrderCart_List("1", memberId, loginCode, "2");
                // The literal "error" is treated as a transport failure and shows the
                // network-error panel instead of parsing.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    OrderCartListEntity resEntity = gson.fromJson(jsonStr, OrderCartListEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // "88888" is the code this class treats as success and "-55555" triggers
                    // EXIT_APP; any other code is shown as a failed load.
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = LOAD_SUCCESS;
                        // The parsed data list is passed through msg.obj so the adapter is only
                        // touched on the handler's thread.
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
     * cartIds is the comma-separated id list, and size is the cart size when the delete was
     * confirmed.
     */
    private void deleteOrderCartList(final String cartIds,final int size) {
        loadingDialog = new LoadingDialog(this);
        // 点击空白区域或返回键的时候,Dialog不会消失
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessage("正在删除，请稍后");
        new Thread() {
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
                String jsonStr = mOtherWebService.Ry_Store_OrderCart_Del(cartIds, memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: " + jsonStr);
                    Gson gson = new Gson();
                    UserMsgEntity resEntity = gson.fromJson(jsonStr, UserMsgEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message message = Message.obtain();
                        // arg1 is the number of ids sent, for example 2 for "7,9", and arg2 is the
                        // cart size at confirmation.
                        message.arg1 = cartIds.split(",").length;
                        message.arg2 = size;
                        message.what = DELETE_SUCCESS;
                        mHandler.sendMessage(message);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(DELETE_FAILED);
                    }
                }
            }
        }.start();
    }

    /**
     * The handler is created in a field initializer, so it binds to the thread that builds the
     * activity, which is the main thread; worker threads only send it messages.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every outcome, including failures, dismisses the loading dialog first, so each
            // request must send exactly one message.
            loadingDialog.dismiss();
            switch (msg.what) {
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // Session expiry is not handled here but broadcast as an event carrying the
                    // int code 381 for whichever subscriber handles it.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case LOAD_FAILED:
                    findViewById(R.id.relative_no_data).setVisibility(View.VISIBLE);
                    findViewById(R.id.net_error).setVisibility(View.GONE);
                    // The adapter's list is cleared in place so no stale rows stay visible after a
                    // failed reload.
                    carAdapter.getOrderCartListEntityList().clear();
                    carAdapter.notifyDataSetChanged();
                    break;
                case LOAD_SUCCESS:
                    findViewById(R.id.relative_no_data).setVisibility(View.GONE);
                    findViewById(R.id.net_error).setVisibility(View.GONE);
                    List<OrderCartListEntity.DataBean> buyLogEntityList = (List<OrderCartListEntity.DataBean>) msg.obj;
                    carAdapter.setOrderCartListEntityList(buyLogEntityList);
                    carAdapter.notifyDataSetChanged();
                    break;
                case SERVICE_ERROR:
                    findViewById(R.id.net_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.relative_no_data).setVisibility(View.GONE);
                    break;
                case DELETE_FAILED:
                    T.shortToast(ShoppingCartActivity.this,"删除失败");
                    break;
                // A successful delete reloads the cart from the server instead of removing rows
                // locally.
                case DELETE_SUCCESS:
                    getOrderCartList();
                    // When the number deleted equals the cart size, nothing is left to edit, so
                    // the edit label goes back to its non-editing text.
                    if (msg.arg1 == msg.arg2) {
                        edit.setText("编辑");
                    }
                    btn_pay.setText("删除");
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });
}
