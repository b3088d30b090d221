/*
 * Lays out a flat list of structure entries as a two-column RecyclerView grid with two entries per
 * row, loading each entry's icon with Picasso and its name into the matching half of item_content.
 * Row r shows entries 2r and 2r+1, and when the list length is odd the last row keeps only its
 * left half. Tapping a half posts a CONTENT_CLICK MessageEvent on the default EventBus carrying
 * that entry's structure id, so whichever subscriber receives it decides what happens next.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.StructListEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter
        .BodyStructureViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, and getItemCount recomputes the row count from its size on
     * every call, so the caller's later changes show once the adapter is notified.
     */
    private List<StructListEntity.DataBean> beanList;
    /**
     * Applied to every icon, left and right, so all cells get the same transformation.
     */
    private Transformation transformation;

    public ContentListAdapter(Context context, List<StructListEntity.DataBean> beanList,
                              Transformation transformation) {
        mContext = context;
        this.beanList = beanList;
        this.transformation = transformation;
    }

    @Override
    public BodyStructureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_content,parent,false);
        return new BodyStructureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BodyStructureViewHolder holder, final int position) {
        ImageView imageView_left = holder.mImageView_left;
        ImageView imageView_right = holder.mImageView_right;
        // Maps the row to its left entry: row 0 shows entries 0 and 1, and row 2 shows entries 4
        // and 5.
        int pos = position * 2;//列表循环的位置
        // RGB_565 stores each pixel without alpha in half the memory of ARGB_8888, and fit()
        // defers decoding until the ImageView is measured, then resizes to it.
        Picasso.with(mContext)
                .load(beanList.get(pos).getFirstIconUrl())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .transform(transformation)
                .into(imageView_left);
        holder.mTextView_left.setText(beanList.get(pos).getStructName());
        // Example with 5 entries: row 2 has pos 4, and 5 > 5 is false, so the right half is
        // hidden.
        if (beanList.size() > pos + 1) {//判断是否是最后一个item
            L.v("diisisaaa",beanList.size() + ", pos = " + (pos+1));
            Picasso.with(mContext)
                    .load(beanList.get(pos + 1).getFirstIconUrl())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading)
                    .error(R.mipmap.img_error)
                    .fit()
                    .transform(transformation)
                    .into(imageView_right);
            holder.mTextView_right.setText(beanList.get(pos+1).getStructName());
            // Made visible again explicitly because a recycled holder may have been hidden while
            // it last showed an odd last row.
            holder.content_right.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the right half's space in the layout.
            holder.content_right.setVisibility(View.INVISIBLE);
        }

        holder.content_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An entry whose structure id is empty posts nothing, so tapping it has no effect.
                if(!beanList.get(pos).getStructId().equals("")){
                    MessageEvent msg = new MessageEvent();
                    msg.setMsg("CONTENT_CLICK");
                    msg.setTypeId(beanList.get(pos).getStructId());
                    EventBus.getDefault().post(msg);
                }
            }
        });
        // Same bound as above, so no right-hand listener is attached on a row without a right
        // entry.
        if (beanList.size() > pos + 1) {//判断是否是最后一个item
            holder.content_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!beanList.get(pos+1).getStructId().equals("")){
                        MessageEvent msg = new MessageEvent();
                        msg.setMsg("CONTENT_CLICK");
                        msg.setTypeId(beanList.get(pos+1).getStructId());
                        EventBus.getDefault().post(msg);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Rounds up: 4 entries give 2 rows, 5 give 3, and an empty list gives 0.
        return beanList.size() % 2 == 0 ? beanList.size() / 2 : beanList.size() / 2 + 1;
    }

    /**
     * Finds both halves of a row once, when the holder is created, and scales the inflated row
     * with AutoUtils.autoSize at that point only.
     */
    class BodyStructureViewHolder extends RecyclerView.ViewHolder{

        public BodyStructureViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            content_left = (LinearLayout) itemView.findViewById(R.id.content_left);
            content_right = (LinearLayout) itemView.findViewById(R.id.content_right);
            mImageView_left = (ImageView) itemView.findViewById(R.id.iv_content_left);
            mImageView_right = (ImageView) itemView.findViewById(R.id.iv_content_right);
            mTextView_left = (TextView) itemView.findViewById(R.id.tv_content_left);
            mTextView_right = (TextView) itemView.findViewById(R.id.tv_content_right);
        }

        LinearLayout content_left;
        LinearLayout content_right;
        ImageView mImageView_left;
        ImageView mImageView_right;
        TextView mTextView_left;
        TextView mTextView_right;
    }
}
