/*
 * Shows each owned item as a row with its name and first icon, loaded through Picasso with the
 * shared transformation. A tap does not navigate anywhere; it posts an EventBus message carrying
 * the item's struct id. The list and transformation passed to the constructor are used as they
 * are.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OwnedEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OwnedAdapter extends RecyclerView.Adapter<OwnedAdapter.OwnedViewHolder> {

    private Context mContext;
    private List<OwnedEntity.DataBean> data;
    private Transformation transformation;

    public OwnedAdapter(Context context,
                        List<OwnedEntity.DataBean> data,
                        Transformation transformation) {
        mContext = context;
        this.data = data;
        this.transformation = transformation;
    }

    @Override
    public OwnedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the row root's layout_* attributes and
        // leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_owned, parent, false);
        return new OwnedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OwnedViewHolder holder, int position) {
        final OwnedEntity.DataBean bean = data.get(position);
        holder.name.setText(bean.getStructName());
        // The placeholder shows while the image loads and the error image shows if loading fails;
        // fit() scales the image to the view's measured size.
        Picasso.with(mContext).load(bean.getFirstIconUrl())
                .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error).fit().transform(transformation).into(holder.img);
        // A new listener replaces the old one on every bind, so a recycled row always reports its
        // current bean. Subscribers recognise the tap by "owned_click" and read typeId to find
        // which struct was chosen.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent msg = new MessageEvent();
                msg.setMsg("owned_click");
                msg.setTypeId(bean.getStructId());
                EventBus.getDefault().post(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class OwnedViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView name;
        private RelativeLayout item;

        public OwnedViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_owned_name);
            img = (ImageView) itemView.findViewById(R.id.iv_owned_img);
            item = (RelativeLayout) itemView.findViewById(R.id.relative_owned_item);
        }
    }
}
