/*
 * Shows version history entries as list rows, one per DataBean, with its version name, add time
 * and remarks next to a shared icon. setmData appends to the internal list, getCount reports its
 * size, and getView binds row i from it. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.VersionHistoryEntity;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本历史
 */

public class VersionHistoryAdapter extends BaseAdapter {

    private List<VersionHistoryEntity.DataBean> mData;

    /**
     * Appends to the existing entries rather than replacing them, so repeated calls accumulate. It
     * does not call notifyDataSetChanged itself.
     */
    public void setmData(List<VersionHistoryEntity.DataBean> mData) {
        this.mData.addAll(mData);
    }

    /**
     * Returns the internal list itself, so changes made through it affect the rows.
     */
    public List<VersionHistoryEntity.DataBean> getmData() {
        return mData;
    }

    private Activity mContext;

    private Drawable version_tip;

    public VersionHistoryAdapter(Activity mContext) {
        this.mContext = mContext;
        mData = new ArrayList<>();
        // Decoded once here and set on every row.
        version_tip = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.version_tip);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        VersionHistoryEntity.DataBean temp = mData.get(i);

        ViewHolder vholder;

        // On first use, the row is inflated and its child lookups are cached in the tag. Recycled
        // views reuse that holder, so findViewById and autoSize run once per view.
        if (convertView == null) {
            vholder = new ViewHolder();
            // The row is inflated with no parent, so no parent layout params are applied at
            // inflation.
            convertView = View.inflate(mContext, R.layout.list_item_message, null);
            vholder.imageIcon = (CircleImageView) convertView.findViewById(R.id.image_list_item_icon);
            vholder.messageType = (TextView) convertView.findViewById(R.id.txt_message_type);
            vholder.messageDate = (TextView) convertView.findViewById(R.id.txt_message_time);
            vholder.messageContent = (TextView) convertView.findViewById(R.id.txt_message_content);
            convertView.setTag(vholder);
            AutoUtils.autoSize(convertView);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        vholder.imageIcon.setImageDrawable(version_tip);
        vholder.messageType.setText(temp.getVersionNumberName());
        vholder.messageDate.setText(temp.getAddTime());
        vholder.messageContent.setText(temp.getVesionRemarks());

        return convertView;
    }

    /**
     * Caches the four child views of one row so getView skips repeated lookups.
     */
    class ViewHolder {
        private ImageView imageIcon;
        private TextView messageType;
        private TextView messageDate;
        private TextView messageContent;
    }
}
