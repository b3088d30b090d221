/*
 * Lets a logged-in member change their password after confirming a six-digit code sent by SMS.
 * Taps on the UI start background threads that call UserInfoWebService: first a member check, then
 * the code send, and later the password change. Each thread reports its outcome by sending an int
 * code to mHandler, which updates the UI on the main thread. The threads and the handler share the
 * generated code in random, the two click-guard flags, and the send time stored in SPUtils under
 * "validateStartChange". A code must be requested before committing, and the commit is refused
 * once five minutes have passed since the send.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;

/**
 * Screen for changing the password. Its own onClick routes the back arrow, the get-code button and
 * the commit button.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView forget_back;
    private TextView username, btnGetvalidateCode;
    private EditText validateCode,newPwd,newPwdConfirm;
    private Button btnCommit;
    /**
     * Created lazily inside whichever worker thread needs it first, so it is null until a request
     * has been made.
     */
    private UserInfoWebService mUserInfoWebService;

    private ImageView userIcon;

    private SPUtils spUtils;
    private MyApplication myApplication;
    private Gson gson;
    private String memberName;
    /**
     * Holds the last generated code, or "" before any code is requested. It is written by the send
     * thread and read on the main thread when the commit is checked.
     */
    private String random = "";
    private final SecureRandom secureRandom = new SecureRandom();

    //消息处理
    //获取到验证码
    private final int SEND_MSG_OK = 321;
    //获取错误
    private final int SEND_MSG_FAIL = 831;
    //用户未注册
    private final int USER_NOT_SIGN_UP = 681;
    //用户被禁用
    private final int USER_BANED = 157;
    //获取验证码时候的时间计数
    private final int TIME_COUNT = 651;
    //保存成功/失败
    private final int SAVE_OK = 423;
    private final int SAVE_FAIL = 715;
    //检测用户失败
    private final int USER_CHECK_FAIL = 939;
    //下线
    private final int EXIT_APP = 580;
    //服务器错误
    private final int SERVICE_ERROR = 372;
    //获取验证码时间间隔计数
    private int secondsNum;

    /**
     * Guard flags that block repeated taps while a request is in flight. Each handler outcome for
     * that request sets its flag back to false.
     */
    private boolean isSendMsgClick = false;
    private boolean isChangePwdClick = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        init();
        setClickListener();
    }

    private void setClickListener() {
        forget_back.setOnClickListener(this);
        btnGetvalidateCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    /**
     * Looks up every view and fills the header from stored login data. It must run before
     * setClickListener, which uses the views found here.
     */
    private void init() {
        forget_back = (ImageView) findViewById(R.id.change_pwd_back);
        username = (TextView) findViewById(R.id.change_username);
        validateCode = (EditText) findViewById(R.id.change_password_validate_code);
        btnGetvalidateCode = (TextView) findViewById(R.id.tv_change_pwd_get_validate_code);
        newPwd = (EditText) findViewById(R.id.change_password);
        newPwdConfirm = (EditText) findViewById(R.id.change_password_confirm);
        btnCommit = (Button) findViewById(R.id.iv_change_pwd_login);
        userIcon = (ImageView) findViewById(R.id.circle_user_icon);

        // The application and SPUtils are fetched only when still null. The worker threads and the
        // handler repeat the same check before using them.
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }

        if (spUtils == null) {
            spUtils = myApplication.getSpUtils();
        }
        // Shows the avatar from the stored URL. RGB_565 halves the bitmap memory, and img_error is
        // shown if loading fails.
        String iconUrl = spUtils.getString("MemberAvatarPath");
        Picasso.with(this).load(iconUrl).config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error).fit()
                .into(userIcon);

        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        if (spUtils == null) {
            spUtils = myApplication.getSpUtils();
        }
        // The stored login name is both displayed and sent as the member identifier in every web
        // service call.
        memberName = spUtils.getString("loginUserName");
        username.setText(memberName);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the three views registered in setClickListener reach this
        // switch.
        switch (view.getId()) {
            case R.id.change_pwd_back:
                removeActivity();
                break;
            case R.id.tv_change_pwd_get_validate_code:
                // Set before the network check and cleared again on every early exit. A second tap
                // during the request is therefore ignored.
                if (!isSendMsgClick) {
                    isSendMsgClick = true;
                    if (!NetUtils.isConnected(this)) {
                        isSendMsgClick = false;
                        T.shortToast(this, "请检查您的网络~");
                        return;
                    }
                    // Network calls run off the main thread. Results go back only through mHandler
                    // messages, and the thread never touches views directly.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (mUserInfoWebService == null) {
                                mUserInfoWebService = new UserInfoWebService();
                            }

                            // The service returns the literal string "error" when the call fails.
                            // Any other string is parsed as JSON into ShortResEntity.
                            String jsonStr = mUserInfoWebService.Ry_Vip_Member_CheckMemberInfo(memberName, "");
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                            } else {
                                L.v("soanwnv", jsonStr);
                                if (gson == null) {
                                    gson = new Gson();
                                }

                                ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                String ry_result = resEntity.getRy_result();
                                // "88888" means the member passed the check, so the code is
                                // generated and sent. "-10000" and "-10001" map to the
                                // not-registered and banned toasts, and any other result maps to a
                                // generic failure.
                                if ("88888".equals(ry_result)) {
                                    // getRandom appends to random, so it must be emptied first.
                                    // Otherwise a second request would produce a 12-digit code.
                                    random = "";
                                    random = getRandom();
                                    // The code is stored in random before the SMS result is known.
                                    // The send time, however, is saved only when SEND_MSG_OK
                                    // arrives.
                                    String jsonStr1 = mUserInfoWebService.Ry_Vip_Member_CAPTCHASend(memberName, "【维萨里】本次修改会员密码验证码是:" + random + "（修改会员密码验证码，请勿泄露）");
                                    if ("error".equals(jsonStr1)) {
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    } else {
                                        L.v("soanwnv", "jsonStr1====" + jsonStr1);
                                        ShortResEntity resEntity1 = gson.fromJson(jsonStr1, ShortResEntity.class);
                                        String ry_result1 = resEntity1.getRy_result();
                                        if ("88888".equals(ry_result1)) {
                                            mHandler.sendEmptyMessage(SEND_MSG_OK);
                                        } else {
                                            mHandler.sendEmptyMessage(SEND_MSG_FAIL);
                                        }
                                    }
                                } else if ("-10000".equals(ry_result)) {
                                    mHandler.sendEmptyMessage(USER_NOT_SIGN_UP);
                                } else if ("-10001".equals(ry_result)) {
                                    mHandler.sendEmptyMessage(USER_BANED);
                                } else {
                                    mHandler.sendEmptyMessage(USER_CHECK_FAIL);
                                }
                            }
                        }
                    }.start();
                }

                break;
            case R.id.iv_change_pwd_login:
                // Applies the same double-tap guard to the commit, reset on every early return and
                // handler outcome.
                if (!isChangePwdClick) {
                    isChangePwdClick = true;
                    if (!NetUtils.isConnected(this)) {
                        isChangePwdClick = false;
                        T.shortToast(this, "请检查您的网络~");
                        return;
                    }
                    String vCode = validateCode.getText().toString().trim();
                    final String pwdNew = newPwd.getText().toString().trim();
                    String pwdConfirm = newPwdConfirm.getText().toString().trim();
                    // Fields are trimmed first, so input made only of spaces counts as empty and
                    // is rejected here.
                    if ((TextUtils.isEmpty(vCode)) || (TextUtils.isEmpty(pwdNew)) || (TextUtils.isEmpty(pwdConfirm))) {
                        isChangePwdClick = false;
                        T.shortToast(this, "信息不完整！");
                    } else if (!pwdNew.equals(pwdConfirm)) {
                        T.shortToast(this, "两次输入的密码不一致！");
                        isChangePwdClick = false;
                    } else if (!random.equals(vCode)) {
                        isChangePwdClick = false;
                        T.shortToast(this, "验证码错误！");
                    } else {
                        // 验证码5分钟内有效
                        if (System.currentTimeMillis() - spUtils.getLong("validateStartChange", 0L) > 300000L) {
                            // Reached when more than 300000 ms (5 minutes) have passed since the
                            // saved send time. If no time was ever saved, the default of 0 makes
                            // the difference huge, so the code counts as expired.
                            isChangePwdClick = false;
                            T.shortToast(this, "验证码已过期,请重新获取");
                        } else {
                            // pwdNew is final so this anonymous thread can capture it.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    if (myApplication == null) {
                                        myApplication = (MyApplication) getApplication();
                                    }
                                    if (spUtils == null) {
                                        spUtils = myApplication.getSpUtils();
                                    }
                                    // The member id and login code saved at login are sent along
                                    // with the new password.
                                    String memberId = spUtils.getString("MemberId");
                                    String loginCode = spUtils.getString("loginCode");
                                    if (mUserInfoWebService == null) {
                                        mUserInfoWebService = new UserInfoWebService();
                                    }

                                    String jsonStr = mUserInfoWebService.Ry_Vip_Member_ModifyPwd(memberName, pwdNew, memberId, loginCode);
                                    if ("error".equals(jsonStr)) {
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    } else {
                                        if (gson == null) {
                                            gson = new Gson();
                                        }

                                        ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                        String ry_result = resEntity.getRy_result();
                                        // "88888" is success. "-55555" leads to EXIT_APP, and any
                                        // other value shows the generic save failure.
                                        if ("88888".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(SAVE_OK);
                                        } else if ("-55555".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(EXIT_APP);
                                        }else{
                                            mHandler.sendEmptyMessage(SAVE_FAIL);
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Appends six digits, each from 0 to 9, to random and returns the result. With random emptied
     * first, this gives a string such as "042917".
     */
    private String getRandom() {
        for (int i = 0; i < 6; i++) {
            random += String.valueOf(secureRandom.nextInt(10));
        }
        return random;
    }

    /**
     * Closes the screen through removeActivity after the default back handling, which matches the
     * back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the workers
     * are handled there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_MSG_OK:
                    T.longToast(ChangePwdActivity.this, "验证码已发送，5分钟内有效");
                    if (myApplication == null) {
                        myApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = myApplication.getSpUtils();
                    }
                    // This timestamp starts the five-minute validity window checked on commit.
                    long currentTime = System.currentTimeMillis();
                    spUtils.put("validateStartChange", currentTime);
                    // The countdown starts at 60. Each TIME_COUNT message subtracts one before
                    // showing the value, so the first label reads "59s", and the button is
                    // re-enabled on the message that reaches 0.
                    secondsNum = 60;
                    mHandler.sendEmptyMessage(TIME_COUNT);
                    btnGetvalidateCode.setTextColor(getResources().getColor(R.color.notValidate));
                    btnGetvalidateCode.setEnabled(false);
                    // The guard is cleared here, but taps stay blocked because the button is
                    // disabled until the countdown ends.
                    isSendMsgClick = false;
                    break;
                case SEND_MSG_FAIL:
                    isSendMsgClick = false;
                    T.longToast(ChangePwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case USER_CHECK_FAIL:
                    isSendMsgClick = false;
                    T.longToast(ChangePwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case USER_NOT_SIGN_UP:
                    isSendMsgClick = false;
                    T.longToast(ChangePwdActivity.this, "此账号尚未注册");
                    break;
                case USER_BANED:
                    isSendMsgClick = false;
                    T.longToast(ChangePwdActivity.this, "此账号暂被封禁");
                    break;
                // Reschedules itself every 1000 ms until secondsNum reaches 0. After the first
                // immediate message, that takes about 59 seconds.
                case TIME_COUNT:
                    secondsNum -= 1;
                    btnGetvalidateCode.setText(secondsNum + "s后重新发送");
                    if (secondsNum == 0) {
                        isSendMsgClick = false;
                        btnGetvalidateCode.setText("获取验证码");
                        btnGetvalidateCode.setTextColor(getResources().getColor(R.color
                                .loginTextPressed));
                        btnGetvalidateCode.setEnabled(true);
                    } else {
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
                case SAVE_FAIL:
                    isChangePwdClick = false;
                    T.longToast(ChangePwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case SAVE_OK:
                    isChangePwdClick = false;
                    // Downloads are paused before the app returns to the login screen, and every
                    // open activity is closed.
                    FileDownloader.getImpl().pauseAll();
                    T.longToast(ChangePwdActivity.this, "密码已修改");
                    startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
                    removeAllActivities();
                    break;
                // Shared by both requests, so it clears both guard flags.
                case SERVICE_ERROR:
                    isSendMsgClick = false;
                    isChangePwdClick = false;
                    T.longToast(ChangePwdActivity.this, "网络连接异常~");
                    break;
                // Posts a MessageEvent carrying 381 on the default EventBus, leaving the response
                // to its subscribers.
                case EXIT_APP:
                    MessageEvent messageEvent=new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };

}
