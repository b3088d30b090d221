/*
 * Feeds a ListView with the member's messages: type, time and content text, with the same tip icon
 * in every row. The list only grows: setmData appends to it, while getCount and getView read it by
 * position. Rows reuse convertView with a ViewHolder stored in its tag, so child lookups and
 * scaling happen once per inflated row.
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
import com.zenbelix.vesal.vesal.bean.UserMsgEntity;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<UserMsgEntity.DataBean> mData;

    /**
     * Appends rather than replaces and sends no notification, so callers must call
     * notifyDataSetChanged afterwards for the ListView to redraw.
     */
    public void setmData(List<UserMsgEntity.DataBean> data) {
        mData.addAll(data);
    }

    /**
     * Returns the adapter's own list, so changes made through it appear after the next notify.
     */
    public List<UserMsgEntity.DataBean> getmData() {
        return mData;
    }

    private Activity mContext;
    private Drawable mDrawable;

    public MessageAdapter(Activity context) {
        this.mContext = context;
        mData = new ArrayList<UserMsgEntity.DataBean>();
        // Decoded once here and shared by every row.
        mDrawable = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.message_tip);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserMsgEntity.DataBean temp = mData.get(position);


        ViewHolder vholder;
        // Only a freshly inflated row looks up its children and runs AutoUtils.autoSize, while a
        // recycled row already carries its holder in its tag.
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_message, null);
            //寻找控件赋值
            vholder.imageIcon = (CircleImageView) convertView.findViewById(R.id.image_list_item_icon);
            vholder.messageType = (TextView) convertView.findViewById(R.id.txt_message_type);
            vholder.messageDate = (TextView) convertView.findViewById(R.id.txt_message_time);
            vholder.messageContent = (TextView) convertView.findViewById(R.id.txt_message_content);

            convertView.setTag(vholder);//缓存holder
            AutoUtils.autoSize(convertView);
        } else {//缓存好了直接取出holder
            vholder = (ViewHolder) convertView.getTag();
        }

        //设置数据
        vholder.imageIcon.setImageDrawable(mDrawable);
        // Every field is set on each call, so a recycled row never keeps text from its previous
        // message.
        vholder.messageType.setText(temp.getMessageType());
        vholder.messageDate.setText(temp.getAddTime());
        vholder.messageContent.setText(temp.getMessageContent());


        return convertView;
    }


    class ViewHolder {
        private ImageView imageIcon;
        private TextView messageType;
        private TextView messageDate;
        private TextView messageContent;
    }


}
