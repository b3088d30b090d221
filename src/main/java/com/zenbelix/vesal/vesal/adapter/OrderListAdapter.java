/*
 * Binds the order list shown in a RecyclerView. Each card shows the order's actual total and a
 * delete button, and gets one inflated goods row per item appended into its LinearLayout. Tapping
 * a card opens OrderDetailActivity with the order id. Confirming the delete dialog runs
 * deleteOrder, which calls the web service on a new thread, parses the reply with Gson and sends a
 * result code to mHandler. The handler turns that code into a toast or an EventBus MessageEvent,
 * and onViewRecycled empties the goods container before a holder is reused.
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
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.OrderDetailActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderListBean;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.custom.ShowDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单首页列表适配器
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {

    private Context mContext;
    private List<OrderListBean.DataBean> mList;
    private ShowDialog showDialog ;
    /**
     * Message codes passed from the delete thread to mHandler; they are used only as msg.what
     * inside this adapter, so only their distinctness matters.
     */
    private final int SYSTEM_ERROR = 529;
    private final int EXIT_APP = 406;
    private final int DATA_OK = 863;
    private final int DATA_FAIL = 359;
    /**
     * The web service, application, preferences and Gson are created lazily on the delete thread
     * at first use and then kept for later deletes.
     */
    private OtherWebService mOtherWebService;
    private MyApplication mMyApplication;
    /**
     * Re-read from preferences on every delete request.
     */
    private String memberId,loginCode;
    private SPUtils mSPUtils;
    private Gson mGson;
    /**
     * Supplied by the caller and applied by Picasso to every goods icon.
     */
    private Transformation transformation;

    public OrderListAdapter(Context context, List<OrderListBean.DataBean> list,Transformation transformation) {
        mContext = context;
        mList = list;
        this.transformation = transformation;
    }

    @Override
    public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the XML root are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pay_finished, null);
        return new OrderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderListViewHolder holder, final int position) {
        // Setting the tag marks the container as bound; onViewRecycled clears the container only
        // when this tag is set.
        holder.mLinearLayout.setTag(position);
        final OrderListBean.DataBean dataBean = mList.get(position);

        //条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到订单详情
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // Looks up the order at the captured position when the click happens, so it
                // depends on mList still holding the same item at that index.
                intent.putExtra("orderId", mList.get(position).getOrderId());
                mContext.startActivity(intent);
            }
        });

        holder.totalPrice.setText(dataBean.getActualTotal());
        //删除订单点击事件
        holder.deleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog = new ShowDialog();
                // Only the positive button triggers a delete; the negative callback is empty and
                // does nothing here.
                showDialog.show(mContext, "删除订单", "订单删除之后无法恢复，确定删除吗？", new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {
                        // Uses the dataBean captured at bind time rather than re-reading mList.
                        deleteOrder(dataBean.getOrderId());
                    }

                    @Override
                    public void negtive() {

                    }
                });

            }
        });

        List<OrderListBean.DataBean.OrderGoodsDtBean> orderGoodsDt = dataBean.getOrderGoodsDt();
        // Adds one row per goods item; an order with three items gets three rows appended to the
        // same container.
        for(int i=0;i<orderGoodsDt.size();i++){
           final OrderListBean.DataBean.OrderGoodsDtBean goodsDtBean = orderGoodsDt.get(i);

            // Each goods row is inflated fresh rather than reused, so the cost of a bind grows
            // with the number of goods.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, null);
            final ImageView icon;
            TextView title;
            TextView content;
            TextView price;
            TextView number;

            icon = (ImageView)view.findViewById(R.id.iv_order_cart_plugin);
            content = (TextView)view.findViewById(R.id.tv_order_cart_content);
            title = (TextView)view.findViewById(R.id.tv_order_cart_name);
            number = (TextView)view.findViewById(R.id.tv_order_buy_num);
            price = (TextView)view.findViewById(R.id.tv_order_cart_unit_price_info);

            Picasso.with(mContext).load(goodsDtBean.getIconUrl()).config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading) //下载中的图片
                    .error(R.mipmap.img_error) //下载失败的图片显示
                    .fit()
                    .transform(transformation)
                    .into(icon);
            title.setText(goodsDtBean.getStructName());
            content.setText(goodsDtBean.getIntroduce());
            price.setText(goodsDtBean.getPaymentInfo());
            // Quantity is shown as "× " followed by the count, e.g. "× 2".
            number.setText("× "+goodsDtBean.getBuyNumber());
                    holder.mLinearLayout.addView(view);

        }
    }

    private void deleteOrder(final String orderId) {
        // With no connection, a toast is shown and no request is made.
        if (!NetUtils.isConnected(mContext)) {
            T.shortToast(mContext, "请检查您的网络~");
        }else {
            // The network call runs on a new thread, and its result reaches the UI only through
            // mHandler messages.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService ==null){
                        mOtherWebService = new OtherWebService();
                    }
                    if (mMyApplication==null){
                        mMyApplication = (MyApplication) mContext.getApplicationContext();
                    }
                    if (mSPUtils == null){
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    memberId = mSPUtils.getString("MemberId");
                    loginCode = mSPUtils.getString("loginCode");

                    String jsonStr = mOtherWebService.Ry_Store_Order_Del(orderId,memberId,loginCode);
                    L.v("jscccidaz",jsonStr);
                    // A reply equal to "error" is mapped to SYSTEM_ERROR and is not parsed as
                    // JSON.
                    if ("error".equals(jsonStr)){
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else {
                        if (mGson == null){
                            mGson = new Gson();
                        }
                        ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = resEntity.getRy_result();
                        // "88888" maps to DATA_OK and "-55555" to EXIT_APP; any other value,
                        // including a null result, maps to DATA_FAIL.
                        if("88888".equals(ry_result)){
                            mHandler.sendEmptyMessage(DATA_OK);
                        }else if("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else {
                            mHandler.sendEmptyMessage(DATA_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs the adapter and runs handleMessage on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SYSTEM_ERROR:
                    T.shortToast(mContext,"连接服务器出错~");
                    break;
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // Instead of showing a toast, this case posts an int-coded MessageEvent and
                    // leaves the response to EventBus subscribers.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DATA_OK:
                    //刷新数据
                    MessageEvent event = new MessageEvent();
                    // The adapter's own list is not changed here; the refresh relies on an
                    // EventBus subscriber for "delete_order_msg".
                    event.setMsg("delete_order_msg");
                    EventBus.getDefault().post(event);
                    break;
                case DATA_FAIL:
                    T.shortToast(mContext,"未知错误，删除失败~");
                    break;
            }
        }
    };

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(OrderListViewHolder holder) {
        super.onViewRecycled(holder);
        // Removes the goods rows added in onBindViewHolder, so the next bind starts with an empty
        // container.
        if (holder.mLinearLayout.getTag() != null){
            holder.mLinearLayout.removeAllViews();
        }
    }

    class OrderListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearLayout;
        TextView totalPrice;
        Button deleteOrder;

        public OrderListViewHolder(View itemView) {
            super(itemView);
            // Scales the item layout once, when the holder is created.
            AutoUtils.autoSize(itemView);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linear_order_finished_item);
            totalPrice = (TextView) itemView.findViewById(R.id.order_list_total_price);
            deleteOrder = (Button) itemView.findViewById(R.id.btn_delete_order);
        }
    }
}
