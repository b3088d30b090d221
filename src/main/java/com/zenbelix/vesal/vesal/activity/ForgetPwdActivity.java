/*
 * Resets a forgotten password in two steps, each run on a background thread that reports back to
 * the UI thread by sending message codes to mHandler. Requesting a code first checks the account
 * with the web service, then generates a six-digit code locally and asks the service to deliver
 * it; on success the handler stores the send time and account name in SPUtils and starts a
 * 60-second countdown on the request button. Committing validates the form, compares the typed
 * code with the field random, checks the five-minute window and the stored account name, then
 * calls the modify-password service. The flags isSendMsgClick and isChangePwdClick block repeat
 * taps until a validation failure or a handler case releases them.
 */
package com.zenbelix.vesal.vesal.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView forget_back;
    private EditText username;//用户名
    private EditText validateCode;//验证码
    private TextView btnGetvalidateCode;//获取验证码的按钮
    private EditText newPwd;//新密码
    private EditText newPwdConfirm;//确定新密码
    private Button btnCommit;

    /**
     * Holds the last generated code and stays empty until an account check passes, so a commit
     * before any send fails the code comparison, since an empty typed code is already rejected by
     * the form check.
     */
    private String random = "";//验证码
    /**
     * Message codes for mHandler; they only need to differ from each other, because what each one
     * does is decided by the switch in handleMessage.
     */
    private final int SEND_MSG_OK = 321,//发送短信成功
            SEND_MSG_FAIL = 831,//发送短信失败
            USER_NOT_SIGN_UP = 681,//用户没有注册
            USER_BANED = 157,//用户已被禁封
            TIME_COUNT = 651,//时间倒计时
            SAVE_OK = 423,//修改密码成功
            SAVE_FAIL = 715,//修改密码失败
            USER_CHECK_FAIL = 939,//查看用户信息失败
            EXIT_APP = 580,//当前应用登录异常
            SERVICE_ERROR = 983;//服务器出错

    /**
     * Guard flags set on tap and cleared on each validation failure and by the handler cases that
     * end a request; while one is true, further taps on its button are ignored.
     */
    private boolean isSendMsgClick = false,//是否点击了发送短信请求
            isChangePwdClick = false;//是否点击了修改密码请求
    private Gson gson;
    private MyApplication myApplication;
    private SPUtils spUtils;
    /**
     * Account read at send time; the worker thread uses it for both service calls and SEND_MSG_OK
     * stores it as forgetPwdName for the commit check.
     */
    private String name1;//保存到本地的用户名
    /**
     * Seconds left in the resend countdown, set to 60 by SEND_MSG_OK and lowered by one on each
     * TIME_COUNT message.
     */
    private int secondsNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // init must run before setClickListener, because the listeners are attached to the views
        // that init looks up.
        init();
        setClickListener();
    }

    private void setClickListener() {
        forget_back.setOnClickListener(this);
        btnGetvalidateCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    private void init() {
        LinearLayout bg = (LinearLayout) findViewById(R.id.linear_forget_bg);
        Drawable drawable = Utils.decodeLargeResourceImage(getResources(), R.mipmap.login_bg);
        bg.setBackground(drawable);

        forget_back = (ImageView) findViewById(R.id.forget_pwd_back);
        username = (EditText) findViewById(R.id.forget_username);
        validateCode = (EditText) findViewById(R.id.forget_password_validate_code);
        btnGetvalidateCode = (TextView) findViewById(R.id.tv_forget_pwd_get_validate_code);
        newPwd = (EditText) findViewById(R.id.forget_password);
        newPwdConfirm = (EditText) findViewById(R.id.forget_password_confirm);
        btnCommit = (Button) findViewById(R.id.iv_forget_pwd_login);
    }

    /**
     * Created lazily by whichever background request runs first and reused after that.
     */
    private UserInfoWebService mUserInfoWebService;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pwd_back:
                finish();
                break;
            case R.id.tv_forget_pwd_get_validate_code:
                // Ignores taps while a send request is in flight; every early exit below resets
                // the flag so the user can try again.
                if (isSendMsgClick) {
                    break;
                }
                isSendMsgClick = true;
                if (!NetUtils.isConnected(this)) {
                    isSendMsgClick = false;
                    T.shortToast(this, "请检查您的网络~");
                    break;
                }
                name1 = username.getText().toString().trim();
                if (TextUtils.isEmpty(name1)) {
                    isSendMsgClick = false;
                    T.shortToast(this, "请输入账号！");
                    break;
                }
                // Either a phone number or an email address is accepted as the account, and the
                // same string goes to both service calls.
                if (!Utils.isMobile(name1) && !Utils.isEmail(name1)) {
                    isSendMsgClick = false;
                    T.shortToast(this, "请输入手机号或邮箱!");
                    break;
                }
                //发送短信的逻辑
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (mUserInfoWebService == null) {
                            mUserInfoWebService = new UserInfoWebService();
                        }
                        // The string "error" is how the service reports a failed call; it maps to
                        // SERVICE_ERROR, otherwise the reply is parsed as JSON.
                        String jsonStr = mUserInfoWebService.Ry_Vip_Member_CheckMemberInfo(name1, "");
                        if ("error".equals(jsonStr)) {
                            mHandler.sendEmptyMessage(SERVICE_ERROR);
                        } else {
                            L.v("soanwnv", jsonStr);
                            if (gson == null) {
                                gson = new Gson();
                            }
                            ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                            String ry_result = resEntity.getRy_result();
                            // Only a result of 88888 goes on to send a code; -10000 and -10001 get
                            // their own messages and any other result falls to USER_CHECK_FAIL.
                            if ("88888".equals(ry_result)) {//用户存在；
                                // Clearing first matters because getRandom appends to random:
                                // without it a second request would turn an old 123456 into a
                                // twelve-digit code.
                                random = "";//每次用随机数之前，先将random变量清空
                                random = getRandom();
                                //发送验证码接口
                                String content = "【维萨里】本次找回密码的验证码是:" + random + "（找回密码验证码，请勿泄露）";
                                String jsonStr1 = mUserInfoWebService.Ry_Vip_Member_CAPTCHASend(name1, content);
                                if ("error".equals(jsonStr1)) {
                                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                                } else {
                                    L.v("soanwnv", "jsonStr1====" + jsonStr1);
                                    ShortResEntity resEntity1 = gson.fromJson(jsonStr1, ShortResEntity.class);
                                    String ry_result1 = resEntity1.getRy_result();
                                    // SEND_MSG_OK is sent only when both the account check and the
                                    // send return 88888.
                                    if ("88888".equals(ry_result1)) {
                                        mHandler.sendEmptyMessage(SEND_MSG_OK);
                                    } else {
                                        mHandler.sendEmptyMessage(SEND_MSG_FAIL);
                                    }
                                }
                            } else if ("-10000".equals(ry_result)) {//用户未注册
                                mHandler.sendEmptyMessage(USER_NOT_SIGN_UP);
                            } else if ("-10001".equals(ry_result)) {//用户被禁封
                                mHandler.sendEmptyMessage(USER_BANED);
                            } else {//查看用户信息失败
                                mHandler.sendEmptyMessage(USER_CHECK_FAIL);
                            }
                        }
                    }
                }.start();
                break;
            case R.id.iv_forget_pwd_login:
                if (isChangePwdClick) {
                    break;
                }
                isChangePwdClick = true;
                if (!NetUtils.isConnected(this)) {
                    isChangePwdClick = false;
                    T.shortToast(this, "请检查您的网络~");
                    break;
                }
                String name2 = username.getText().toString().trim();
                String vCode = validateCode.getText().toString().trim();
                String pwdNew = newPwd.getText().toString().trim();
                String pwdConfirm = newPwdConfirm.getText().toString().trim();
                if (myApplication == null) {
                    myApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = myApplication.getSpUtils();
                }
                // Account saved by SEND_MSG_OK when the code was sent, used below to make sure the
                // typed account has not changed since.
                String forgetPwdName = spUtils.getString("forgetPwdName");
                // Checks run in a fixed order: all fields filled, passwords equal, code equal,
                // code under five minutes old, same account; the first failure shows its toast and
                // releases the guard flag.
                if (TextUtils.isEmpty(name2) || TextUtils.isEmpty(vCode) || TextUtils.isEmpty(pwdNew) || TextUtils.isEmpty(pwdConfirm)) {
                    isChangePwdClick = false;
                    T.shortToast(this, "信息不完整！");
                    break;
                }
                if (!pwdNew.equals(pwdConfirm)) {//两次密码输入不一致
                    isChangePwdClick = false;
                    T.shortToast(this, "两次输入的密码不一致！");
                    break;
                }
                if (!random.equals(vCode)) {
                    isChangePwdClick = false;
                    T.shortToast(this, "验证码错误！");
                    break;
                }
                // 5 * 60 * 1000 is 300000 ms, so a code sent at time T is accepted until T +
                // 300000; with no stored send time the default 0 makes the difference the whole
                // current epoch time, which counts as expired.
                if (System.currentTimeMillis() - spUtils.getLong("validateStartForget", 0L) > 5 * 60 * 1000) {//验证码失效
                    isChangePwdClick = false;
                    T.shortToast(this, "验证码已过期,请重新获取");
                    break;
                }
                // Stops a code sent to one account from being used to reset a different account
                // typed in afterwards.
                if (!forgetPwdName.equals(name2)) {
                    isChangePwdClick = false;
                    T.shortToast(this, "手机号或邮箱不正确！");
                    break;
                }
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
                        // MemberId and loginCode are read from preferences as already stored and
                        // passed unchanged to the modify call.
                        String memberId = spUtils.getString("MemberId");
                        String loginCode = spUtils.getString("loginCode");
                        //更改密码接口
                        if (mUserInfoWebService == null) {
                            mUserInfoWebService = new UserInfoWebService();
                        }
                        String jsonStr = mUserInfoWebService.Ry_Vip_Member_ModifyPwd(name2, pwdNew, memberId, loginCode);
                        if ("error".equals(jsonStr)) {
                            mHandler.sendEmptyMessage(SERVICE_ERROR);
                        } else {
                            L.v("jsuoqoca", jsonStr);
                            if (gson == null) {
                                gson = new Gson();
                            }
                            ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                            String ry_result = resEntity.getRy_result();
                            // 88888 means success, -55555 leads to EXIT_APP, and any other result
                            // is SAVE_FAIL.
                            if ("88888".equals(ry_result)) {//更改密码成功
                                mHandler.sendEmptyMessage(SAVE_OK);
                            } else if ("-55555".equals(ry_result)) {//当前应用登录异常
                                mHandler.sendEmptyMessage(EXIT_APP);
                            } else {//更改密码失败
                                mHandler.sendEmptyMessage(SAVE_FAIL);
                            }
                        }
                    }
                }.start();
                break;
        }
    }

    /**
     * Appends six digits, each 0 to 9 from SecureRandom, to the field random and returns it, so
     * the caller must clear random first; digits are joined as strings, so leading zeros stay, for
     * example 0, 4, 7, 1, 9, 3 gives "047193".
     */
    private String getRandom() {
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            random += String.valueOf(secureRandom.nextInt(10));
        }
        return random;
    }

    /**
     * Built on the thread that constructs the activity, so handleMessage runs on the UI thread and
     * may touch views, while the worker threads only post message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_MSG_OK://发送短信成功
                    T.longToast(ForgetPwdActivity.this, "验证码已发送，5分钟内有效");
                    if (myApplication == null) {
                        myApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = myApplication.getSpUtils();
                    }
                    long validateStart = System.currentTimeMillis();
                    // Stores the send time and account so the commit path can enforce the
                    // five-minute window and the same-account rule.
                    spUtils.put("validateStartForget", validateStart);
                    spUtils.put("forgetPwdName", name1);
                    secondsNum = 60;
                    // Starts the countdown at once: the first TIME_COUNT shows 59s, and each later
                    // one is posted a second after the one before.
                    mHandler.sendEmptyMessage(TIME_COUNT);
                    btnGetvalidateCode.setTextColor(getResources().getColor(R.color.notValidate));
                    btnGetvalidateCode.setEnabled(false);
                    // The button stays disabled for the whole countdown, so clearing the flag here
                    // does not allow a second send.
                    isSendMsgClick = false;
                    break;
                case TIME_COUNT://倒计时
                    // Trace: 60 becomes 59 on the first message, and the sixtieth message reaches
                    // 0, restores the label, colour and enabled state, and posts nothing further.
                    secondsNum--;
                    btnGetvalidateCode.setText(secondsNum + "s后重新发送");
                    if (secondsNum == 0) {
                        isSendMsgClick = false;
                        btnGetvalidateCode.setText("获取验证码");
                        btnGetvalidateCode.setTextColor(getResources().getColor(R.color.loginTextPressed));
                        btnGetvalidateCode.setEnabled(true);
                        break;
                    }
                    mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    break;
                case SEND_MSG_FAIL://发送短信失败
                    isSendMsgClick = false;
                    T.longToast(ForgetPwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case USER_NOT_SIGN_UP://用户未注册
                    isSendMsgClick = false;
                    T.longToast(ForgetPwdActivity.this, "此账号尚未注册");
                    break;
                case USER_BANED://用户被禁封
                    isSendMsgClick = false;
                    T.longToast(ForgetPwdActivity.this, "此账号暂被封禁");
                    break;
                case USER_CHECK_FAIL://查看用户信息失败
                    isSendMsgClick = false;
                    T.longToast(ForgetPwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case SAVE_OK://保存成功
                    isChangePwdClick = false;
                    T.longToast(ForgetPwdActivity.this, "密码已修改");
                    // Closes the screen once the password has been changed.
                    finish();
                    break;
                case SAVE_FAIL://保存失败
                    isChangePwdClick = false;
                    T.longToast(ForgetPwdActivity.this, "未知错误，请稍后再试~");
                    break;
                case EXIT_APP://当前应用异常
                    // Posts a MessageEvent carrying 381 on the default EventBus for its
                    // subscribers to handle; no toast is shown for this case.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case SERVICE_ERROR://服务器异常
                    // SERVICE_ERROR can come from either request, so it clears both guard flags.
                    isSendMsgClick = false;
                    isChangePwdClick = false;
                    T.longToast(ForgetPwdActivity.this, "网络连接异常~");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also calls removeActivity from BaseActivity after the default back handling, which the
        // back arrow at forget_pwd_back, calling only finish, does not do.
        removeActivity();
    }
}
