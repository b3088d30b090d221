/*
 * Shows a list of unpaid orders. Each row has the order's total price, one inflated view per
 * ordered good, and buttons to cancel or pay. A tap on the row opens the order detail screen, and
 * pay opens the payment screen for that orderId. Cancel asks for confirmation, then calls
 * cancelOrder. That method checks the network and runs the web-service call on a new thread using
 * the member id and login code from stored preferences. It reduces the reply to one message code
 * for mHandler, which shows a toast or posts an EventBus event on the thread that created the
 * adapter. Goods views added during binding are cleared in onViewRecycled.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.OrderDetailActivity;
import com.zenbelix.vesal.vesal.activity.OrderFromCartActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderListBean;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.custom.ShowDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderPayWaitAdapter extends RecyclerView.Adapter<OrderPayWaitAdapter.OrderPayWaitViewHolder> {
    private Context mContext;
    private List<OrderListBean.DataBean> mList;
    private Transformation transformation;
    /**
     * Message codes that the worker thread in cancelOrder sends to mHandler; only their being
     * distinct matters, since each selects one case in handleMessage.
     */
    private final int SYSTEM_ERROR = 529;
    private final int EXIT_APP = 406;
    private final int DATA_OK = 863;
    private final int DATA_FAIL = 359;
    /**
     * A new dialog is built on every cancel tap, so this field only ever refers to the latest one.
     */
    private ShowDialog showDialog;
    private Gson mGson;
    private OtherWebService mOtherWebService;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    /**
     * These two fields are refreshed from preferences by the worker thread right before each
     * cancel request, and nothing else in the adapter reads them.
     */
    private String memberId;
    private String loginCode;

    public OrderPayWaitAdapter(Context mContext, List<OrderListBean.DataBean> mList, Transformation transformation) {
        this.mContext = mContext;
        this.mList = mList;
        this.transformation = transformation;
    }

    @Override
    public OrderPayWaitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the inflater does not apply the layout_*
        // attributes of the row's XML root.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_oder_pay_wait, null);
        return new OrderPayWaitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderPayWaitViewHolder holder, int position) {
        //无论怎么设置tag都要一个
        holder.mLinearLayout.setTag(position);
        final OrderListBean.DataBean dataBean = mList.get(position);
        //点击每一条去订单详情界面
        final int clickPosition = position;
        // The listener captures the bind-time position and reads mList at click time, so it opens
        // the detail screen for whatever order sits at that index then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("mLinearLayout", "click");
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", mList.get(clickPosition).getOrderId());
                mContext.startActivity(intent);
            }
        });
        //订单总价
        holder.totalPrice.setText(dataBean.getActualTotal());
        //取消订单
        holder.cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog = new ShowDialog();
                // Only the positive button cancels; the negative callback is empty, so the order
                // stays as it is.
                showDialog.show(mContext, "取消订单", "订单删除之后无法恢复，确定取消吗？", new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {
                        cancelOrder(dataBean.getOrderId());
                    }

                    @Override
                    public void negtive() {
                    }
                });
            }
        });
        //前往支付
        holder.goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment screen is opened first, then the host is told to remove itself; the
                // cast requires mContext to be a BaseActivity, otherwise it throws
                // ClassCastException.
                Intent payIntent = new Intent(mContext, OrderFromCartActivity.class);
                payIntent.putExtra("orderId",dataBean.getOrderId());
                mContext.startActivity(payIntent);
                ((BaseActivity)mContext).removeActivity();
            }
        });
        //每个items中还有多个订单商品信息
        List<OrderListBean.DataBean.OrderGoodsDtBean> orderGoodsDt = dataBean.getOrderGoodsDt();
        // Each good appends one view to mLinearLayout, so a reused holder relies on onViewRecycled
        // to drop the previous order's goods. An order with an empty goods list adds nothing, and
        // a null list throws.
        for (int i = 0; i < orderGoodsDt.size(); i++) {
            OrderListBean.DataBean.OrderGoodsDtBean goodsDtBean = orderGoodsDt.get(i);
            View goodsItem = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
            ImageView icon = (ImageView) goodsItem.findViewById(R.id.iv_order_cart_plugin);
            TextView introduce = (TextView) goodsItem.findViewById(R.id.tv_order_cart_content);
            TextView name = (TextView) goodsItem.findViewById(R.id.tv_order_cart_name);
            TextView num = (TextView) goodsItem.findViewById(R.id.tv_order_buy_num);
            TextView priceInfo = (TextView) goodsItem.findViewById(R.id.tv_order_cart_unit_price_info);
            // RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888; fit() waits
            // until the ImageView is measured and scales to it before the shared transformation
            // runs.
            Picasso.with(mContext).load(goodsDtBean.getIconUrl())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading)
                    .error(R.mipmap.img_error)
                    .fit()
                    .transform(transformation)
                    .into(icon);
            name.setText(goodsDtBean.getStructName());
            introduce.setText(goodsDtBean.getIntroduce());
            priceInfo.setText(goodsDtBean.getPaymentInfo());
            // A buyNumber of 3, for example, is shown as "× 3".
            num.setText("× " + goodsDtBean.getBuyNumber());
            holder.mLinearLayout.addView(goodsItem);
        }
        L.e("tag", holder.mLinearLayout.getChildCount() + "");
    }
    //取消订单
    private void cancelOrder(final String orderId) {
        // The connectivity check runs on the caller's thread before any thread starts, so no
        // request is sent while offline and only a toast appears.
        boolean isConnected = NetUtils.isConnected(mContext);
        if (!isConnected) {
            T.shortToast(mContext, "请检查您的网络~");
            return;
        }
        // The service call blocks, so it runs on a separate thread, and its result reaches the UI
        // only through mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The service, application and preferences helpers are created lazily on the first
                // cancel and reused afterwards; these assignments happen on the worker thread.
                if (mOtherWebService == null) mOtherWebService = new OtherWebService();
                if (mMyApplication == null)
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                if (mSPUtils == null) mSPUtils = mMyApplication.getSpUtils();
                memberId = mSPUtils.getString("MemberId");
                loginCode = mSPUtils.getString("loginCode");
                // The service signals a server failure with the literal string "error"; any other
                // reply is parsed as JSON.
                String jsonStr = mOtherWebService.Ry_Store_Order_Cancel(orderId, memberId, loginCode);
                L.v("jscaaaaadaz", jsonStr);
                if ("error".equals(jsonStr)) {//服务器出错
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) mGson = new Gson();
                    // An empty or non-JSON reply is reported as a failed cancel below.
                    ShortResEntity resEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    String ry_result = resEntity == null ? "" : resEntity.getRy_result();
                    // Result codes are compared as exact strings, so any code other than these
                    // two, for example "88888 " with a trailing space, leads to DATA_FAIL.
                    if ("88888".equals(ry_result)) {//结果ok
                        mHandler.sendEmptyMessage(DATA_OK);
                    } else if ("-55555".equals(ry_result)) {//已经退出
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {//其他情况
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        // The size comes straight from the caller's list, which the adapter holds by reference
        // rather than copying.
        return mList.size();
    }

    class OrderPayWaitViewHolder extends RecyclerView.ViewHolder {
        //所有的商品清单
        final LinearLayout mLinearLayout;
        TextView totalPrice;
        Button cancelOrder;
        Button goPay;

        public OrderPayWaitViewHolder(View itemView) {
            super(itemView);
            // Runs once per holder when it is created, not on every bind.
            AutoUtils.autoSize(itemView);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linear_order_pay_wait);
            totalPrice = (TextView) itemView.findViewById(R.id.tv_order_pay_wait_total);
            cancelOrder = (Button) itemView.findViewById(R.id.btn_cancel_order);
            goPay = (Button) itemView.findViewById(R.id.btn_pay_order);
        }
    }

    /**
     * Every bind sets a tag on mLinearLayout, so any holder that has been bound passes this check
     * and loses all its goods views before it is reused.
     */
    @Override
    public void onViewRecycled(OrderPayWaitViewHolder holder) {
        super.onViewRecycled(holder);
        //对于加入holder上的视图，需要进行判断
        if (holder.mLinearLayout.getTag() != null) {
            holder.mLinearLayout.removeAllViews();
        }
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the adapter, so
     * toasts and EventBus posts for worker results run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posts an int-coded event for the EXIT_APP result; the adapter changes no state
                // of its own here.
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case SYSTEM_ERROR:
                    T.shortToast(mContext, "连接服务器出错~");
                    break;
                // The adapter never removes the cancelled order from mList, so the screen only
                // changes through whatever subscribes to this message.
                case DATA_OK:
                    MessageEvent event = new MessageEvent();
                    event.setMsg("cancel_order_pay_wait_msg");
                    EventBus.getDefault().post(event);
                    break;
                case DATA_FAIL:
                    T.shortToast(mContext, "未知错误，操作失败~");
                    break;
            }
        }
    };
}
