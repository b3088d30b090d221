/*
 * Lists collected items in a RecyclerView, where each row shows the item's name, an icon loaded by
 * Picasso with a caller-supplied transformation, and its introduction text. Tapping a row starts
 * VRDetailActivity with the item's structId passed as the "content_type_id" extra. The list is
 * kept by reference from the constructor and never copied, so the rows follow that list's
 * contents.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.VRDetailActivity;
import com.zenbelix.vesal.vesal.bean.CollectedEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CollectedAdapter extends RecyclerView.Adapter<CollectedAdapter.CollectedViewHolder> {
    private Context mContext;
    private Transformation transformation;
    private List<CollectedEntity.DataBean> mList;


    public CollectedAdapter(Context context, Transformation transformation, List<CollectedEntity.DataBean> list) {
        mContext = context;
        this.transformation = transformation;
        // Must be non-null, because getItemCount reads its size directly.
        this.mList = list;
    }


    @Override
    public CollectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collected, null);
        return new CollectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectedViewHolder holder, int position) {
        final CollectedEntity.DataBean dataBean = mList.get(position);
        holder.title.setText(dataBean.getStructName());
        // The transformation is applied after fit() sizes the image to the view, and RGB_565
        // decoding drops the alpha channel.
        Picasso.with(mContext).load(dataBean.getIconUrl()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().transform(transformation).into(holder.icon);
        holder.contentTxt.setText(dataBean.getIntroduce());
        // The listener is set again on every bind because holders are reused; the final dataBean
        // makes each tap open the row that was bound at that moment.
        holder.mLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    String structId = dataBean.getStructId();
                    Intent intent = new Intent(mContext, VRDetailActivity.class);
                    intent.putExtra("content_type_id", structId);
                    mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds direct references to a row's views so binding skips repeated findViewById calls.
     */
    class CollectedViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView contentTxt;
        RelativeLayout mLayoutItem;

        public CollectedViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            mLayoutItem = (RelativeLayout) itemView.findViewById(R.id.relative_collected_item);
            icon = (ImageView) itemView.findViewById(R.id.iv_collected_plugin);
            title = (TextView) itemView.findViewById(R.id.tv_collected_name);
            contentTxt = (TextView) itemView.findViewById(R.id.tv_collected_content);
        }
    }

}
