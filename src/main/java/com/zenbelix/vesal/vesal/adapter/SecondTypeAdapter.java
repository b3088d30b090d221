/*
 * Builds one scrolling list with three sections. The first two sections show a two-column grid of
 * structure items and of test-practice items, and the third shows one row per resource. Each
 * section starts with a title row, and a divider row separates it from the next. The constructor
 * and refreshList turn the three lists of a SecondTypeEntity into per-section row counts, and
 * getItemCount, getItemViewType and onBindViewHolder all derive section boundaries from those
 * counts. Binding fills views from the entity, loads images through Picasso with the injected
 * Transformation, and reports taps as MessageEvent posts on the default EventBus.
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
import com.zenbelix.vesal.vesal.bean.SecondTypeEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Worked layout: with 5 structure items, 3 test items and 4 resources, structLines is 3 and
 * testLines is 2. The rows are then 0 title, 1 to 3 structure rows, 4 divider, 5 title, 6 and 7
 * test rows, 8 divider, 9 title, and 10 to 13 resource rows, for 14 rows in all.
 */
public class SecondTypeAdapter extends RecyclerView.Adapter{

    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders; they only need to differ from each other.
     */
    private final int DIVIDER = 0xe5;           //分割线
    private final int TITLE = 0x80;             //标题
    private final int CONTENT = 0x2e8;          //内容
    private final int HOMEWORK = 0x2a8;          //作业
    private Context mContext;
    private SecondTypeEntity mSecondTypeEntity;
    /**
     * Decoded once when the adapter is built and shared by every row that shows them, so binding
     * never decodes these resources again.
     */
    private Drawable fistIcon,secondIcon,thirdIcon,normalIcon,rentijiegou,ceyanlianxi,ziyuanzhongxin;
    /**
     * Rows per section: structure and test items sit two to a row, rounded up, while resources
     * take one row each.
     */
    private int structLines,testLines,resourceLines;
    private Transformation transformation;
    /**
     * Cached from mSecondTypeEntity; these three lists are replaced together with the entity in
     * refreshList so the counts and the data stay in step.
     */
    private List<SecondTypeEntity.DataBean> peopleStructData;
    private List<SecondTypeEntity.TestPracticeDataBean> testPracticeData;
    private List<SecondTypeEntity.ResourceDataBean> resourceData;

