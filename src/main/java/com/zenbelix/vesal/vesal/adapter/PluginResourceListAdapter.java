/*
 * Lists resource entries with their title and update time. The first three positions get their own
 * icons and every later row shares a fourth. The four drawables are decoded once in the
 * constructor and reused across all rows, so binding only assigns them. A row tap posts an
 * EventBus message with the resource id, unless the row shows the "暂无数据" title.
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

public class PluginResourceListAdapter extends RecyclerView.Adapter<PluginResourceListAdapter.ResourceViewHolder> {

    private List<ResourceCenterEnity.DataBean> beanList;
    private Context mContext;
    /**
     * One instance of each drawable is set on many ImageViews at once, so changing one affects
     * every row that shows it.
     */
    private Drawable fistIcon, secondIcon, thirdIcon, normalIcon;

    public PluginResourceListAdapter(List<ResourceCenterEnity.DataBean> beanList, Context context) {
        this.beanList = beanList;
        this.mContext = context;
        fistIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_first_icon);
        secondIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_second_icon);
        thirdIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_third_icon);
        normalIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.homework_normal_icon);
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ResourceViewHolder holder, int position) {
        final ResourceCenterEnity.DataBean dataBean = beanList.get(position);
        holder.resourceTitle.setText(dataBean.getResourceTitle());
        holder.resourceTime.setText(dataBean.getUpdateTime());
        // The icon depends only on the adapter position, not on the data. A five-item list, for
        // example, shows the first, second and third icons, then the normal icon twice.
        if (position == 0) {//前三条
            holder.resourceIcon.setImageDrawable(fistIcon);
        } else if (1 == position) {
            holder.resourceIcon.setImageDrawable(secondIcon);
        } else if (2 == position) {
            holder.resourceIcon.setImageDrawable(thirdIcon);
        } else {//其他
            holder.resourceIcon.setImageDrawable(normalIcon);
        }
        holder.resourceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the title currently on screen, so a row whose bean title equals
                // that placeholder posts nothing, while any other row posts
                // "plugin_resource_item_click" with its resourceId.
                if (!holder.resourceTitle.getText().equals("暂无数据")) {
                    MessageEvent msg = new MessageEvent();
                    msg.setMsg("plugin_resource_item_click");
                    msg.setTypeId(dataBean.getResourceId());
                    EventBus.getDefault().post(msg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes directly from the list given to the constructor; an empty list shows no
        // rows at all.
        return beanList.size();
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView resourceIcon;
        TextView resourceTitle;
        TextView resourceTime;
        LinearLayout resourceItem;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // Called once per holder at creation, so binding does not resize the row again.
            AutoUtils.autoSize(itemView);
            resourceIcon = (ImageView) itemView.findViewById(R.id.iv_homework_icon);
            resourceTime = (TextView) itemView.findViewById(R.id.tv_homework_time);
            resourceTitle = (TextView) itemView.findViewById(R.id.tv_homework_title);
            resourceItem = (LinearLayout) itemView.findViewById(R.id.linear_homework_item);
        }
    }
}
