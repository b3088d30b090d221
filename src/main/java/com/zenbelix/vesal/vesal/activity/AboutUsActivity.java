package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.custom.BadgeView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于我们的界面
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication mMyApplication;
    private SPUtils mSPUtils;

    private ImageView mImageBack;   //返回
    private LinearLayout mUsefulIntroduce;
    private LinearLayout mGetNewVersino;    //获取新版本
    private LinearLayout mFeedBack;     //反馈建议
    private TextView mAppVersion;   //app版本号
    private TextView mCopyRight;    //版权
    private TextView checkNewVersion;   //更新提示
    private TextView mReadMoreProtocol; //更多协议内容

    /**
     * Read from preferences in init and not read again, so a flag changed elsewhere shows here
     * only after the screen is created again.
     */
    private boolean isUpdate;   //是否有新版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
    }

    private void init() {
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mUsefulIntroduce = (LinearLayout) findViewById(R.id.linear_useful_introduce);
        mGetNewVersino = (LinearLayout) findViewById(R.id.linear_get_new_version);
        mFeedBack = (LinearLayout) findViewById(R.id.linear_feed_back);
        mAppVersion = (TextView) findViewById(R.id.txt_app_version);
        mAppVersion.setText("维萨里 "+Utils.getAppVersionName(this));
        mCopyRight = (TextView) findViewById(R.id.txt_copy_right);
        checkNewVersion = (TextView) findViewById(R.id.tv_check_new_version);
        mReadMoreProtocol = (TextView) findViewById(R.id.txt_about_us_read_more_protocol);
        ImageView imageView = (ImageView) findViewById(R.id.image_app_icon);
        Drawable drawable = Utils.decodeLargeResourceImage(getResources(), R.mipmap.about_us_icon);
        imageView.setImageDrawable(drawable);
        // The application and preference helper are fetched only while still null, so these
        // lookups run once per activity instance.
        if (mMyApplication==null){
            mMyApplication= (MyApplication) getApplication();
        }
        if (mSPUtils==null){
            mSPUtils=mMyApplication.getSpUtils();
        }
        // A missing key reads as false, so the badge stays hidden and the update row only shows a
        // toast.
        isUpdate=mSPUtils.getBoolean("isUpdate",false);
        if (isUpdate){
            BadgeView badgeView = new BadgeView(this);
            badgeView.setTargetView(checkNewVersion);
            badgeView.setText("NEW");
        }
        updateCopyRightYear(mCopyRight);
        bindClick();
    }

    private void bindClick() {
        mImageBack.setOnClickListener(this);
        mGetNewVersino.setOnClickListener(this);
        mUsefulIntroduce.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
        mReadMoreProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                removeActivity();
                break;
            case R.id.linear_useful_introduce:  //产品特色与功能介绍
                startActivity(new Intent(this,VersionHistoryActivity.class));
                break;
            case R.id.linear_feed_back:     //反馈意见界面
                startActivity(new Intent(this,UserFeedBackActivity.class));
                break;
            case R.id.linear_get_new_version:   //获取新版本
                if (isUpdate){
                    startActivity(new Intent(this,NewVersionActivity.class));
                }else{
                    T.shortToast(this,"当前已是最新版本~");
                }
                break;
            case R.id.txt_about_us_read_more_protocol:  //更多协议
                startActivity(new Intent(this,UserProtocolActivity.class));
                break;
        }

    }

    /**
     * 自动更改版权年份
     * @param v 需要修改的TextView
     */
    private void updateCopyRightYear(TextView v){
        // Every occurrence of the literal 2017 in the current text is replaced by the four-digit
        // current year, taken in the device's default locale and time zone. Text without it is set
        // back unchanged.
        SimpleDateFormat sDateFormat  = new SimpleDateFormat("yyyy");
        String date = sDateFormat.format(new Date());
        String temp = v.getText().toString().replace("2017", date);
        L.e("tag",date);
        v.setText(temp);
    }

    /**
     * Calls removeActivity after the default back handling, the same step the back arrow runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
