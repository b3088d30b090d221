/*
 * Shows the user's profile screen: avatar, nickname, a message badge, an update red dot and rows
 * that open other screens. The layout is inflated once in onCreate, using the context saved in
 * onAttach, so onAttach must run before it. onCreateView only hands back that view, and
 * onViewCreated then fills the nickname and wires most click listeners. The avatar path, nickname
 * and update flag come from the application's SPUtils, fetched lazily by whichever callback needs
 * them first. The avatar is refreshed on a "changeUserAvatar" bus event or from a Base64 image
 * returned through onActivityResult.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.Constants;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.AboutUsActivity;
import com.zenbelix.vesal.vesal.activity.OrderInfoActivity;
import com.zenbelix.vesal.vesal.activity.OwnedActivity;
import com.zenbelix.vesal.vesal.activity.UserMessageActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.custom.BadgeView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment {


    /**
     * Fetched lazily together with mSPUtils; every use first checks both for null and fills them
     * from the application context.
     */
    private MyApplication mMyApplication;
    private UserInfoWebService mUserInfoWebService;
    /**
     * Badge drawn over the myMessage label showing the message count; hidden by a "noMessage"
     * event.
     */
    private BadgeView mBadgeView;
    private TextView myMessage;
    private Context mContext;
    /**
     * Inflated once in onCreate and returned from every onCreateView call on this instance.
     */
    private View mView;

    private SPUtils mSPUtils;
    private ImageView mUserIcon;
    private TextView mUserNickname;
    private RelativeLayout mRelativeAboutUs;
    private RelativeLayout mRelativeShoppingCart;
    private TextView mTextEditMyInfo;
    private RelativeLayout mRelativeMessage;
    /**
     * Red dot shown when the stored "isUpdate" flag is true; nothing in this class hides it again.
     */
    private ImageView iv_msg_red_dot;

    /**
     * Runs on the main thread as the subscriber annotation requests, so views can be touched
     * directly; messages with any other text are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        if ("noMessage".equals(msg.getMsg())) {
            mBadgeView.setVisibility(View.GONE);
        }else if("changeUserAvatar".equals(msg.getMsg())) {
            // These null guards let the event work even if no other callback has filled the fields
            // yet.
            if (mMyApplication == null) {
                mMyApplication = (MyApplication) mContext.getApplicationContext();
            }
            if (mSPUtils == null) {
                mSPUtils = mMyApplication.getSpUtils();
            }
            String avatarPath = mSPUtils.getString("MemberAvatarPath");
            // RGB_565 stores two bytes per pixel instead of four; fit() waits until the ImageView
            // is measured and scales to its size, showing the loading image meanwhile and the
            // error image on failure.
            Picasso.with(mContext).load(avatarPath).config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading)
                    .error(R.mipmap.img_error)
                    .fit()
                    .into(mUserIcon);
        }
    }

    @Override
    protected void loadDatas() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreate, which inflates the layout before any view callback runs.
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No parent is passed, so the root element's layout_ attributes are dropped; the same view
        // object is reused afterwards.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_user, null);
        init(mView);
        // Created once per instance; MSG_COUNT is read only here, so a later change of the count
        // shows only after another setText.
        if (mBadgeView == null) {
            mBadgeView = new BadgeView(mContext);
        }
        mBadgeView.setTargetView(myMessage);
        mBadgeView.setText(Constants.MSG_COUNT);
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) mContext.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Same avatar load as the "changeUserAvatar" event, done once at creation.
        String avatarPath = mSPUtils.getString("MemberAvatarPath");
        Picasso.with(mContext).load(avatarPath).config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into(mUserIcon);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating with the given inflater and
        // container.
        return mView;
    }

    private void init(View view) {
        // Large background images are decoded through Utils.decodeLargeResourceImage and set in
        // code rather than from XML.
        RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.relative_user_bg);
        Drawable headBgDrawable = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.user_center_head_bg);
        bg.setBackground(headBgDrawable);
        myMessage = (TextView) view.findViewById(R.id.tv_my_message);
        mUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        mUserNickname = (TextView) view.findViewById(R.id.user_nickname);
        mRelativeAboutUs = (RelativeLayout) view.findViewById(R.id.relative_about_us);
        mRelativeShoppingCart = (RelativeLayout) view.findViewById(R.id.software_shopping_cart);
        mTextEditMyInfo = (TextView) view.findViewById(R.id.txt_edit_my_info);
        Drawable settingDrawable = Utils.decodeLargeResourceImage(getResources(), R.mipmap.user_setting);
        mTextEditMyInfo.setBackground(settingDrawable);
        mRelativeMessage = (RelativeLayout) view.findViewById(R.id.my_message_container);
        iv_msg_red_dot = (ImageView) view.findViewById(R.id.iv_user_about_vesal_msg);

        RelativeLayout own = (RelativeLayout) view.findViewById(R.id.relative_owned_container);
        // The owned row is wired here; the remaining rows get their listeners in onViewCreated
        // after null checks.
        own.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的版块,即我的软件
                Intent intent = new Intent(mContext, OwnedActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) mContext.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }

        // A missing flag counts as false, leaving the dot as the layout defines it.
        boolean isUpdate = mSPUtils.getBoolean("isUpdate", false);
        if (isUpdate) {
            iv_msg_red_dot.setVisibility(View.VISIBLE);
        }
        if (mUserNickname != null) {
            // Reads the nickname stored under "MemberName" through the hosting activity's
            // application, skipping the update when either lookup gives null.
            MyApplication temp = (MyApplication) getActivity().getApplication();
            if (temp != null) {
                SPUtils spUtils = temp.getSpUtils();
                if (spUtils != null) {
                    mUserNickname.setText(spUtils.getString("MemberName"));
                }
            }
        }

        if (mRelativeAboutUs != null) {
            setAboutUsClick();
        }
        if (mRelativeShoppingCart != null) {
            setShoppingCartClick();
        }

        if (mTextEditMyInfo != null) {
            setEditInfoClick();
        }
        if (mRelativeMessage != null) {
            setMessageClick();
        }
    }

    private void setMessageClick() {
        mRelativeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserMessageActivity.class));
            }
        });
    }

    private void setEditInfoClick() {
        mTextEditMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only posts "drawerlayoutopen" on the default bus; opening the drawer is
                // left to whichever subscriber handles that text.
                MessageEvent msg = new MessageEvent();
                msg.setMsg("drawerlayoutopen");
                EventBus.getDefault().post(msg);
            }
        });
    }

    private void setShoppingCartClick() {
        mRelativeShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, OrderInfoActivity.class));
            }
        });
    }

    private void setAboutUsClick() {
        mRelativeAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AboutUsActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("tga", "onActivityResult: " + requestCode + "|" + resultCode);
        // Only a result where both codes are 100 is handled: (100, 100) updates the icon and
        // nickname, while (100, RESULT_OK) is ignored.
        if (resultCode==100 && requestCode == 100) {
            String userIcon = data.getStringExtra("bitmap");
            if (mUserIcon!=null) {
                // An empty "bitmap" extra keeps the current icon, and so does one that decodes to
                // null.
                if (!userIcon.equals("")){
                    Bitmap bmp = convertStringToIcon(userIcon);
                    if (bmp != null) {
                        mUserIcon.setImageBitmap(bmp);
                    }
                }
            }
            if (mUserNickname != null) {
                // The nickname is replaced even when the icon is kept.
                mUserNickname.setText(data.getStringExtra("userNickname"));
            }
        }
    }

    /*将图片从string转成bitmap*/
    public Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, caught below, and bytes that are not
            // an image make decodeByteArray return null, so callers must check the result for
            // null.
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
