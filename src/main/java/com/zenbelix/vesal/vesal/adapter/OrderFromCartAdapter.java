/*
 * Feeds a list of ordered goods rows from one of two sources: cart entries, or the detail lines of
 * an order awaiting payment. Callers swap either list in through the setters. getCount reports the
 * larger of the two sizes. getView fills each reused row from the wait-pay list whenever that list
 * holds anything, and from the cart list otherwise. Each row shows an icon loaded by Picasso, plus
 * the name, introduction, payment info and an "x N" quantity.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.OrderCartListEntity;
import com.zenbelix.vesal.vesal.bean.OrderCartListFromWaitPayEntity;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderFromCartAdapter extends BaseAdapter {
    /**
     * Wait-pay order detail lines; while this list is non-empty, getView reads every row from it
     * instead of the cart list.
     */
    private List<OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean> orderCartListFromPayWaitEntityList;
    /**
     * Cart entries, read by getView only while the wait-pay list is empty.
     */
    private List<OrderCartListEntity.DataBean> orderCartListEntityList;
    private Context mContext;
    private Drawable mDrawable;

    public OrderFromCartAdapter(Context context) {
        this.mContext = context;
        // Both lists start empty, so getCount returns 0 until a setter supplies data.
        orderCartListEntityList=new ArrayList<>();
        orderCartListFromPayWaitEntityList=new ArrayList<>();
        mDrawable = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.login_logo);
    }

    @Override
    public int getCount() {
        int orderCartListEntityListSize = orderCartListEntityList.size();
        int orderCartListFromPayWaitEntityListSize = orderCartListFromPayWaitEntityList.size();
        // Returns the larger of the two sizes; for example, 3 cart entries and 0 wait-pay lines
        // give 3 rows.
        return orderCartListEntityListSize > orderCartListFromPayWaitEntityListSize ? orderCartListEntityListSize : orderCartListFromPayWaitEntityListSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On first use the row is inflated and its five child views are looked up once and stored
        // as the row's tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_order_cart_plugin);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_order_cart_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_order_cart_content);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_order_cart_unit_price_info);
            viewHolder.number = (TextView) convertView.findViewById(R.id.tv_order_cart_number);

            convertView.setTag(viewHolder);

            // Scales the new row's dimensions through AutoUtils; a reused row was already scaled,
            // so this runs only after inflation.
            AutoUtils.autoSize(convertView);
        } else {
            //复用
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The emptiness check, not the position, picks the source list, and position then indexes
        // into whichever list was picked.
        if (orderCartListFromPayWaitEntityList.size() != 0) {
            OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean temp = orderCartListFromPayWaitEntityList.get(position);
            // RGB_565 uses half the memory per pixel of ARGB_8888, and fit() resizes the image to
            // the ImageView's bounds once the view has been measured.
            Picasso.with(mContext).load(temp.getIconUrl()).config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading) //下载中的图片
                    .error(R.mipmap.img_error) //下载失败的图片显示
                    .fit()
                    .into(viewHolder.icon);
            viewHolder.title.setText(temp.getStructName());
            viewHolder.content.setText(temp.getIntroduce());
            viewHolder.price.setText(temp.getPaymentInfo());
            // Quantity is shown as "x " followed by the buy count, e.g. "x 2".
            viewHolder.number.setText("x "+temp.getBuyNumber());
        }else {
            // This branch fills the same five views in the same way; only the bean type differs.
            OrderCartListEntity.DataBean temp = orderCartListEntityList.get(position);
            Picasso.with(mContext).load(temp.getIconUrl()).config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading) //下载中的图片
                    .error(R.mipmap.img_error) //下载失败的图片显示
                    .fit()
                    .into(viewHolder.icon);
            viewHolder.title.setText(temp.getStructName());
            viewHolder.content.setText(temp.getIntroduce());
            viewHolder.price.setText(temp.getPaymentInfo());
            viewHolder.number.setText("x "+temp.getBuyNumber());
        }
        return convertView;
    }

    public List<OrderCartListEntity.DataBean> getOrderCartListEntityList() {
        return orderCartListEntityList;
    }

    /**
     * Replaces the list reference without notifying the adapter, so the caller needs
     * notifyDataSetChanged for the list view to redraw.
     */
    public void setOrderCartListEntityList(List<OrderCartListEntity.DataBean> orderCartListEntityList) {
        this.orderCartListEntityList = orderCartListEntityList;
    }

    public List<OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean> getOrderCartListFromPayWaitEntityList() {
        return orderCartListFromPayWaitEntityList;
    }

    public void setOrderCartListFromPayWaitEntityList(List<OrderCartListFromWaitPayEntity.DataBean.OrderDetailsDtBean> orderCartListFromPayWaitEntityList) {
        this.orderCartListFromPayWaitEntityList = orderCartListFromPayWaitEntityList;
    }

    /**
     * Holds one row's child views and is kept as that row's tag for reuse.
     */
    class ViewHolder{
        ImageView icon;
        TextView title;
        TextView content;
        TextView price;
        TextView number;
    }
}
