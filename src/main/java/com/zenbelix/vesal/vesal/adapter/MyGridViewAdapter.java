/*
 * Shows one grid page of a paged menu from a list shared by all pages. Each page-local position is
 * offset by mIndex * mPageSize into the full list, so several adapters can read the same list, one
 * per page. getView recycles item views through a ViewHolder stored in the view's tag and fills in
 * the name and icon. A tap publishes a MessageEvent on the default EventBus instead of calling a
 * listener.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MenuMsgEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.L;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * One page of the scroll menu: entries pageIndex * pageSize up to (pageIndex + 1) * pageSize - 1
 * of the whole menu list. A tap posts "scrollMenuClick" with the entry's id and name.
 */
public class MyGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<MenuMsgEntity> mList;
    private int mIndex;
    private int mPageSize;

    public MyGridViewAdapter(Context context, List<MenuMsgEntity> list, int index, int pageSize) {
        mContext = context;
        mList = list;
        mIndex = index;
        mPageSize = pageSize;
    }

    @Override
    public int getCount() {
        // The last page holds only the remainder. With 10 items and a page size of 8: page 0 tests
        // 10 > 8, which is true, so it shows 8; page 1 tests 10 > 16, which is false, so it shows
        // 10 - 8 = 2.
        return mList.size() > (mIndex + 1) * mPageSize ? mPageSize : (mList.size() - mIndex * mPageSize);
    }

    @Override
    public Object getItem(int position) {
        // Positions are local to the page and are mapped into the full list. For example, position
        // 1 on page 1 with a page size of 8 is item 9.
        return mList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is nothing to recycle, so a new view is inflated and its
        // children are cached in the tag. Otherwise the cached holder is reused and only the
        // contents are rebound.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.grid_item_study_function, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_grid_item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_grid_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MenuMsgEntity entity = (MenuMsgEntity) getItem(position);
        holder.name.setText(entity.getProName());
        Picasso.with(mContext).load(entity.getImgUrl()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().into(holder.icon);
        // The click listener is replaced on every bind so a recycled view posts the entry it now
        // shows. entity is final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v("scrollMenuClick", entity.getClickId());
                MessageEvent msg = new MessageEvent();
                msg.setMsg("scrollMenuClick");
                msg.setTypeId(entity.getClickId());
                msg.setTypeName(entity.getProName());
                EventBus.getDefault().post(msg);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
