/*
 * Shows resource entries in a RecyclerView, one item_homework row per list element with its title
 * and update time. The constructor decodes four icons once. onBindViewHolder picks an icon by row
 * position, so the top three rows get their own icons and every later row shares a plain one.
 * Tapping a row posts a MessageEvent tagged "lists_resource_item_click", carrying the resource id,
 * on the default EventBus for any subscriber to act on.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ResourceCenterEnity;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ResourceCenterAdapter extends RecyclerView.Adapter<ResourceCenterAdapter.ResourceViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly each time they run.
     */
    private List<ResourceCenterEnity.DataBean> beanList;

    /**
     * Decoded once in the constructor so binding never decodes images; the single normalIcon
     * instance is set on every row past the third.
     */
    private Drawable fistIcon;
    private Drawable secondIcon;
    private Drawable thirdIcon;
    private Drawable normalIcon;

    public ResourceCenterAdapter(List<ResourceCenterEnity.DataBean> beanList, Context context) {

        this.beanList = beanList;
        mContext = context;
        fistIcon = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.new_homework_first_icon);
        secondIcon = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.new_homework_second_icon);
        thirdIcon = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.new_homework_third_icon);
        normalIcon = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.homework_normal_icon);
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);

        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {

        final ResourceCenterEnity.DataBean dataBean = beanList.get(position);

        holder.resourceTitle.setText(dataBean.getResourceTitle());
        holder.resourceTime.setText(dataBean.getUpdateTime());

        // The icon is chosen by adapter position, not by item data. With five items, positions 0,
        // 1 and 2 get the first, second and third icons, and positions 3 and 4 both get
        // normalIcon. Every branch sets a drawable, so a recycled holder never keeps a previous
        // row's icon.
        if (position == 0) {
            holder.resourceIcon.setImageDrawable(fistIcon);
        } else if (1 == position) {
            holder.resourceIcon.setImageDrawable(secondIcon);
        } else if (2 == position) {
            holder.resourceIcon.setImageDrawable(thirdIcon);
        } else {
            holder.resourceIcon.setImageDrawable(normalIcon);
        }

        // A new listener is attached on each bind and captures this row's dataBean, so a recycled
        // holder posts the id of the item it was last bound to.
        holder.resourceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageEvent msg = new MessageEvent();
                msg.setMsg("lists_resource_item_click");
                msg.setTypeId(dataBean.getResourceId());
                EventBus.getDefault().post(msg);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {

        ImageView resourceIcon; //资源图标
        TextView resourceTitle; //资源标题
        TextView resourceTime;  //资源发布时间
        LinearLayout resourceItem;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // Applies AutoUtils sizing to the whole row once, when the holder is created rather
            // than on each bind, before the child views are looked up.
            AutoUtils.autoSize(itemView);
            resourceIcon = (ImageView) itemView.findViewById(R.id.iv_homework_icon);
            resourceTime = (TextView) itemView.findViewById(R.id.tv_homework_time);
            resourceTitle = (TextView) itemView.findViewById(R.id.tv_homework_title);
            resourceItem = (LinearLayout)itemView.findViewById(R.id.linear_homework_item);
        }
    }

}
