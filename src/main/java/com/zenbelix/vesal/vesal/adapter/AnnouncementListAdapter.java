/*
 * Feeds announcement entries into a swipe-menu RecyclerView, one row per entry showing the class
 * name, the notice title and a class image loaded by Picasso. Each row is built in two steps:
 * onCreateContentView inflates the item layout, then onCompatCreateViewHolder wraps it in a holder
 * and gives that holder the adapter's current click listener. Entries are only ever added through
 * setmData, and a row tap is reported back as the row's adapter position.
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

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.AnnouncementListEntity;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListAdapter extends SwipeMenuAdapter<AnnouncementListAdapter.ClassManageDefaultViewHolder> {

	private List<AnnouncementListEntity.DataBean> mData = new ArrayList<>();
	private Context mContext;
	private OnItemClickListener mOnItemClickListener;

	public AnnouncementListAdapter(Context context) {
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
		// The listener is copied when the holder is created, so holders made before
		// setOnItemClickListener keep whatever value was set then, possibly null.
		viewHolder.mOnItemClickListener = mOnItemClickListener;
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ClassManageDefaultViewHolder holder, int position) {
		holder.setData(mData.get(position).getClassName(), mData.get(position).getNoticeTitle(),  mData.get(position).getClassImg());
	}

	@Override
	public int getItemViewType(int position) {
		// Using the position as the view type gives every row its own type, so a holder is only
		// reused for the same position.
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

		public void setData(String top, String bottom, String classImg){
			// Shows the loading placeholder until the image arrives and the error image if loading
			// fails, scales the image to the view's bounds, and decodes it without alpha to use
			// less memory.
			Picasso.with(mContext).load(classImg).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().into(classIcon);
			className.setText(top);
			classCode.setText(bottom);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener!=null){
				mOnItemClickListener.onItemClick(getAdapterPosition());
			}
		}
	}

	public void setmData(List<AnnouncementListEntity.DataBean> mData) {
		// Appends to the entries already held rather than replacing them, and does not notify the
		// adapter itself.
		this.mData.addAll(mData);
	}

	public List<AnnouncementListEntity.DataBean> getmData() {
		return mData;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}


}
