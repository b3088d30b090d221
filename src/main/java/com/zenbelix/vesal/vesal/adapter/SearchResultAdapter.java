/*
 * Shows mixed search results in one RecyclerView, with two row kinds chosen from each item's query
 * type. getItemViewType maps a query type of "1" to view type 1 and anything else to 2.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder switches on the
 * same type so its casts match. Both kinds load an image with Picasso. When tapped, both post a
 * MessageEvent with the item id on the default EventBus, tagged "search_resource" or
 * "search_struct".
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
import com.zenbelix.vesal.vesal.bean.SearchEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SearchEntity.DataBean> data;
    /**
     * Applied only to images of type 2 rows; type 1 rows load into a CircleImageView without it.
     */
    private Transformation transformation;

    public SearchResultAdapter(Context context, List<SearchEntity.DataBean> data, Transformation transformation) {

        mContext = context;
        this.data = data;
        this.transformation = transformation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so only 1 and 2 reach here; anything other than 1
        // gets the item_owned layout.
        if (1 == viewType) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_search_resource, parent, false);
            holder = new SearchResourceViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_owned, parent, false);
            holder = new SearchStructViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SearchEntity.DataBean dataBean = data.get(position);

        // Recomputing the type from the same position gives the value used when this holder was
        // created, which is what lets each case cast the holder to its own class.
        switch (getItemViewType(position)) {

            case 1:

                SearchResourceViewHolder resourceViewHolder = (SearchResourceViewHolder) holder;

                // RGB_565 stores two bytes per pixel instead of four. img_loading shows while the
                // request runs, and img_error shows if it fails. fit() scales the bitmap to the
                // view's measured size.
                Picasso.with(mContext).load(dataBean.getImgPath()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap
                        .img_loading).error(R.mipmap.img_error).fit().into(resourceViewHolder.userIcon);

                resourceViewHolder.title.setText(dataBean.getName());
                resourceViewHolder.time.setText(dataBean.getUpdateTimeQuery());

                resourceViewHolder.resourceItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageEvent msg = new MessageEvent();
                        msg.setMsg("search_resource");
                        msg.setTypeId(dataBean.getId());
                        EventBus.getDefault().post(msg);
                    }
                });

                break;

            case 2:

                SearchStructViewHolder structViewHolder = (SearchStructViewHolder) holder;

                // Same request as for type 1 rows plus the adapter's transformation, which Picasso
                // runs after fit() has resized the bitmap.
                Picasso.with(mContext).load(dataBean.getImgPath()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap
                        .img_loading).error(R.mipmap.img_error).fit().transform(transformation).into(structViewHolder
                        .img);

                structViewHolder.name.setText(dataBean.getName());

                structViewHolder.clickItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag tells the subscriber which kind of id this is, since both row
                        // kinds send getId() in the same typeId field.
                        MessageEvent msg = new MessageEvent();
                        msg.setMsg("search_struct");
                        msg.setTypeId(dataBean.getId());
                        EventBus.getDefault().post(msg);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly; the adapter keeps a reference to it, not a copy.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = data.get(position).getQueryType();
        // "1".equals is used rather than type.equals, so a null query type falls through to 2
        // instead of throwing. For example, "1" gives 1, while "2" or null gives 2.
        return "1".equals(type) ? 1 : 2;
    }

    /**
     * Holder for type 2 rows built from item_owned. It has no time view, so only the image and
     * name are bound.
     */
    class SearchStructViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout clickItem;
        private ImageView img;
        private TextView name;

        public SearchStructViewHolder(View itemView) {
            super(itemView);

            clickItem = (RelativeLayout) itemView.findViewById(R.id.relative_owned_item);
            img = (ImageView) itemView.findViewById(R.id.iv_owned_img);
            name = (TextView) itemView.findViewById(R.id.tv_owned_name);
        }
    }

    /**
     * Holder for type 1 rows built from item_search_resource; its image view is a CircleImageView,
     * and these rows also show the update time.
     */
    class SearchResourceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout resourceItem;
        private CircleImageView userIcon;
        private TextView title;
        private TextView time;

        public SearchResourceViewHolder(View itemView) {

            super(itemView);

            resourceItem = (RelativeLayout) itemView.findViewById(R.id.relative_resource_item);
            userIcon = (CircleImageView) itemView.findViewById(R.id.iv_search_resource_icon);
            title = (TextView) itemView.findViewById(R.id.tv_owned_resource_name);
            time = (TextView) itemView.findViewById(R.id.tv_search_release_time);
        }
    }
}
