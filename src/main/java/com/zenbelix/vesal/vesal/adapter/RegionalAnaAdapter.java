/*
 * Builds a single scrolling RecyclerView page from a SystemEntity. At the top is a paged grid
 * menu. Below it come three sections, each led by a divider row and a title row: people-struct
 * items and test-practice items shown two per row, then resource items shown one per row. The
 * constructor and refreshList derive the row counts structLines, testLines and resourceLines from
 * the entity's lists. getItemCount, getItemViewType and onBindViewHolder all compute section
 * boundaries from those same counts, so the three must stay in agreement. Clicks on title "more"
 * areas and on items are not handled here; they are posted as MessageEvent objects on the default
 * EventBus.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.bean.MenuMsgEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.SystemEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Position map, with S = structLines and T = testLines: 0 is the menu; 1, S+3 and S+T+5 are
 * dividers; 2, S+4 and S+T+6 are titles; 3..S+2 and S+5..S+T+4 are two-item content rows; S+T+7
 * onward is one resource row each. Example with S=2, T=1 and 3 resources: titles at 2, 6 and 9,
 * content at 3-4 and 7, resources at 10-12, and a count of 13.
 */
public class RegionalAnaAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and used as case labels in both switch statements,
     * so each must be a distinct constant.
     */
    private final int SCROLL_MENU=0X69;
    private final int DIVIDER=0XE5;
    private final int TITLE=0X80;
    private final int CONTENT=0X2E8;
    private final int HOMEWORK=0X2A8;

    /**
     * Number of menu entries shown on one grid page of the top pager.
     */
    private int mPageSize = 8;
    /**
     * Last page selected in the top pager, written by the page change listener.
     */
    private int currentPage;
    /**
     * Indicator dots, one per menu page; created on the first bind of the menu row and read by the
     * page listener to move the highlight.
     */
    private ImageView[] ivPoints;

    private Context mContext;
    /**
     * Picasso transformation applied to every content image loaded in onBindViewHolder.
     */
    private Transformation transformation;
    /**
     * Entity currently displayed; content and resource binding re-read their lists from it, so
     * replacing it in refreshList changes what is bound.
     */
    private SystemEntity systemEntity;

    /**
     * Rank icons for resource rows: the first three rows get first, second and third, every later
     * row gets normalIcon.
     */
    private Drawable fistIcon;
    private Drawable secondIcon;
    private Drawable thirdIcon;
    private Drawable normalIcon;

    /**
     * Title icons for the three sections, decoded once here and reused on every title bind.
     */
    private Drawable retijiegou;
    private Drawable ceyanlianxi;
    private Drawable ziyuanzhongxin;

    /**
     * Menu entries built from the entity's data list and handed to each grid page adapter.
     */
    private List<MenuMsgEntity> menuList;
    private List<SystemEntity.PeopleStructDataBean> peopleStructData;//人体构造
    private List<SystemEntity.TestPracticeDataBean> testPracticeData;//测验练习
    private List<SystemEntity.ResourceDataBean> resourceData;//资源中心


    /**
     * Row counts per section; struct and test rows hold two items each, resource rows hold one.
     * All position arithmetic in this adapter is derived from these three values.
     */
    private int structLines;//人体构造
    private int testLines; //测验练习
    private int resourceLines; //资源中心


    public RegionalAnaAdapter(Context context,Transformation transformation,SystemEntity systemEntity){
        this.mContext = context;
        this.transformation = transformation;
        this.systemEntity = systemEntity;
        // All seven drawables are decoded once in the constructor, so binding never decodes
        // resources.
        fistIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_first_icon);//第一个
        secondIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_second_icon);//第二个
        thirdIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_third_icon);//第三个
        normalIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.homework_normal_icon);//其他

        retijiegou = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.rentijiegou);
        ceyanlianxi = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.ceyanlianxi);
        ziyuanzhongxin = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.ziyuanzhongxin);

        /**初始化数据*/
        menuList = new ArrayList<MenuMsgEntity>();
        // Each DataBean becomes a MenuMsgEntity carrying its type name, image name and type id,
        // kept in list order.
        List<SystemEntity.DataBean> dataBeen = systemEntity.getData();
        int size = dataBeen.size();
        for(int i=0;i<size;i++){
            menuList.add(new MenuMsgEntity(dataBeen.get(i).getTypeName(),dataBeen.get(i).getImgName(),dataBeen.get(i).getTypeId()));
        }
        peopleStructData = systemEntity.getPeopleStructData();
        testPracticeData = systemEntity.getTestPracticeData();
        resourceData = systemEntity.getResourceData();

        // Two items per row, rounding up: 5 items give 5/2+1 = 3 rows, 4 items give 2 rows, 0
        // items give 0 rows.
        int size1 = peopleStructData.size();
        if(size1%2 == 0){
            structLines = size1/2;//人体构造行数
        }else{
            structLines = size1/2 + 1;
        }

        int size2 = testPracticeData.size();
        if(size2%2 == 0){
            testLines = size2/2;//测验练习行数
        }else{
            testLines = size2/2 + 1;
        }
        // Resource rows are not paired, so the row count equals the list size.
        resourceLines = resourceData.size();//资源中心

    }

    /**
     * Repeats the constructor's derivation for a new entity: the menu list is cleared and refilled
     * in place and the three row counts are recomputed. notifyDataSetChanged is needed because the
     * item count and every view type depend on these counts.
     */
    public void refreshList(SystemEntity mEntity){
        systemEntity = mEntity;
        menuList.clear();
        List<SystemEntity.DataBean> dataBeen = systemEntity.getData();
        int size = dataBeen.size();
        for(int i=0;i<size;i++){
            menuList.add(new MenuMsgEntity(dataBeen.get(i).getTypeName(),dataBeen.get(i).getImgName(),dataBeen.get(i).getTypeId()));
        }
        peopleStructData = systemEntity.getPeopleStructData();
        testPracticeData = systemEntity.getTestPracticeData();
        resourceData = systemEntity.getResourceData();
        int size1 = peopleStructData.size();
        if(size1%2 == 0){
            structLines = size1/2;//人体构造行数
        }else{
            structLines = size1/2 + 1;
        }

        int size2 = testPracticeData.size();
        if(size2%2 == 0){
            testLines = size2/2;//测验练习行数
        }else{
            testLines = size2/2 + 1;
        }
        resourceLines = resourceData.size();//资源中心

        notifyDataSetChanged();
        L.v("sjsjiapvus","已刷新？？");
    }


    /**
     * Inflates the layout matching the view type and wraps it in the matching holder.
     * getItemViewType only returns the five constants, so the default branch that leaves the
     * holder null is not reached through it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case SCROLL_MENU:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_scroll_menu, parent, false);
                holder = new ScrollMenuViewHolder(view);
                break;
            case DIVIDER:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_content_divider, parent, false);
                holder = new DividerViewHolder(view);
                break;
            case TITLE:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_content_title, parent, false);
                holder = new ContentTitleViewHolder(view);
                break;
            case CONTENT:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_content, parent, false);
                holder = new ContentViewHolder(view);
                break;
            case HOMEWORK:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_homework, parent, false);
                holder = new HomeworkViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Binds by recomputing the view type and then matching the exact position ranges used in
     * getItemViewType to find the section and the item index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case SCROLL_MENU:
                ScrollMenuViewHolder scrollMenuViewHolder = (ScrollMenuViewHolder) holder;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Page count rounds up: 13 menu entries with 8 per page give ceil(1.625) = 2
                // pages.
                int totalPage = (int) Math.ceil(menuList.size() * 1.0 / mPageSize);
                List<View> viewPagerList = new ArrayList<View>();
                for (int i = 0; i < totalPage; i++) {
                    GridView gridView = (GridView) inflater.inflate(R.layout.gridview_layout, scrollMenuViewHolder.viewPager,
                            false);
                    // Each page's grid adapter receives the full menu list together with its page
                    // index i and the page size.
                    gridView.setAdapter(new MyGridViewAdapter(mContext, menuList, i, mPageSize));
                    // Item clicks on the menu grid are given an empty handler, so they post
                    // nothing from here.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    viewPagerList.add(gridView);
                }
                // A new pager adapter holding the freshly inflated grids is set on every bind of
                // the menu row.
                scrollMenuViewHolder.viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
                // The dot array is created only on the first bind and is sized by the page count
                // at that time.
                if (ivPoints == null) {
                    ivPoints = new ImageView[totalPage];
                }

                // Dots are added only while the container is empty, so rebinding the same holder
                // does not append a second set.
                if (scrollMenuViewHolder.points.getChildCount() == 0) {
                    for (int i = 0; i < ivPoints.length; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                        // The first dot starts highlighted to match the pager's initial page 0.
                        if (i == 0) {
                            imageView.setBackgroundResource(R.drawable.page_selected_indicator);
                        } else {
                            imageView.setBackgroundResource(R.drawable.page_normal_indicator);
                        }
                        ivPoints[i] = imageView;
                        // These 55x55 params with 2 px side margins are the ones passed to
                        // addView, so they replace the 20x20 params set on the view above.
                        LinearLayout.LayoutParams lp_e = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(55, 55));
                        lp_e.leftMargin = 2;
                        lp_e.rightMargin = 2;
                        scrollMenuViewHolder.points.addView(imageView, lp_e);
                    }
                }

                // On each page change the dot at the new index is highlighted, all others are
                // reset, and the index is stored in currentPage.
                scrollMenuViewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < ivPoints.length; i++) {
                            if (i == position) {
                                ivPoints[i].setBackgroundResource(R.drawable.page_selected_indicator);
                            } else {
                                ivPoints[i].setBackgroundResource(R.drawable.page_normal_indicator);
                            }
                        }
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                break;
            // Divider rows carry no data to bind.
            case DIVIDER:
                break;
            case TITLE:
                final ContentTitleViewHolder contentTitleViewHolder=(ContentTitleViewHolder)holder;
                // Titles are matched by the same exact positions as in getItemViewType; each one
                // sets its text and icon and posts its own message string when its "more" area is
                // clicked.
                if(2==position){
                    contentTitleViewHolder.title.setText("人体构造");
                    contentTitleViewHolder.titleIcon.setImageDrawable(retijiegou);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("regional_rentijiegou_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }else if(structLines+4 ==position){
                    contentTitleViewHolder.title.setText("测验练习");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ceyanlianxi);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("regional_shenjingxitong_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }else if(structLines+testLines+6 ==position){
                    contentTitleViewHolder.title.setText("资源中心");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ziyuanzhongxin);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("regional_resource_center_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }

                break;
            case CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // People-struct rows occupy positions 3 through S+2.
                if(3<=position && position<=structLines+2){//人体结构
                    //每行两项，pos为左侧条目下标
                    int k = 3-position;
                    // With k = 3 - position this reduces to pos = 2*(position-3): position 3 gives
                    // 0, position 4 gives 2 and position 5 gives 4, so every row starts at an even
                    // index.
                    int pos = position - (3+k);
                    ImageView imageViewLeft = contentViewHolder.mImageView_left;
                    ImageView imageViewRight = contentViewHolder.mImageView_right;
                    // The list is read from the current entity; this local name hides the field of
                    // the same name.
                    final List<SystemEntity.PeopleStructDataBean> peopleStructData = systemEntity.getPeopleStructData();
                    String firstIconUrl = peopleStructData.get(pos).getFirstIconUrl();//URL
                    String structName = peopleStructData.get(pos).getStructName();
                    contentViewHolder.mTextView_left.setText(structName);
                    // Loads as RGB_565, shows img_loading until the load finishes and img_error on
                    // failure, fits the bitmap to the view's size, then applies the shared
                    // transformation.
                    Picasso.with(mContext).load(firstIconUrl).config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit()
                            .transform(transformation)
                            .into(imageViewLeft);

                    // The right cell is filled only when a second item exists. With an odd count,
                    // the last row binds only its left item and hides the right cell.
                    if(peopleStructData.size()>pos+1){
                        Picasso.with(mContext).load(peopleStructData.get(pos+1).getFirstIconUrl()).config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit()
                                .transform(transformation)
                                .into(imageViewRight);
                        contentViewHolder.mTextView_right.setText(peopleStructData.get(pos+1).getStructName());
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    }else{
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }
                    // A click on the left cell posts CONTENT_CLICK with the item's struct id, but
                    // only when that id is not the empty string.
                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!peopleStructData.get(pos).getStructId().equals("")){
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(peopleStructData.get(pos).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });
                    // A right listener is attached only when a right item exists; in the other
                    // case the cell was made invisible above.
                    if(peopleStructData.size()>pos+1){
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!peopleStructData.get(pos+1).getStructId().equals("")){
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(peopleStructData.get(pos+1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }

                }else if(structLines+5<=position && position<=testLines+structLines+4){//测验练习
                    //每行两项，pos为左侧条目下标
                    int k = (structLines+5)-position;
                    // This reduces to pos = 2*(position-(S+5)): with S=2, position 7 gives 0 and
                    // position 8 gives 2.
                    int pos = position-((structLines+5)+k);
                    ImageView imageViewLeft = contentViewHolder.mImageView_left;
                    ImageView imageViewRight = contentViewHolder.mImageView_right;
                    // Follows the same pattern as the people-struct branch: left item at pos,
                    // optional right item at pos+1, and CONTENT_CLICK posted only for non-empty
                    // struct ids.
                    final List<SystemEntity.TestPracticeDataBean> testPracticeData = systemEntity.getTestPracticeData();
                    contentViewHolder.mTextView_left.setText(testPracticeData.get(pos).getStructName());
                    Picasso.with(mContext).load(testPracticeData.get(pos).getFirstIconUrl()).config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit()
                            .transform(transformation)
                            .into(imageViewLeft);
                    // With an odd item count, the last row hides its right cell.
                    if(testPracticeData.size()>pos+1){
                        contentViewHolder.mTextView_right.setText(testPracticeData.get(pos+1).getStructName());
                        Picasso.with(mContext).load(testPracticeData.get(pos+1).getFirstIconUrl()).config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit()
                                .transform(transformation)
                                .into(imageViewRight);
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    }else{
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }
                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posts the left item's struct id, skipping items whose id is the
                            // empty string.
                            if(!testPracticeData.get(pos).getStructId().equals("")){
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(testPracticeData.get(pos).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });
                    if(testPracticeData.size()>pos+1){
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!testPracticeData.get(pos+1).getStructId().equals("")){
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(testPracticeData.get(pos+1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                }

                break;
            case HOMEWORK:
                // pos is 1-based here: the first resource row at S+T+7 gives pos 1, which is read
                // below as index pos-1 = 0.
                int pos = position-(structLines+6+testLines);
                final HomeworkViewHolder homeworkViewHolder=(HomeworkViewHolder)holder;
                // Binding goes ahead only while pos is at most the list size, which keeps pos-1
                // inside the list.
                if(systemEntity.getResourceData().size()>=pos){
                    final SystemEntity.ResourceDataBean resourceDataBean = systemEntity.getResourceData().get(pos-1);
                    // The first three resource rows get ranked icons. With S=2 and T=1, positions
                    // 10, 11 and 12 get the first, second and third icons, and position 13 would
                    // get the normal icon; time and title are set the same way in every branch.
                    if((structLines + 7+testLines)==position ){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(fistIcon);
                    }else if((structLines + 8+testLines)==position){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(secondIcon);
                    } else if((structLines + 9+testLines)==position){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(thirdIcon);
                    }else{
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(normalIcon);
                    }
                    // The click listener is attached only when the resource id is not the empty
                    // string; a click posts regional_resource_item_click with that id.
                    if(!"".equals(resourceDataBean.getResourceId())){
                        homeworkViewHolder.homeworkItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("regional_resource_item_click");
                                msg.setTypeId(resourceDataBean.getResourceId());
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The constant 7 counts the menu row, the three divider rows and the three title rows.
     * Example: S=2, T=1 and 3 resources give 13.
     */
    @Override
    public int getItemCount() {
        return structLines+testLines+resourceLines+7;
    }

    /**
     * Checks run in order: menu, then dividers, then titles, then the two content ranges. Every
     * position left over falls through to HOMEWORK, which covers S+T+7 up to the last index.
     */
    @Override
    public int getItemViewType(int position) {
        if (0==position)
            return SCROLL_MENU;
        else if (1 == position || structLines+3 == position || structLines+testLines+5 == position)
            return DIVIDER;
        else if(2 == position || structLines+4 ==position || structLines+testLines+6 ==position){
            return TITLE;
        }
        else if((3<=position && position<=	structLines + 2) || (structLines+5 <= position && position <= structLines+testLines+4) )
            return CONTENT;
        else{
            return HOMEWORK;
        }

    }



    /**
     * Holder for the menu row: the pager of grid pages and the container that receives the
     * indicator dots, both found once when the holder is created.
     */
    class ScrollMenuViewHolder extends RecyclerView.ViewHolder{
        private ViewPager viewPager;
        private ViewGroup points;
        public ScrollMenuViewHolder(View itemView) {
            super(itemView);
            // Each holder passes its item view through AutoUtils.autoSize before looking up its
            // children.
            AutoUtils.autoSize(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            points = (ViewGroup) itemView.findViewById(R.id.points);
        }
    }

    /**
     * Holder for a divider row; it keeps no child views because dividers are never bound.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder{
        public DividerViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    /**
     * Holder for a section title: its icon, its text, and the "more" area that receives the click
     * listener.
     */
    class ContentTitleViewHolder extends RecyclerView.ViewHolder{
        ImageView titleIcon;
        TextView title;
        RelativeLayout more;

        public ContentTitleViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            titleIcon = (ImageView)itemView.findViewById(R.id.iv_content_title_icon);
            title = (TextView)itemView.findViewById(R.id.tv_content_title);
            more = (RelativeLayout)itemView.findViewById(R.id.hot_recom_more);
        }
    }

    /**
     * Holder for a two-item content row: left and right containers, each with an image and a
     * label; the right container is hidden when the row has only one item.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder{
        LinearLayout content_left,content_right;
        ImageView mImageView_left,mImageView_right;
        TextView mTextView_left,mTextView_right;
        public ContentViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            content_left = (LinearLayout) itemView.findViewById(R.id.content_left);
            content_right = (LinearLayout)itemView.findViewById(R.id.content_right);
            mImageView_left = (ImageView)itemView.findViewById(R.id.iv_content_left);
            mImageView_right = (ImageView)itemView.findViewById(R.id.iv_content_right);
            mTextView_left = (TextView)itemView.findViewById(R.id.tv_content_left);
            mTextView_right = (TextView)itemView.findViewById(R.id.tv_content_right);
        }
    }

    /**
     * Holder for one resource row: rank icon, update time, title, and the container that receives
     * the click listener.
     */
    class HomeworkViewHolder extends RecyclerView.ViewHolder{
        ImageView homeworkIcon;
        TextView homeworkTime,homeworkTitle;
        LinearLayout homeworkItem;
        public HomeworkViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            homeworkIcon = (ImageView) itemView.findViewById(R.id.iv_homework_icon);
            homeworkTime = (TextView) itemView.findViewById(R.id.tv_homework_time);
            homeworkTitle = (TextView) itemView.findViewById(R.id.tv_homework_title);
            homeworkItem = (LinearLayout)itemView.findViewById(R.id.linear_homework_item);
        }
    }


}
