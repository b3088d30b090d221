/*
 * Builds one scrolling list from a single SystemEntity. At the top is a paged menu grid. Below it
 * are three titled sections: two-column image rows from peopleStructData, two-column rows from
 * testPracticeData, and one row per resourceData entry. The constructor and refreshList compute
 * structLines, testLines and resourceLines. getItemCount, getItemViewType and onBindViewHolder all
 * derive section boundaries from those counts, so the three methods must agree. Taps are not
 * handled here: each tappable cell posts a MessageEvent on the default EventBus carrying a string
 * tag and, where there is one, an id.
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
import com.zenbelix.vesal.vesal.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统解析界面的RecycleView适配器
 */

public class SystemAnaAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * The current entity. refreshList replaces it, and the CONTENT and HOMEWORK binding read their
     * lists from it.
     */
    private SystemEntity systemEntity;

    /**
     * Menu entries rebuilt from systemEntity.getData(). This same list instance is handed to every
     * page's grid adapter.
     */
    private List<MenuMsgEntity> menuList;

    /**
     * View type ids returned by getItemViewType and switched on in both create and bind; only
     * their distinctness matters.
     */
    private static final int SCROLL_MENU = 0x69;

    private static final int TITLE = 0x80;

    private static final int CONTENT = 0x2e8;

    private static final int DIVIDER = 0xe5;

    private static final int HOMEWORK = 0x2a8;

    /**
     * Number of menu entries per pager page; also used to count pages.
     */
    private int mPageSize = 8;

    /**
     * Index of the pager page last selected, written by onPageSelected.
     */
    private int currentPage;

    /**
     * Page indicator views indexed by page number. The array is created on the first bind of row 0
     * and reused afterwards.
     */
    private ImageView[] ivPoints;

    /**
     * Decoded once in the constructor and shared by every resource row; fistIcon, secondIcon and
     * thirdIcon mark the first three rows.
     */
    private Drawable fistIcon;

    private Drawable secondIcon;

    private Drawable thirdIcon;

    private Drawable normalIcon;

    /**
     * Header icons for the three section titles.
     */
    private Drawable rentijiegou;

    private Drawable ceyanlianxi;

    private Drawable ziyuanzhongxin;

    /**
     * Section lists cached from systemEntity whenever the row counts are computed.
     */
    private List<SystemEntity.PeopleStructDataBean> peopleStructData;

    private List<SystemEntity.TestPracticeDataBean> testPracticeData;

    private List<SystemEntity.ResourceDataBean> resourceData;

    /**
     * Row counts per section; every position range in this adapter is built from them.
     */
    private int structLines;

    private int testLines;

    private int resourceLines;

    /**
     * Supplied by the caller and applied to every content image loaded through Picasso.
     */
    private Transformation transformation;

    /**
     * Decodes all seven drawables once so binding only reuses them. It then copies each DataBean
     * into a MenuMsgEntity and caches the three section lists. Every list returned by systemEntity
     * must be non-null, because size() is called on each one directly.
     */
    public SystemAnaAdapter(Context mContext, SystemEntity systemEntity, Transformation transformation) {
        this.systemEntity = systemEntity;
        this.transformation = transformation;
        this.mContext = mContext;
        menuList = new ArrayList<>();

        fistIcon = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.new_homework_first_icon);
        secondIcon = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.new_homework_second_icon);
        thirdIcon = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.new_homework_third_icon);
        normalIcon = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.homework_normal_icon);
        rentijiegou = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.rentijiegou);
        ceyanlianxi = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.ceyanlianxi);
        ziyuanzhongxin = Utils.decodeLargeResourceImage(this.mContext.getResources(), R.mipmap.ziyuanzhongxin);

        List<SystemEntity.DataBean> dataBeen = systemEntity.getData();
        int size = dataBeen.size();
        for (int i = 0; i < size; i++) {
            menuList.add(new MenuMsgEntity(dataBeen.get(i).getTypeName(),
                    dataBeen.get(i).getImgName(), dataBeen.get(i).getTypeId()));
        }

        peopleStructData = systemEntity.getPeopleStructData();
        testPracticeData = systemEntity.getTestPracticeData();
        resourceData = systemEntity.getResourceData();

        //计算显示人体结构图片内容的行数
        int size1 = peopleStructData.size();
        // Two items fit in a row, so the row count is half the size rounded up: 5 items give 5/2+1
        // = 3 rows, 4 items give 2.
        if (size1 % 2 == 0) {
            structLines = size1 / 2;
        } else {
            structLines = size1 / 2 + 1;
        }

        //计算测验练习图片内容的行数
        int size2 = testPracticeData.size();
        // Same rounding for testPracticeData: 7 items give 7/2+1 = 4 rows.
        if (size2 % 2 == 0) {
            testLines = size2 / 2;
        } else {
            testLines = size2 / 2 + 1;
        }

        //学习资料中心的条目数
        resourceLines = resourceData.size();
    }

    /**
     * Repeats the constructor's derivation for a new entity. The decoded drawables and ivPoints
     * are kept. menuList is cleared in place rather than replaced.
     */
    public void refreshList(SystemEntity mEntity) {
        this.systemEntity = mEntity;
        menuList.clear();
        List<SystemEntity.DataBean> dataBeen = systemEntity.getData();
        int size = dataBeen.size();
        for (int i = 0; i < size; i++) {
            menuList.add(new MenuMsgEntity(dataBeen.get(i).getTypeName(),
                    dataBeen.get(i).getImgName(), dataBeen.get(i).getTypeId()));
        }

        peopleStructData = systemEntity.getPeopleStructData();
        testPracticeData = systemEntity.getTestPracticeData();
        resourceData = systemEntity.getResourceData();

        //计算显示人体结构图片内容的行数
        int size1 = peopleStructData.size();
        if (size1 % 2 == 0) {
            structLines = size1 / 2;
        } else {
            structLines = size1 / 2 + 1;
        }

        //计算测验练习图片内容的行数
        int size2 = testPracticeData.size();
        if (size2 % 2 == 0) {
            testLines = size2 / 2;
        } else {
            testLines = size2 / 2 + 1;
        }

        //学习资料中心的条目数
        resourceLines = resourceData.size();

        // Needed because getItemCount and every section boundary depend on the row counts just
        // recomputed.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a viewType outside the five constants, and getItemViewType returns
        // nothing else.
        RecyclerView.ViewHolder holder = null;

        View view;

        switch (viewType) {
            case HOMEWORK:
                // attachToRoot is false so RecyclerView does the attaching while the parent's
                // layout params still apply.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);
                holder = new HomeworkViewHolder(view);
                break;
            case SCROLL_MENU:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_scroll_menu, parent, false);
                holder = new ScrollMenuViewHolder(view);
                break;
            case CONTENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content, parent, false);
                holder = new ContentViewHolder(view);
                break;
            case TITLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_title, parent, false);
                holder = new ContentTitleViewHolder(view);
                break;
            case DIVIDER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_divider, parent, false);
                holder = new DividerViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the position, which gives the same value the holder was created
        // for.
        switch (getItemViewType(position)) {
            case SCROLL_MENU:
                final ScrollMenuViewHolder scrollMenuViewHolder = (ScrollMenuViewHolder) holder;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Pages are menuList size over mPageSize, rounded up: 17 entries give ceil(2.125)
                // = 3 pages. The multiplication by 1.0 forces floating division, since 17/8 in
                // integers is 2. An empty menuList gives 0 pages.
                final int totalPage = (int) Math.ceil(menuList.size() * 1.0 / mPageSize);
                List<View> viewPagerList = new ArrayList<View>();
                for (int i = 0; i < totalPage; i++) {
                    GridView gridView = (GridView) inflater.inflate(R.layout.gridview_layout, scrollMenuViewHolder.viewPager, false);
                    // Each grid gets the whole menuList together with its page index i and
                    // mPageSize.
                    gridView.setAdapter(new MyGridViewAdapter(mContext, menuList, i, mPageSize));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //点击条目的位置要在计算上当前页
                            int i = position + currentPage * mPageSize;
                        }
                    });
                    // Grids are added in page order, so pager page i shows grid i.
                    viewPagerList.add(gridView);
                }
                MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
                // A new pager adapter is built each time row 0 is bound.
                scrollMenuViewHolder.viewPager.setAdapter(myViewPagerAdapter);

                // The array is sized from totalPage on the first bind only; later binds reuse it.
                if (ivPoints == null) {
                    ivPoints = new ImageView[totalPage];
                }
                // 只在尚未添加指示点时添加
                if (scrollMenuViewHolder.points.getChildCount() == 0) {
                    //loop添加点点视图
                    for (int i = 0; i < ivPoints.length; i++) {

                        // One indicator per page. Index 0 starts selected to match the pager's
                        // initial page.
                        ImageView imageView = new ImageView(mContext);
                        // These 20x20 params are replaced by the ones passed to addView below.
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                        if (i == 0) {
                            imageView.setBackgroundResource(R.drawable.page_selected_indicator);
                        } else {
                            imageView.setBackgroundResource(R.drawable.page_normal_indicator);
                        }

                        // Kept so onPageSelected can restyle each indicator by index.
                        ivPoints[i] = imageView;

                        // These 55x55 pixel params, with 2-pixel side margins, are the ones the
                        // indicator row actually uses.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new
                                ViewGroup.LayoutParams(55, 55));
                        layoutParams.leftMargin = 2;
                        layoutParams.rightMargin = 2;

                        // Indicators stay in the holder's container, so the child-count check
                        // above stops later binds from adding duplicates.
                        scrollMenuViewHolder.points.addView(imageView, layoutParams);
                    }
                }

                //初始化Viewpager滚动事件
                scrollMenuViewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Restyles every indicator so that only the one at the new page index
                        // carries the selected background. This relies on ivPoints having one
                        // entry per page.
                        for (int i = 0; i < ivPoints.length; i++) {
                            if (i == position) {
                                ivPoints[i].setBackgroundResource(R.drawable.page_selected_indicator);
                            } else {
                                ivPoints[i].setBackgroundResource(R.drawable.page_normal_indicator);
                            }
                        }

                        // Records the visible page in currentPage.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                break;
            case DIVIDER:
                break;
            case TITLE:
                ContentTitleViewHolder contentTitleViewHolder = (ContentTitleViewHolder) holder;
                // Title rows sit at 2, structLines+4 and structLines+testLines+6, the same
                // positions getItemViewType maps to TITLE. For example, with structLines=3 and
                // testLines=2, the titles are at 2, 7 and 11.
                if (2 == position) {
                    contentTitleViewHolder.title.setText("人体构造");
                    contentTitleViewHolder.titleIcon.setImageDrawable(rentijiegou);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each section's "more" button posts a MessageEvent whose msg string
                            // names that section; receivers tell the three apart by that string.
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("system_rentijiegou_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                } else if (structLines + 4 == position) {
                    contentTitleViewHolder.title.setText("测验练习");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ceyanlianxi);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("system_shenjingxitong_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                } else if (structLines + testLines + 6 == position) {
                    contentTitleViewHolder.title.setText("资源中心");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ziyuanzhongxin);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("system_resource_center_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }
                break;
            //资源中心item
            case HOMEWORK: {
                //构造索引位置
                final int pos = position - (structLines + 6 + testLines);
                HomeworkViewHolder homeworkViewHolder = (HomeworkViewHolder) holder;

                // Keeps get(pos - 1) in range; when pos exceeds the list size, nothing in the row
                // is bound.
                if (systemEntity.getResourceData().size() >= pos) {
                    final SystemEntity.ResourceDataBean resourceDataBean = systemEntity.getResourceData().get(pos - 1);

                    //前三条使用特殊图标
                    if (structLines + 7 + testLines == position) {
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(fistIcon);
                    } else if (structLines + 8 + testLines == position) {
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(secondIcon);
                    } else if (structLines + 9 + testLines == position) {
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(thirdIcon);
                    } else {
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(normalIcon);
                    }

                    // The click listener is attached only when resourceId is non-empty, and the id
                    // is sent as the event's typeId.
                    if (!"".equals(resourceDataBean.getResourceId())) {
                        homeworkViewHolder.homeworkItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("system_resource_item_click");
                                msg.setTypeId(resourceDataBean.getResourceId());
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                }
                break;
            }

            case CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

                // Struct rows occupy positions 3 through structLines+2, matching getItemViewType's
                // first CONTENT range.
                if (position >= 3 && position <= structLines + 2) {

                    // Simplifies to 2*(position-3), so row r shows items 2r on the left and 2r+1
                    // on the right. Position 4 gives pos 2, which shows items 2 and 3.
                    final int pos = position - (3 - (position - 3));

                    final ImageView imageView_left = contentViewHolder.mImageView_left;
                    final ImageView imageView_right = contentViewHolder.mImageView_right;

                    // Read back from systemEntity, which holds the same list refreshList caches in
                    // the field.
                    final List<SystemEntity.PeopleStructDataBean> peopleStructData = systemEntity.getPeopleStructData();
                    String firstIconUrl = peopleStructData.get(pos).getFirstIconUrl();
                    String structName = peopleStructData.get(pos).getStructName();

                    contentViewHolder.mTextView_left.setText(structName);
                    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. fit() resizes to
                    // the ImageView's measured size before the caller's transformation runs.
                    Picasso.with(mContext)
                            .load(firstIconUrl)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit()
                            .transform(transformation)
                            .into(imageView_left);

                    // The right cell exists only if there is an item at pos+1. The last row of an
                    // odd-sized list has only a left cell.
                    if (peopleStructData.size() > pos + 1) {
                        Picasso.with(mContext)
                                .load(peopleStructData.get(pos + 1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit()
                                .transform(transformation)
                                .into(imageView_right);

                        contentViewHolder.mTextView_right.setText(peopleStructData.get(pos + 1).getStructName());
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the cell but keeps its space in the row, whereas GONE
                        // would collapse it.
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }

                    // The listener captures pos and the list as they were at bind time. An empty
                    // structId posts nothing; otherwise the id goes out as typeId under
                    // CONTENT_CLICK.
                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!peopleStructData.get(pos).getStructId().equals("")) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(peopleStructData.get(pos).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });

                    // The right listener is set only when a right item exists, using the same
                    // structId check.
                    if (peopleStructData.size() > pos + 1) {
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!peopleStructData.get(pos + 1).getStructId().equals("")) {

                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(peopleStructData.get(pos + 1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }

                } else if (position >= structLines + 5 && position <= testLines + structLines + 4) {

                    // Simplifies to 2*(position-(structLines+5)). With structLines=3, position 9
                    // gives pos 2, which shows items 2 and 3.
                    final int pos = position - ((structLines + 5) - (position - (structLines + 5)));

                    final ImageView imageView_left = contentViewHolder.mImageView_left;
                    final ImageView imageView_right = contentViewHolder.mImageView_right;

                    // Same two-per-row binding as the struct section, reading testPracticeData.
                    final List<SystemEntity.TestPracticeDataBean> testPracticeData = systemEntity.getTestPracticeData();
                    contentViewHolder.mTextView_left.setText(testPracticeData.get(pos).getStructName());
                    Picasso.with(mContext)
                            .load(testPracticeData.get(pos).getFirstIconUrl())
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit()
                            .transform(transformation)
                            .into(imageView_left);

                    // When the list size is odd, the last row hides its right cell.
                    if (testPracticeData.size() > pos + 1) {
                        contentViewHolder.mTextView_right.setText(testPracticeData.get(pos + 1).getStructName());
                        Picasso.with(mContext)
                                .load(testPracticeData.get(pos + 1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit()
                                .transform(transformation)
                                .into(imageView_right);
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    } else {
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }

                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!testPracticeData.get(pos).getStructId().equals("")) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(testPracticeData.get(pos).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });

                    // The right-cell listener follows the same rule as the struct section.
                    if (testPracticeData.size() > pos + 1) {
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!testPracticeData.get(pos + 1).getStructId().equals("")) {
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(testPracticeData.get(pos + 1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Seven fixed rows (one menu, three dividers, three titles) plus every section's rows.
        return structLines + 7 + testLines + resourceLines;
    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in order, and everything after the third title falls through to HOMEWORK.
        if (position == 0) {
            return SCROLL_MENU;
        } else if (position == 1 || position == structLines + 3 || position == structLines + testLines + 5) {
            return DIVIDER;
        } else if (position == 2 || position == structLines + 4 || position == structLines + testLines + 6) {
            return TITLE;
        } else if ((position >= 3 && position <= structLines + 2) || (position >= structLines + 5 && position <= testLines + structLines + 4)) {
            return CONTENT;
        } else {
            return HOMEWORK;
        }
    }

    /**
     * Holds the menu pager and the container for page indicators. Indicators added to points
     * persist across rebinds.
     */
    class ScrollMenuViewHolder extends RecyclerView.ViewHolder {

        private ViewPager viewPager;

        private ViewGroup points;

        public ScrollMenuViewHolder(View itemView) {
            super(itemView);
            // Lets AutoUtils adjust the inflated view's sizes, as every holder here does.
            AutoUtils.autoSize(itemView);

            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);

            points = (ViewGroup) itemView.findViewById(R.id.points);
        }
    }

    /**
     * Header row: section icon, section name, and the tappable "more" area.
     */
    class ContentTitleViewHolder extends RecyclerView.ViewHolder {

        ImageView titleIcon;
        TextView title;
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
     * One two-cell content row. content_left and content_right are the tappable halves, each
     * holding an image and a name.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView_left;
        ImageView mImageView_right;
        TextView mTextView_right;
        TextView mTextView_left;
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
     * A row with no bound data; onBindViewHolder leaves it untouched.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    /**
     * A resource row showing a ranked icon, a title and an update time; homeworkItem receives the
     * click.
     */
    class HomeworkViewHolder extends RecyclerView.ViewHolder {

        ImageView homeworkIcon;
        TextView homeworkTitle;
        TextView homeworkTime;
        LinearLayout homeworkItem;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            homeworkIcon = (ImageView) itemView.findViewById(R.id.iv_homework_icon);
            homeworkTime = (TextView) itemView.findViewById(R.id.tv_homework_time);
            homeworkTitle = (TextView) itemView.findViewById(R.id.tv_homework_title);
            homeworkItem = (LinearLayout) itemView.findViewById(R.id.linear_homework_item);
        }
    }
}
