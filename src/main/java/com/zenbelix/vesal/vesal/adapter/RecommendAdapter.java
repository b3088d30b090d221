/*
 * Feeds a RecyclerView home list with a banner, a menu, a divider and a hot title, then hot items
 * two per row, a second divider, a recommend title and recommended items two per row. The
 * constructor and refreshList take banner image paths and the row counts hotLines and recomLines
 * from a RecommendEntity. getItemCount and getItemViewType lay out positions from those two
 * counts, and onBindViewHolder maps each content row back to a pair of list indices. Menu taps go
 * to the OnRecomItemClickListener, while "more" taps and item taps are posted as MessageEvent
 * objects on the default EventBus.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.RecommendEntity;
import com.zenbelix.vesal.vesal.custom.BannerImageLoader;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommendAdapter extends RecyclerView.Adapter {
    /**
     * The five view type values are only keys that getItemViewType returns and onCreateViewHolder
     * and onBindViewHolder switch on, so they need only be distinct from each other.
     */
    private final int BANNER = 675;
    private final int MENU = 207;
    private final int DIVIDER = 761;
    private final int TITLE = 880;
    private final int CONTENT = 570;

    private List<String> bannerImgUrl;
    private Context mContext;
    private Drawable recom_icon;
    private Drawable hot_icon;
    private RecommendEntity mEntity;
    private Transformation transformation;
    private List<RecommendEntity.HotDataBean> hotData;
    private List<RecommendEntity.RecommendDataBean> recomData;
    /**
     * Number of two-item rows the hot list needs, which is the item count divided by two and
     * rounded up; recomLines is the same for the recommend list.
     */
    private int hotLines;
    private int recomLines;

    public RecommendAdapter(RecommendEntity entity, Context context, Transformation transformation) {
        mEntity = entity;
        this.transformation = transformation;
        mContext = context;
        // Both title icons are decoded once here and shared by every title row that gets bound.
        recom_icon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.other_recom_hot_icon);
        hot_icon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.home_recom1_icon);
        bannerImgUrl=new ArrayList<>();
        // The entity and its data, hot and recommend lists must be non-null, since their sizes are
        // read directly; banner paths are copied in list order.
        int size = entity.getData().size();
        for (int i = 0; i < size; i++) {
            bannerImgUrl.add(entity.getData().get(i).getImgPath());
        }
        hotData = entity.getHotData();
        recomData = entity.getRecommendData();
        // Rounds up so a lone last item still gets a row: 4 items give 2 rows, 5 items give 5 / 2
        // + 1 = 3 rows.
        int hotDataSize = hotData.size();
        if (hotDataSize % 2 == 0) {
            hotLines = hotDataSize / 2;
        } else {
            hotLines = hotDataSize / 2 + 1;
        }
        int recomDataSize = recomData.size();
        if (recomDataSize % 2 == 0) {
            recomLines = recomDataSize / 2;
        } else {
            recomLines = recomDataSize / 2 + 1;
        }
    }

    /**
     * Repeats the constructor's derivation for new data and then redraws the whole list, so every
     * count-based position in getItemViewType shifts to match the new hotLines and recomLines.
     */
    public void refreshList(RecommendEntity entity) {
        mEntity = entity;
        // The same list instance is cleared and refilled rather than replaced, and the banner
        // reads it again when it is rebound.
        bannerImgUrl.clear();
        int size = entity.getData().size();
        for (int i = 0; i < size; i++) {
            bannerImgUrl.add(entity.getData().get(i).getImgPath());
        }
        hotData = entity.getHotData();
        recomData = entity.getRecommendData();
        int hotDataSize = hotData.size();
        if (hotDataSize % 2 == 0) {
            hotLines = hotDataSize / 2;
        } else {
            hotLines = hotDataSize / 2 + 1;
        }
        int recomDataSize = recomData.size();
        if (recomDataSize % 2 == 0) {
            recomLines = recomDataSize / 2;
        } else {
            recomLines = recomDataSize / 2 + 1;
        }
        // A full refresh is used because the number and position of the dividers, titles and
        // content rows can all change with the new counts.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type outside the five cases, which getItemViewType never returns.
        RecyclerView.ViewHolder receHolder = null;
        View view;
        switch (viewType) {
            case BANNER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);
                receHolder = new BannerViewHolder(view);
                break;
            case MENU:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_recom_menu, parent, false);
                receHolder = new MenuViewHolder(view);
                break;
            case DIVIDER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_divider, parent, false);
                receHolder = new DividerViewHolder(view);
                break;
            case TITLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_title, parent, false);
                receHolder = new ContentTitleViewHolder(view);
                break;
            case CONTENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content, parent, false);
                receHolder = new ContentViewHolder(view);
                break;
        }
        return receHolder;
    }

    /**
     * Set through setOnMenuClickListener; the menu click handlers call it without a null check, so
     * it must be set before a menu item is tapped.
     */
    OnRecomItemClickListener mItemClickListener;

    public void setOnMenuClickListener(OnRecomItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position's type is computed again here, and it always matches the type the holder
        // was created for, so the casts below hold.
        switch (getItemViewType(position)) {
            case BANNER:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                Banner banner = bannerViewHolder.mBanner;
                // The banner is fully reconfigured and restarted on every bind, including each
                // rebind after refreshList, so it always shows the current bannerImgUrl.
                banner.setBannerStyle(0);
                banner.setImageLoader(new BannerImageLoader());
                banner.setImages(bannerImgUrl);
                banner.setBannerAnimation(Transformer.DepthPage);
                banner.isAutoPlay(true);//自动轮播
                banner.setDelayTime(3500);//轮播时间,毫秒
                banner.setIndicatorGravity(6);
                banner.setViewPagerIsScroll(true);
                banner.start();
                break;
            case TITLE:
                // The hot title is fixed at position 3, and the recommend title follows the hot
                // rows and second divider. With hotLines = 3, it sits at 3 + 5 = 8.
                if (3 == position) {
                    ContentTitleViewHolder titleViewHolder = (ContentTitleViewHolder) holder;
                    titleViewHolder.title.setText("热门");
                    titleViewHolder.titleIcon.setImageDrawable(hot_icon);
                    titleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The "more" tap is not handled here; it posts MORE_HOT on the default
                            // EventBus for whatever subscriber handles it.
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("MORE_HOT");
                            EventBus.getDefault().post(msg);
                        }
                    });
                } else if (hotLines + 5 == position) {
                    ContentTitleViewHolder titleViewHolder = (ContentTitleViewHolder) holder;
                    titleViewHolder.title.setText("推荐");
                    titleViewHolder.titleIcon.setImageDrawable(recom_icon);
                    titleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("MORE_RECOM");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }
                break;
            case CONTENT:
                ContentViewHolder holder1 = (ContentViewHolder) holder;
                //热门
                if (position >= 4 && position <= 3 + hotLines) {
                    L.v("jskajiaa", hotLines + "");
                    // position - temp is the index of the row's left item: 2 * (position - 4)
                    int temp = 4 - (position - 4);
                    ImageView imageView_left = holder1.mImageView_left;
                    ImageView imageView_right = holder1.mImageView_right;
                    holder1.mTextView_left.setText(hotData.get(position - temp).getStructName());
                    Picasso.with(mContext).load(hotData.get(position - temp).getFirstIconUrl())
                            .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().transform(transformation)
                            .into(imageView_left);
                    // The right slot is filled only when a second item exists, so an odd count
                    // hides the last row's right side.
                    if (hotData.size() > position - temp + 1) {
                        holder1.mTextView_right.setText(hotData.get(position - temp + 1).getStructName());
                        Picasso.with(mContext).load(hotData.get(position - temp + 1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit()
                                .transform(transformation).into(imageView_right);
                        holder1.content_right.setVisibility(View.VISIBLE);
                    } else {
                        holder1.content_right.setVisibility(View.INVISIBLE);
                    }

                    // The listener captures position and temp from this bind, and a click with an
                    // empty struct id posts nothing.
                    holder1.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!hotData.get(position-temp).getStructId().equals("")) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setShowHead(false);
                                msg.setTypeId(hotData.get(position - temp).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });

                    // The right listener is only set when a right item exists.
                    if (hotData.size() > position-temp+1) {
                        holder1.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!hotData.get(position-temp+1).getStructId().equals("")) {
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setShowHead(false);
                                    msg.setTypeId(hotData.get(position - temp + 1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                } else {
                    // position - temp is the index of the row's left item: 2 * (position - (6 + hotLines))
                    int temp = 6 + hotLines - (position - (6 + hotLines));
                    ImageView imageView_left = holder1.mImageView_left;
                    ImageView imageView_right = holder1.mImageView_right;
                    holder1.mTextView_left.setText(recomData.get(position - temp).getStructName());
                    Picasso.with(mContext).load(recomData.get(position - temp).getFirstIconUrl())
                            .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().transform(transformation)
                            .into(imageView_left);
                    // As in the hot branch, an odd recommend count hides the right half of the
                    // last row.
                    if (recomData.size() > position - temp + 1) {
                        holder1.mTextView_right.setText(recomData.get(position - temp + 1).getStructName());
                        Picasso.with(mContext).load(recomData.get(position - temp + 1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit()
                                .transform(transformation).into(imageView_right);
                        holder1.content_right.setVisibility(View.VISIBLE);
                    } else {
                        holder1.content_right.setVisibility(View.INVISIBLE);
                    }

                    holder1.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!recomData.get(position-temp).getStructId().equals("")) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setShowHead(false);
                                msg.setTypeId(recomData.get(position - temp).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });

                    // The right listener is only set when a second recommended item exists for
                    // this row.
                    if (recomData.size() > position-temp+1) {


                        holder1.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!recomData.get(position-temp+1).getStructId().equals("")) {
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setShowHead(false);
                                    msg.setTypeId(recomData.get(position - temp + 1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                }
                break;
            case MENU:
                MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
                // Each of the four menu slots reports a fixed key to the listener: "myMsg",
                // "menu2", "menu3" or "menu4".
                menuViewHolder.menu1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick("myMsg");
                    }
                });

                menuViewHolder.menu2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick("menu2");
                    }
                });

                menuViewHolder.menu3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick("menu3");
                    }
                });

                menuViewHolder.menu4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick("menu4");
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Five fixed rows (banner, menu, hot title, two dividers) and the recommend title make 6,
        // plus one row per item pair. For example, 5 hot and 4 recommended items give 6 + 3 + 2 =
        // 11.
        return 6 + hotLines + recomLines;
    }

    @Override
    public int getItemViewType(int position) {
        // With hotLines = 0, this range is empty and positions 4 and 5 fall through to the second
        // divider and the recommend title.
        if (position >= 4 && position <= 3 + hotLines) {
            return CONTENT;
        } else if (position == 0) {
            return BANNER;
        } else if (1 == position) {
            return MENU;
        } else if (2 == position || hotLines + 4 == position) {
            return DIVIDER;
        } else if (3 == position || hotLines + 5 == position) {
            return TITLE;
        } else {
            // Everything after the recommend title at hotLines + 5 lands here as a recommend
            // content row.
            return CONTENT;
        }
    }


    /**
     * Holds the Banner found in item_banner; all of its setup happens in onBindViewHolder.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner mBanner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // Each holder passes its inflated item view to AutoUtils.autoSize before looking up
            // children.
            AutoUtils.autoSize(itemView);
            mBanner = (Banner) itemView.findViewById(R.id.banner);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout menu1;
        LinearLayout menu2;
        LinearLayout menu3;
        LinearLayout menu4;
        ImageView mImageView1;
        ImageView mImageView2;
        ImageView mImageView3;
        ImageView mImageView4;

        /**
         * Reads the four menu slots and their icons. The icons are decoded here, once per created
         * holder, not on every bind.
         */
        public MenuViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            menu1 = (LinearLayout) itemView.findViewById(R.id.menu1);
            menu2 = (LinearLayout) itemView.findViewById(R.id.menu2);
            menu3 = (LinearLayout) itemView.findViewById(R.id.menu3);
            menu4 = (LinearLayout) itemView.findViewById(R.id.menu4);
            mImageView1 = (ImageView) itemView.findViewById(R.id.iv_recomend1);
            mImageView2 = (ImageView) itemView.findViewById(R.id.iv_recomend2);
            mImageView3 = (ImageView) itemView.findViewById(R.id.iv_recomend3);
            mImageView4 = (ImageView) itemView.findViewById(R.id.iv_recomend4);
            Drawable menu_msg = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.home_my_msg_menu);
            Drawable menu_download = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.home_my_download_menu);
            Drawable menu_car = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.home_shorpingcart_menu);
            Drawable menu_follow = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.wodezuji);
            mImageView1.setImageDrawable(menu_msg);
            mImageView2.setImageDrawable(menu_download);
            mImageView3.setImageDrawable(menu_car);
            mImageView4.setImageDrawable(menu_follow);
        }
    }

    /**
     * Two side-by-side item slots; content_right is made invisible by the bind code when a row has
     * only one item.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView_left;
        TextView mTextView_right;
        ImageView mImageView_left;
        ImageView mImageView_right;
        LinearLayout content_left;
        LinearLayout content_right;

        public ContentViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            content_left = (LinearLayout) itemView.findViewById(R.id.content_left);
            content_right = (LinearLayout) itemView.findViewById(R.id.content_right);
            mImageView_left = (ImageView) itemView.findViewById(R.id.iv_content_left);
            mImageView_right = (ImageView) itemView.findViewById(R.id.iv_content_right);
            mTextView_left = (TextView) itemView.findViewById(R.id.tv_content_left);
            mTextView_right = (TextView) itemView.findViewById(R.id.tv_content_right);
        }
    }

    /**
     * The title row's text and icon are set per section in onBindViewHolder, and more is the view
     * that carries the "more" tap.
     */
    class ContentTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView titleIcon;
        RelativeLayout more;

        public ContentTitleViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            titleIcon = (ImageView) itemView.findViewById(R.id.iv_content_title_icon);
            title = (TextView) itemView.findViewById(R.id.tv_content_title);
            more = (RelativeLayout) itemView.findViewById(R.id.hot_recom_more);
        }
    }

    /**
     * The divider row has no bound data and only gets the same autoSize call as the other rows.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    /**
     * Receives the fixed key of the tapped menu slot from onBindViewHolder's MENU case.
     */
    public interface OnRecomItemClickListener {
        void onItemClick(String item);
    }
}
