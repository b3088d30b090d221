/*
 * Shows a list of image strings, one picture per row, each loaded by Picasso through the shared
 * Transformation into item_introduce_picture. Tapping a picture posts a gallery_click MessageEvent
 * on the default EventBus whose intMsg is the tapped index, so a subscriber can tell which image
 * was chosen.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IntroduceImgsAdapter extends RecyclerView.Adapter<IntroduceImgsAdapter.IntroducePicViewHolder> {
    private Context mContext;
    /**
     * Each string is handed straight to Picasso.load, and row index equals list index.
     */
    private List<String> imgList;
    private Transformation transformation;

    public IntroduceImgsAdapter(Context context, List<String> imgList, Transformation transformation) {
        mContext = context;
        this.imgList = imgList;
        this.transformation = transformation;
    }

    @Override
    public IntroducePicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_introduce_picture,parent,false);
        return new IntroducePicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IntroducePicViewHolder holder, final int position) {
        // The placeholder shows while loading and the error image replaces it if loading fails,
        // and fit() waits for the view's measured size before decoding.
        Picasso.with(mContext)
                .load(imgList.get(position))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .transform(transformation)
                .into(holder.mImageView);

        // A new listener replaces the old one on each bind, so a recycled view reports the
        // position it was last bound to.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent msg = new MessageEvent();
                msg.setMsg("gallery_click");
                msg.setIntMsg(position);
                EventBus.getDefault().post(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    class IntroducePicViewHolder extends RecyclerView.ViewHolder{

        public IntroducePicViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_introduce_img);
        }

        ImageView mImageView;
    }
}
