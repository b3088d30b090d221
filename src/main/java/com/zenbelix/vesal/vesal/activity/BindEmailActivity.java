/*
 * Lets the logged-in user bind an email address in two steps: request a six-digit code by email,
 * then confirm it. onClick checks the input on the UI thread, then starts a background thread that
 * calls UserInfoWebService and parses each JSON reply with Gson into ShortResEntity. Each outcome
 * is posted to mHandler as a message code, and mHandler updates the UI on the main thread. The
 * steps share the random and trim fields, two click flags that block repeat taps, and the SPUtils
 * keys emailValidateStart and inputEmailName, which are written when a code is sent and read on
 * confirm, so confirming only succeeds after a successful send.
 */
package com.zenbelix.vesal.vesal.activity;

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
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent whenever a web service call returns the string "error"; its handler clears both click
     * flags, so either step can be retried.
     */
    private static final int SERVICE_ERROR = 501;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private ImageView goBack;
    private Button btnConfirm;
    private EditText emailAddress;
    private EditText validateCode;
    private TextView getValidateCode;
    private ImageView userIcon;
    /**
     * Holds the code generated for the latest send; it starts empty, and confirm rejects an empty
     * typed code before comparing, so nothing can match before a code has been generated.
     */
    private String random = "";
    /**
     * Set when a tap starts a request and cleared on every validation failure and every handler
     * outcome, so taps made while a request is pending are ignored.
     */
    private boolean isSendMsgClick = false;
    private boolean isConfirmClick = false;
    private final int SEND_MSG_OK = 329;
    private final int SEND_MSG_FAIL = 838;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init looks up views by id.
        setContentView(R.layout.activity_bind_email);
        init();
        setListener();
    }

    private void setListener() {
        goBack.setOnClickListener(this);
        getValidateCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Binds the views, gets the shared preferences wrapper from the application, and loads the
     * stored avatar URL with Picasso, showing a loading image until it arrives and an error image
     * if it fails; RGB_565 uses two bytes per pixel, and fit() scales the image to the view's
     * bounds.
     */
    private void init() {
        goBack = (ImageView) findViewById(R.id.iv_bind_email_back);
        btnConfirm = (Button) findViewById(R.id.iv_bind_email_confirm);
        emailAddress = (EditText) findViewById(R.id.edit_bind_email_account);
        validateCode = (EditText) findViewById(R.id.edit_bind_email_validate_code);
        getValidateCode = (TextView) findViewById(R.id.tv_get_bind_email_validate_code);
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        //用户头像
        userIcon = (ImageView) findViewById(R.id.circle_user_icon);
        String iconUrl = mSPUtils.getString("MemberAvatarPath");
        Picasso.with(this)
                .load(iconUrl)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into(userIcon);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bind_email_back:
                removeActivity();
                break;
            case R.id.tv_get_bind_email_validate_code://发送验证码
                // Runs only when no send request is in flight; each early return below clears the
                // flag so the user can try again.
                if (!isSendMsgClick) {
                    isSendMsgClick = true;
                    //从sp获取用户信息用来后续判断
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    mSPUtils.getString("MemberPwd");
                    // The stored login user name; an entered address equal to it is rejected
                    // further down.
                    String oldBlindInfo = mSPUtils.getString("loginUserName");
                    // Stored in a field, not a local, because the worker thread sends to this
                    // address and the SEND_MSG_OK handler later saves it as inputEmailName.
                    trim = emailAddress.getText().toString().trim();
                    //输入为空验证
                    if (TextUtils.isEmpty(trim)) {
                        isSendMsgClick = false;
                        T.shortToast(this, "输入不能为空！");
                        return;
                    }

                    //邮箱地址验证
                    if (!Utils.isEmail(trim)) {
                        isSendMsgClick = false;
                        T.shortToast(this, "请输入正确的邮箱地址!");
                        return;
                    }

                    //网络连接验证
                    if (!NetUtils.isConnected(this)) {
                        isSendMsgClick = false;
                        T.shortToast(this, "请检查您的网络~");
                        return;
                    }

                    //邮箱重复验证
                    if (oldBlindInfo.equals(trim)) {
                        isSendMsgClick = false;
                        T.shortToast(this, "此邮箱已注册过！");
                        return;
                    }

                    //验证通过
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (mUserInfoWebService == null) {
                                mUserInfoWebService = new UserInfoWebService();
                            }
                            // First asks the service about the address; a code is generated and
                            // sent only when this check returns -10000.
                            String jsonStr = mUserInfoWebService.Ry_Vip_Member_CheckMemberInfo(trim, "");
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                            } else {
                                if (mGson == null) {
                                    mGson = new Gson();
                                }
                                ShortResEntity shortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                                String ry_result = shortResEntity.getRy_result();
                                //邮箱未被使用，发送验证码
                                if ("-10000".equals(ry_result)) {
                                    // getRandom appends to the field, so it is cleared first;
                                    // otherwise a second send after "123456" would build a
                                    // twelve-digit value like "123456" plus six new digits.
                                    random = "";
                                    random = getRandom();
                                    // The generated code is embedded in the text that the service
                                    // sends to the address.
                                    String jsonStr1 = mUserInfoWebService.Ry_Vip_Member_CAPTCHASend(trim, "【维萨里】本次会员绑定邮箱验证码是:" + random + "（绑定会员邮箱验证码，请勿泄露）");
                                    if ("error".equals(jsonStr1)) {
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    } else {
                                        L.v("soanwnv", "jsonStr1====" + jsonStr1);
                                        ShortResEntity shortResEntity1 = mGson.fromJson(jsonStr1, ShortResEntity.class);
                                        String ry_result1 = shortResEntity1.getRy_result();
                                        // A send result of 88888 counts as delivered, and any
                                        // other value counts as a failed send.
                                        if ("88888".equals(ry_result1)) {
                                            mHandler.sendEmptyMessage(SEND_MSG_OK);
                                        } else {
                                            mHandler.sendEmptyMessage(SEND_MSG_FAIL);
                                        }
                                    }
                                } else if ("88888".equals(ry_result)) {
                                    mHandler.sendEmptyMessage(USER_ALREADY_SIGN_UP);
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
            case R.id.iv_bind_email_confirm:
                // Same guard pattern as the send step, using isConfirmClick.
                if (!isConfirmClick) {
                    isConfirmClick = true;
                    //从sp获取用户信息用来后续判断
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    // The member id and login code from preferences are passed with the address to
                    // the bind call.
                    String memberId = mSPUtils.getString("MemberId");
                    String loginCode = mSPUtils.getString("loginCode");
                    // The address saved when the code was sent; a mismatch is rejected so that a
                    // code cannot bind an address other than the one it was mailed to.
                    String inputEmailName = mSPUtils.getString("inputEmailName");
                    String vCode = validateCode.getText().toString().trim();
                    String eAddress = emailAddress.getText().toString().trim();
                    if (TextUtils.isEmpty(vCode) || TextUtils.isEmpty(eAddress)) {
                        isConfirmClick = false;
                        T.shortToast(this, "输入不能为空！");
                        return;
                    }
                    //网络连接验证
                    if (!NetUtils.isConnected(this)) {
                        isConfirmClick = false;
                        T.shortToast(this, "请检查您的网络~");
                        return;
                    }
                    //两次邮箱输入一致验证
                    if (!inputEmailName.equals(eAddress)) {
                        isConfirmClick = false;
                        T.shortToast(this, "两次输入的邮箱不一致！");
                        return;
                    }
                    //验证码一致验证
                    if (!random.equals(vCode)) {
                        isConfirmClick = false;
                        T.shortToast(this, "验证码错误！");
                        return;
                    }
                    //时效性验证
                    long currentTime = System.currentTimeMillis();
                    long emailValidateStart = mSPUtils.getLong("emailValidateStart", 0);
                    if (currentTime - emailValidateStart > 5 * 60 * 1000) {
                        isConfirmClick = false;
                        T.shortToast(this, "验证码已过期,请重新获取");
                        return;
                    }

                    //验证通过
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (mUserInfoWebService == null) {
                                mUserInfoWebService = new UserInfoWebService();
                            }
                            String jsonStr = mUserInfoWebService.Ry_Vip_Member_Bind(eAddress, "2", memberId, loginCode);
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                            } else {
                                L.v("sdjakhflq", jsonStr);
                                if ("error".equals(jsonStr)) {
                                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                                } else {
                                    if (mGson == null) {
                                        mGson = new Gson();
                                    }
                                    ShortResEntity shortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                                    String ry_result = shortResEntity.getRy_result();
                                    // 88888 means bound, -55555 posts EXIT_APP, and any other
                                    // result is a bind failure.
                                    if ("88888".equals(ry_result)) {
                                        mHandler.sendEmptyMessage(BIND_OK);
                                    } else if ("-55555".equals(ry_result)) {
                                        mHandler.sendEmptyMessage(EXIT_APP);
                                    } else {
                                        mHandler.sendEmptyMessage(BIND_FAIL);
                                    }
                                }
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Appends six decimal digits from SecureRandom to the random field and returns the field;
     * building a string keeps leading zeros, so digits 0,4,7,1,9,2 give "047192". It depends on
     * the caller clearing random first.
     */
    private String getRandom() {
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            random = random + String.valueOf(secureRandom.nextInt(10));
        }
        return random;
    }

    /**
     * Seconds left before the code can be resent; set to 60 on a successful send and decremented
     * by TIME_COUNT.
     */
    private int secondsNum;
    private String trim;
    private UserInfoWebService mUserInfoWebService;
    private Gson mGson;
    private final int BIND_OK = 712;
    private final int BIND_FAIL = 371;
    private final int EXIT_APP = 580;
    private final int TIME_COUNT = 656;
    private final int USER_BANED = 157;
    private final int USER_CHECK_FAIL = 939;
    private final int USER_ALREADY_SIGN_UP = 156;
    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the main thread's Looper and handleMessage can safely touch views for the worker
     * threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each failure outcome from the send step clears isSendMsgClick so the button
                // works again.
                case USER_ALREADY_SIGN_UP://网络邮箱已被使用
                    isSendMsgClick = false;
                    T.longToast(BindEmailActivity.this, "此账号已注册");

                    break;
                case USER_BANED://账号已被封禁
                    isSendMsgClick = false;
                    T.longToast(BindEmailActivity.this, "此账号暂被封禁");

                    break;
                case USER_CHECK_FAIL://判断user情况失败
                case SEND_MSG_FAIL://验证码发送失败
                    isSendMsgClick = false;
                    T.longToast(BindEmailActivity.this, "未知错误，请稍后再试~");

                    break;
                // Used by both steps, so it clears both flags.
                case SERVICE_ERROR://网络错误
                    isSendMsgClick = false;
                    isConfirmClick = false;
                    T.shortToast(BindEmailActivity.this, "网络连接异常~");

                    break;
                // Decrements first, so starting from 60 the label shows 59s through 1s at
                // one-second intervals; at 0 it restores the original text and colour and
                // re-enables the control instead of scheduling another tick.
                case TIME_COUNT://重新发送倒计时
                    secondsNum--;
                    getValidateCode.setText(secondsNum + "s后重新发送");
                    if (secondsNum == 0) {
                        getValidateCode.setText("获取验证码");
                        getValidateCode.setTextColor(getResources().getColor(R.color.loginTextPressed));
                        getValidateCode.setEnabled(true);
                    } else {
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }

                    break;
                case SEND_MSG_OK://验证码发送成功
                    T.longToast(BindEmailActivity.this, "验证码已发送，5分钟内有效");
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    // Records the send time and target address that the confirm step checks for
                    // expiry and address match.
                    long currentTime = System.currentTimeMillis();
                    mSPUtils.put("emailValidateStart", currentTime);
                    mSPUtils.put("inputEmailName", trim);
                    secondsNum = 60;
                    // Starts the countdown at once; the control stays disabled until the countdown
                    // reaches 0.
                    mHandler.sendEmptyMessage(TIME_COUNT);
                    getValidateCode.setTextColor(getResources().getColor(R.color.notValidate));
                    getValidateCode.setEnabled(false);
                    isSendMsgClick = false;

                    break;
                case BIND_OK://绑定成功
                    isConfirmClick = false;
                    T.shortToast(BindEmailActivity.this, "已绑定邮箱");
                    // Copies the address the code was sent to into MemberEmail before leaving the
                    // screen.
                    mSPUtils.put("MemberEmail", mSPUtils.getString("inputEmailName"));
                    removeActivity();

                    break;
                case BIND_FAIL://绑定失败
                    isConfirmClick = false;
                    T.shortToast(BindEmailActivity.this, "未知错误，绑定失败~");

                    break;
                case EXIT_APP://通知退出应用
                    // Posts a MessageEvent carrying 381 on the default EventBus so that its
                    // subscribers can react.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);

                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Calls removeActivity after the default back handling, matching the back button at the
        // top of the screen.
        super.onBackPressed();
        removeActivity();
    }
}
