/*
 * Backs a swipe-menu RecyclerView of classes, where each row shows a class's name, its class code
 * and a Picasso-loaded image. onCreateContentView inflates the shared class item layout, then
 * onCompatCreateViewHolder wraps it in a holder and hands it the click listener currently set. New
 * classes are added through setmData, and a tap reports the row's adapter position to that
 * listener.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.ClassListEntity;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassManagerSwipeAdapter extends SwipeMenuAdapter<ClassManagerSwipeAdapter.ClassManageDefaultViewHolder> {

	private List<ClassListEntity.DataBean> mData = new ArrayList<>();
	private Context mContext;
	private OnItemClickListener mOnItemClickListener;
	private Drawable classIconDrawable;

	public ClassManagerSwipeAdapter(Context context) {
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
	public ClassManageDefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
		ClassManageDefaultViewHolder viewHolder = new ClassManageDefaultViewHolder(realContentView);
		// Copied once per holder; changing the listener later does not reach holders that already
		// exist.
		viewHolder.mOnItemClickListener = mOnItemClickListener;
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ClassManageDefaultViewHolder holder, int position) {
		holder.setData(mData.get(position).getClassName(), mData.get(position).getClassCode(),  mData.get(position).getClassImg());
	}

	@Override
	public int getItemViewType(int position) {
		// Each position becomes a distinct view type, so rows never share a holder with another
		// position.
		return position;
	}


	class ClassManageDefaultViewHolder extends RecyclerView.ViewHolder implements 
					View.OnClickListener {

		public ImageView classIcon;
		public TextView className;
		public TextView classCode;
		OnItemClickListener mOnItemClickListener;

		public ClassManageDefaultViewHolder(View itemView) {
			super(itemView);
			AutoUtils.autoSize(itemView);
			itemView.setOnClickListener(this);
			classIcon = (ImageView) itemView.findViewById(R.id.list_item_image_class_icon);
			className = (TextView) itemView.findViewById(R.id.list_item_txt_class_name);
			classCode = (TextView) itemView.findViewById(R.id.list_item_txt_class_code);
		}

		public void setData(String top, String bottom, String img){
			Picasso.with(mContext).load(img).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().into(classIcon);
			className.setText(top);
			classCode.setText(bottom);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener!=null){
				// getAdapterPosition can be RecyclerView.NO_POSITION while a row is being removed,
				// and that value is passed on unchanged.
				mOnItemClickListener.onItemClick(getAdapterPosition());
			}
		}
	}

	public void setmData(List<ClassListEntity.DataBean> mData) {
		// Adds to whatever is already held, so calling it twice with the same list shows each
		// class twice; no notify call is made here.
		this.mData.addAll(mData);
	}

	public List<ClassListEntity.DataBean> getmData() {
		return mData;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}


}
