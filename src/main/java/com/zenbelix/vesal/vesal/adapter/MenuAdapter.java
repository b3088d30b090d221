/*
 * Binds class-member rows into a swipe-menu RecyclerView. onCreateContentView inflates the row,
 * the swipe library wraps it, and onCompatCreateViewHolder builds a holder that copies the current
 * item-click listener. onBindViewHolder takes the member at that position from mData and passes
 * its name, remark and avatar URL to the holder, which loads the avatar with Picasso. Tapping a
 * row reports its adapter position to the listener.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.ClassMemberListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-menu list of class members: avatar, name and the remark given when joining.
 */
public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {

    private List<ClassMemberListEntity.DataBean> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public MenuAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_class_info, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder viewHolder = new DefaultViewHolder(realContentView);
        // The listener is copied when the holder is created, so a listener set after rows exist
        // never reaches those rows. Call setOnItemClickListener before the list is shown.
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        ClassMemberListEntity.DataBean member = mData.get(position);
        holder.setData(member.getMemberName(), member.getMemberRemark(), member.getMemberAvatarPath());
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView memberIcon;
        public TextView memberName;
        public TextView memberRemark;
        OnItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            memberIcon = (ImageView) itemView.findViewById(R.id.list_item_image_class_icon);
            memberName = (TextView) itemView.findViewById(R.id.list_item_txt_class_name);
            // The view ids speak of a class icon, name and code, but here they hold the avatar,
            // member name and remark.
            memberRemark = (TextView) itemView.findViewById(R.id.list_item_txt_class_code);
        }

        public void setData(String name, String remark, String img) {
            // RGB_565 uses half the memory per pixel of ARGB_8888. fit() scales the image to the
            // ImageView's size, the placeholder shows while loading, and the error image shows on
            // failure.
            Picasso.with(mContext).load(img).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().into(memberIcon);
            memberName.setText(name);
            memberRemark.setText(remark);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the row's current position, which is NO_POSITION (-1)
                // while the row is being removed.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Passing the same page twice adds its members twice. This method does not notify the
     * RecyclerView; the caller must do that.
     */
    public void setmData(List<ClassMemberListEntity.DataBean> mData) {
        // Appends: callers clear getmData() themselves before page 1.
        this.mData.addAll(mData);
    }

    public List<ClassMemberListEntity.DataBean> getmData() {
        // Returns the live list, not a copy, so clearing it here empties the adapter's data.
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
