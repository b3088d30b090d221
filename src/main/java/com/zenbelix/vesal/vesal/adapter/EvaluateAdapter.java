/*
 * Shows one comment per row: avatar, name, time, text, a five-star rating and a like count whose
 * icon and colour show whether the current member already liked it. Rows written by the member
 * passed in as memberId get a delete link that posts a delete_my_evaluate MessageEvent with the
 * comment id for a subscriber to act on. A like updates the row and its backing DataBean at once.
 * doAgree then sends it to the server on a new thread and reports the outcome to mHandler as a
 * message code. The four icons are decoded once in the constructor and shared by every row.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.EvaluateEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 读取缓存 ，发送退出程序信息，
 */
public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {
    private Context mContext;
    private List<EvaluateEntity.DataBean> beanList;
    /**
     * Decoded once in the constructor and reused on every bind instead of being decoded per row.
     */
    private Drawable agree,disagree,star_selected,star_not_selected;
    /**
     * Id of the viewing member, and only rows whose author id equals it show the delete link.
     */
    private String memberId;
    /**
     * These four helpers start null and are created by doAgree on first use, then reused by later
     * likes.
     */
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private OtherWebService mOtherWebService;
    private Gson mGson;

    /**
     * Message codes doAgree sends to mHandler to tell apart the server outcomes, and only their
     * distinct values matter to the switch in handleMessage.
     */
    private final int SYSTEM_ERROR = 529;
    private final int EXIT_APP = 406;
    private final int AGREE_OK = 561;
    private final int AGREE_FAIL = 253;//点赞服务器异常

    public EvaluateAdapter(Context context, List<EvaluateEntity.DataBean> beanList,String memberId) {
        mContext = context;
        this.beanList = beanList;
        this.memberId = memberId;
        disagree = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.disagree_icon);
        agree = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.agree_icon);
        star_selected = Utils.decodeLargeResourceImage(mContext.getResources(),R.mipmap.start_selected_icon);
        star_not_selected = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.star_not_selected_icon);
    }

    @Override
    public EvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate,parent,false);
        return new EvaluateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EvaluateViewHolder holder, final int position) {
        // Final so the click listeners can update this same bean, which later binds of this
        // position read back.
        final EvaluateEntity.DataBean dataBean = beanList.get(position);
        Picasso.with(mContext).load(dataBean.getMemberAvatarPath())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into(holder.userIcon);
        // Shown as text here, but the like listener parses it as an integer, so it must hold a
        // decimal number.
        holder.agreeNums.setText(dataBean.getPointsNumber());
        holder.userName.setText(dataBean.getMemberName());
        holder.timeTxt.setText(dataBean.getAddTime());
        holder.contentTxt.setText(dataBean.getCommentContent());
        String star = dataBean.getCommentStar();
        String isAgreed = dataBean.getIsPoints();//对于该评论是否赞过
        // Any value other than "0", null included, is treated as already liked.
        if("0".equals(isAgreed)){//没赞过
            holder.agreeView.setImageDrawable(disagree);
            holder.agreeNums.setTextColor(mContext.getResources().getColor(R.color.disagree));
        }else{//赞过
            holder.agreeView.setImageDrawable(agree);
            holder.agreeNums.setTextColor(mContext.getResources().getColor(R.color.agree));
        }
        // The rating must parse as an integer from 0 to 5, because the loops address five
        // ImageView children of the stars layout at indices 0 to 4.
        int starNum = Integer.parseInt(star);
        // Example with rating 3: this loop fills children 0 to 2, and the next sets children 4 and
        // 3 (i = 5 and 4) to empty, so every star is reset on a recycled row.
        for(int i = 0;i < starNum;i ++){
            ImageView starView = (ImageView) holder.stars.getChildAt(i);
            starView.setImageDrawable(star_selected);
        }
        for(int i = 5;i > starNum;i --){
            ImageView starView = (ImageView) holder.stars.getChildAt(i-1);
            starView.setImageDrawable(star_not_selected);
        }
        String mId = dataBean.getMemberId();
        // The GONE branch is needed because a recycled holder may still show the link and listener
        // from the member's own comment.
        if(mId.equals(memberId)){
            holder.deleteTxt.setVisibility(View.VISIBLE);
            holder.deleteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageEvent msg = new MessageEvent();
                    msg.setMsg("delete_my_evaluate");
                    msg.setTypeId(dataBean.getCommentId());
                    EventBus.getDefault().post(msg);
                }
            });
        }else {
            holder.deleteTxt.setVisibility(View.GONE);
        }
        // A click listener is attached only to comments not yet liked; a liked one clears it so a
        // recycled row does not keep another comment's listener.
        if("0".equals(isAgreed)){//没赞过,才能赞
            holder.agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NetUtils.isConnected(mContext)){//网络异常
                        T.shortToast(mContext,"请检查您的网络");
                    }else {
                        // The views change before the server answers, so the like appears at once.
                        holder.agreeView.setImageDrawable(agree);
                        holder.agreeNums.setTextColor(mContext.getResources().getColor(R.color.agree));
                        holder.agreeNums.setText((Integer.parseInt(dataBean.getPointsNumber()) + 1) + "");
                        holder.agreeView.setClickable(false);//点击后就不能点击了
                        dataBean.setPointsNumber((Integer.parseInt(dataBean.getPointsNumber()) + 1) + "");//设置状态码到集合中是防止item回收复用时的默认图片
                        dataBean.setIsPoints("1");
                        // Rebinding now that isPoints is "1" sends this row through the else
                        // branch below, which removes this listener.
                        notifyDataSetChanged();
                        // position is the one captured at bind time, and doAgree returns it in the
                        // AGREE_OK message's arg1.
                        doAgree(dataBean.getCommentId(),position);//需要修改对应的数据库字段
                    }
                }
            });
        }else {
            holder.agreeView.setOnClickListener(null);
            // setOnClickListener, even with null, makes the view clickable, so clickability has to
            // be switched off after it and the order matters.
            holder.agreeView.setClickable(false);
        }
    }

    /**
     * The network call blocks, so it runs on a new Thread and reaches the UI only through mHandler
     * messages. The member id and login code are read from mSPUtils under the keys MemberId and
     * loginCode, and the local memberId shadows the field of the same name.
     */
    private void doAgree(final String commentId,final int position) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                if(mMyApplication == null){
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                }
                if(mSPUtils == null){
                    mSPUtils = mMyApplication.getSpUtils();
                }
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if(mOtherWebService == null){
                    mOtherWebService = new OtherWebService();
                }
                // A reply equal to "error" becomes SYSTEM_ERROR, and any other reply is parsed as
                // ShortResEntity JSON.
                String jsonStr = mOtherWebService.Ry_Total_CommentPoints_Add(commentId,memberId,loginCode);
                if("error".equals(jsonStr)){//服务器异常
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                }else {//成功，获取对象
                    if(mGson == null){
                        mGson = new Gson();
                    }
                    ShortResEntity shortResEntity = mGson.fromJson(jsonStr,ShortResEntity.class);
                    String ry_result = shortResEntity.getRy_result();
                    // Result codes map to messages: "88888" gives AGREE_OK with arg1 set to the
                    // position, "-55555" gives EXIT_APP, and any other value gives AGREE_FAIL.
                    if("88888".equals(ry_result)){//通讯成功
                        Message msg = new Message();
                        msg.arg1 = position;
                        msg.what = AGREE_OK;
                        mHandler.sendMessage(msg);
                    }else if("-55555".equals(ry_result)){//重新登录
                        mHandler.sendEmptyMessage(EXIT_APP);
                    }else {//服务器异常
                        mHandler.sendEmptyMessage(AGREE_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Built during adapter construction with the no-argument constructor, so it is bound to the
     * Looper of the constructing thread and handles doAgree's messages there rather than on the
     * worker thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case AGREE_OK:
                    break;

            }
        }
    };

    @Override
    public int getItemCount() {
        // One row per comment, so row index equals list index.
        return beanList.size();
    }


    /**
     * Finds the row's views once, when the holder is created, and scales the row with
     * AutoUtils.autoSize at that point only.
     */
    class EvaluateViewHolder extends RecyclerView.ViewHolder{
        public EvaluateViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            userIcon = (CircleImageView) itemView.findViewById(R.id.iv_user_icon_evaluate);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name_evaluate);
            timeTxt = (TextView) itemView.findViewById(R.id.tv_evaluate_time);
            contentTxt = (TextView) itemView.findViewById(R.id.tv_evaluate_content);
            agreeNums = (TextView) itemView.findViewById(R.id.tv_agree_nums);
            deleteTxt = (TextView) itemView.findViewById(R.id.tv_delete_evaluate);
            stars = (LinearLayout) itemView.findViewById(R.id.linear_stars);
            agreeView = (ImageView) itemView.findViewById(R.id.iv_agree_icon);
        }

        CircleImageView userIcon;
        TextView userName;
        TextView timeTxt;
        TextView contentTxt;
        TextView agreeNums;
        TextView deleteTxt;
        LinearLayout stars;
        ImageView agreeView;
    }
}