    /**
     * All three lists of the entity must be non-null, since their size() is read here and a null
     * list throws a NullPointerException.
     */
    public SecondTypeAdapter(Context context, SecondTypeEntity secondTypeEntity,Transformation transformation){
        mContext = context;
        mSecondTypeEntity = secondTypeEntity;
        this.transformation = transformation;
        fistIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_first_icon);
        secondIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_second_icon);
        thirdIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.new_homework_third_icon);
        normalIcon = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.homework_normal_icon);
        rentijiegou = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.rentijiegou);
        ceyanlianxi = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.ceyanlianxi);
        ziyuanzhongxin = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.ziyuanzhongxin);
        peopleStructData = mSecondTypeEntity.getData();
        testPracticeData = mSecondTypeEntity.getTestPracticeData();
        resourceData = mSecondTypeEntity.getResourceData();
        // Rounds up to whole rows: 5 items give 5/2+1 = 3 rows, 4 items give 2 rows, and 0 items
        // give 0, which leaves that section with only its title and divider.
        int size1 = peopleStructData.size();
        if(size1%2==0) {
            structLines = (size1 / 2);
        }
        else
            structLines = size1/2+1;
        int size2 = testPracticeData.size();
        if(size2%2==0) {
            testLines = (size2/ 2);
        }else
            testLines = size2/2+1;

        // Resources are shown one per row, so the row count equals the list size.
        resourceLines = resourceData.size();

    }

    /**
     * Swaps in a new entity and recomputes the same row counts as the constructor.
     * notifyDataSetChanged must come last, because the redraw reads getItemCount and
     * getItemViewType, which depend on the counts.
     */
    public void refreshList(SecondTypeEntity mEntity){
        mSecondTypeEntity = mEntity;
        peopleStructData = mSecondTypeEntity.getData();
        testPracticeData = mSecondTypeEntity.getTestPracticeData();
        resourceData = mSecondTypeEntity.getResourceData();
        int size1 = peopleStructData.size();
        if(size1%2==0) {
            structLines = (size1 / 2);
        }
        else
            structLines = size1/2+1;
        int size2 = testPracticeData.size();
        if(size2%2==0) {
            testLines = (size2/ 2);
        }else
            testLines = size2/2+1;

        resourceLines = resourceData.size();
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        View view;
        switch (viewType){
            case TITLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_title, parent, false);
                holder = new ContentTitleViewHolder(view);
                break;
            case DIVIDER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content_divider, parent, false);
                holder = new DividerViewHolder(view);
                break;
            case CONTENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content, parent, false);
                holder = new ContentViewHolder(view);
                break;
            case HOMEWORK:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);
                holder = new HomeworkViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the type recomputed from position, so each cast matches the holder class
        // that onCreateViewHolder built for that type.
        switch (getItemViewType(position)){
            case TITLE:
                ContentTitleViewHolder contentTitleViewHolder = (ContentTitleViewHolder) holder;
                // The three title rows are told apart only by position. Each gets its own heading
                // text, icon and a "more" listener that posts a distinct message string.
                if (position==0){
                    contentTitleViewHolder.title.setText("人体构造");
                    contentTitleViewHolder.titleIcon.setImageDrawable(rentijiegou);
                    // The listener is set again on every bind, replacing whatever a recycled
                    // holder carried from its earlier position.
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            L.v("sdianoe","ooo");
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("second_rentijiegou_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }
                else if ((structLines+2)==position){
                    contentTitleViewHolder.title.setText("测验练习");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ceyanlianxi);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("second_shenjingxitong_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }
                else if ((structLines+testLines+4)==position){
                    contentTitleViewHolder.title.setText("资源中心");
                    contentTitleViewHolder.titleIcon.setImageDrawable(ziyuanzhongxin);
                    contentTitleViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("second_resource_center_more");
                            EventBus.getDefault().post(msg);
                        }
                    });
                }

                break;
            case HOMEWORK:
                // Maps the row to a resource index: the first resource row, at
                // structLines+testLines+5, gives 0. With structLines 3 and testLines 2, row 12
                // gives 2.
                final int pos = (position-(structLines+5+testLines));
                HomeworkViewHolder homeworkViewHolder = (HomeworkViewHolder) holder;
                // Bounds check before get(pos). It reads the same list that resourceLines was
                // counted from, so in-range rows always pass.
                if(mSecondTypeEntity.getResourceData().size() > pos){
                    final SecondTypeEntity.ResourceDataBean resourceDataBean = mSecondTypeEntity.getResourceData().get(pos);
                    SimpleDateFormat formatter = new SimpleDateFormat    ("yyyy/MM/dd");
                    Date    curDate =   new Date(System.currentTimeMillis());//获取当前时
                    formatter.format(curDate);

                    // The first three resource rows get three separate ranking icons and every
                    // later row gets normalIcon. With structLines 3 and testLines 2, rows 10, 11
                    // and 12 are ranked and row 13 is normal.
                    if((structLines+5+testLines)==position){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(fistIcon);
                    }
                    else if((structLines+6+testLines)==position){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(secondIcon);
                    }
                    else if((structLines+7+testLines)==position){
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(thirdIcon);
                    }
                    else{
                        homeworkViewHolder.homeworkTime.setText(resourceDataBean.getUpdateTime());
                        homeworkViewHolder.homeworkTitle.setText(resourceDataBean.getResourceTitle());
                        homeworkViewHolder.homeworkIcon.setImageDrawable(normalIcon);
                    }

                    // A click listener is attached only when the resource id is not equal to the
                    // empty string. The click posts that id as the event's type id.
                    if(!"".equals(resourceDataBean.getResourceId())){
                        homeworkViewHolder.homeworkItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("second_resource_item_click");
                                msg.setTypeId(resourceDataBean.getResourceId());
                                EventBus.getDefault().post(msg);
                            }
                        });

                    }
                }



                break;
            case CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // Rows 1 to structLines belong to the structure section; each row shows item pos1
                // on the left and item pos1+1 on the right.
                if (position>=1&&position<=structLines) {
                    // This simplifies to 2*(position-1): row 1 shows items 0 and 1, row 2 shows
                    // items 2 and 3, and row 3 shows item 4 plus item 5 if it exists.
                    final int pos1 = position - (1 - (position - 1));

                    ImageView leftImageView = contentViewHolder.mImageView_left;
                    final ImageView rightImageView = contentViewHolder.mImageView_right;
                    final List<SecondTypeEntity.DataBean> peopleStructData = mSecondTypeEntity.getData();

                    final String firstIconUrl = peopleStructData.get(pos1).getFirstIconUrl();
                    final String structName = peopleStructData.get(pos1).getStructName();
                    contentViewHolder.mTextView_left.setText(structName);
                    Picasso.with(mContext)
                            .load(
                                    firstIconUrl)
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit().transform(transformation)
                            .into(leftImageView);
                    // When the item count is odd, the last row has no right item, so the right
                    // slot is hidden.
                    if(this.peopleStructData.size()>pos1+1){
                        Picasso.with(mContext)
                                .load(
                                        peopleStructData.get(pos1+1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit().transform(transformation)
                                .into(rightImageView);
                        contentViewHolder.mTextView_right.setText(peopleStructData.get(pos1 + 1).getStructName());
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    }else{
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }

                    // The struct id is checked when the tap happens, not at bind time, and
                    // CONTENT_CLICK with that id is posted only when the id is non-empty.
                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!peopleStructData.get(pos1).getStructId().equals("")){
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(peopleStructData.get(pos1).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });

                    // The right listener is only needed when a right item exists; for a lone last
                    // item the right slot was made invisible above.
                    if(this.peopleStructData.size()>pos1+1){
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(!peopleStructData.get(pos1 + 1).getStructId().equals("")){
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(SecondTypeAdapter.this.peopleStructData.get(pos1+1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                }
                else if (position>=(structLines+3)&&position<=(structLines+2+testLines)){
                    // This simplifies to 2*(position-(structLines+3)). With structLines 3, row 6
                    // shows items 0 and 1 and row 7 shows items 2 and 3.
                    final int pos2 = position - (structLines+3-(position - (structLines+3)));

                    ImageView leftImageView = contentViewHolder.mImageView_left;
                    ImageView rightImageView = contentViewHolder.mImageView_right;
                    final List<SecondTypeEntity.TestPracticeDataBean> testPracticeData = mSecondTypeEntity.getTestPracticeData();
                    contentViewHolder.mTextView_left.setText(testPracticeData.get(pos2).getStructName());
                    Picasso.with(mContext)
                            .load(
                                    testPracticeData.get(pos2).getFirstIconUrl())
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.img_loading)
                            .error(R.mipmap.img_error)
                            .fit().transform(transformation)
                            .into(leftImageView);
                    // Same odd-count rule as the structure rows: a lone last item hides the right
                    // slot.
                    if(testPracticeData.size()>pos2+1){
                        contentViewHolder.mTextView_right.setText(testPracticeData.get(pos2+1).getStructName());
                        Picasso.with(mContext)
                                .load(
                                        testPracticeData.get(pos2+1).getFirstIconUrl())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.mipmap.img_loading)
                                .error(R.mipmap.img_error)
                                .fit().transform(transformation)
                                .into(rightImageView);
                        contentViewHolder.content_right.setVisibility(View.VISIBLE);
                    }else{
                        contentViewHolder.content_right.setVisibility(View.INVISIBLE);
                    }
                    // Test items post the same CONTENT_CLICK message as structure items, with
                    // their own struct id, so subscribers handle both sections alike.
                    contentViewHolder.content_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!testPracticeData.get(pos2).getStructId().equals("")){
                                MessageEvent msg = new MessageEvent();
                                msg.setMsg("CONTENT_CLICK");
                                msg.setTypeId(testPracticeData.get(pos2).getStructId());
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });
                    if(testPracticeData.size()>pos2+1){
                        contentViewHolder.content_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(!testPracticeData.get(pos2 + 1).getStructId().equals("")){
                                    MessageEvent msg = new MessageEvent();
                                    msg.setMsg("CONTENT_CLICK");
                                    msg.setTypeId(testPracticeData.get(pos2+1).getStructId());
                                    EventBus.getDefault().post(msg);
                                }
                            }
                        });
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The five extra rows are three section titles and two dividers. With all lists empty the
        // list still has those 5 rows.
        return structLines+resourceLines+5+testLines;
    }

    @Override
    public int getItemViewType(int position) {
        // Title positions are checked first, then dividers, then the two grid ranges. Every
        // remaining position is a resource row, which covers structLines+testLines+5 up to the
        // last row.
        if (position==0||position==(structLines+2)||position==(structLines+testLines+4)){
            return TITLE;
        }
        else if (position==(structLines+1)||position==(structLines+testLines+3)){
            return DIVIDER;
        }
        else if ((position>=1&&position<=structLines)||(position>=structLines+3&&position<=(testLines+structLines+2))){
            return CONTENT;
        }
        else
            return HOMEWORK;

    }

    /**
     * Holds one two-slot grid row. content_left and content_right are the tappable halves, and
     * content_right is toggled between visible and invisible depending on whether the row has a
     * second item.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        LinearLayout content_left,content_right;
        ImageView mImageView_left,mImageView_right;
        TextView mTextView_left,mTextView_right;

        public ContentViewHolder(View itemView) {
            super(itemView);
            // Applies AutoLayout's size scaling to the inflated row before its child views are
            // looked up; every holder here does the same.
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
     * Holds one resource row. homeworkItem is the whole tappable row, and homeworkIcon shows
     * either a ranking icon or the normal icon.
     */
    class HomeworkViewHolder extends RecyclerView.ViewHolder {

        ImageView homeworkIcon;
        TextView homeworkTitle,homeworkTime;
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

    /**
     * Holds a section heading; more is the tappable area whose listener is set per section in
     * onBindViewHolder.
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
     * The divider row has nothing to bind, so onBindViewHolder falls through to its default case
     * for it.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }

    }
}
