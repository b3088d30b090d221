/*
 * Login screen that collects a user name and password and sends them to the user web service on a
 * background thread, along with a freshly built login code and a hashed device id. The worker maps
 * the server's result code to a message for mHandler. On success the handler writes the returned
 * profile, the login code and an encrypted password into shared preferences, opens MainActivity
 * and removes this screen; other replies show a message. The loginClick flag links the click
 * handler and the handler: it is set when a login starts and cleared on every path that ends one,
 * so only one request runs at a time. The saved user name pre-fills the field on the next launch.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.LoginMsgEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.CryptUtil;
import com.zenbelix.vesal.vesal.utils.EncryptUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText username, password;
    /**
     * name and pwd are set on the UI thread at tap time and read later by the worker thread and by
     * the LOGIN_OK branch, so they must still hold the submitted values when the reply arrives.
     */
    private String name; //用户名
    private String pwd; //用户密码
    private String pwdEncrypt; //加密后密码
    /**
     * Built on the worker thread for each attempt and saved under the loginCode key on success;
     * JoinClassActivty reads it back and sends it with MemberId.
     */
    private String loginCode; //登录码
    private MyApplication mMyApplication;
    private SPUtils spUtils;
    private MessageEvent messageEvent;

    /**
     * Handler message codes; the values only need to differ from each other and are unrelated to
     * the server's result codes.
     */
    private final int LOGIN_OK = 392; //登录成功
    private final int LOGIN_NOT_SIGN_UP = 188;  //账号尚未注册
    private final int LOGIN_USER_BANED = 378;  //此账号暂被禁用
    private final int LOGIN_PWD_INCORRECT = 461;  //密码不正确
    private final int LOGIN_FAIL = 721;  //登录失败
    private final int SERVICE_ERROR = 412;  //链接异常

    /**
     * Accumulator for getRandom, which appends to it; it is reset to empty before each login code
     * is built.
     */
    private String random = "";
    /**
     * Stops repeated taps from starting parallel logins; it stays true from the tap until the
     * handler or an early check ends the attempt.
     */
    private boolean loginClick = false;
    private TextView register_user, forget_pwd;
    private Button iv_login;
    private UserInfoWebService mUserInfoWebService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is shown with the status
        // bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        MyApplication m = (MyApplication) getApplication();
        L.v("dsahdijlw", m.activityList.size() + "|");
        init();
        initClickListener();

        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (spUtils == null) {
            spUtils = mMyApplication.getSpUtils();
        }

        // Pre-fills the user name that the LOGIN_OK branch saved, so a returning user only has to
        // type the password.
        String mMemberName = spUtils.getString("loginUserName");
        if (mMemberName != null || !"".equals(mMemberName)){
            username.setText(mMemberName);
        }
    }

    private void initClickListener() {
        forget_pwd.setOnClickListener(this);
        register_user.setOnClickListener(this);
        iv_login.setOnClickListener(this);
    }

    private void init() {
        RelativeLayout loginBg = (RelativeLayout) findViewById(R.id.relative_login_bg);
        // Both images are decoded through Utils.decodeLargeResourceImage and set in code instead
        // of being referenced from the layout.
        Drawable drawable = Utils.decodeLargeResourceImage(getResources(), R.mipmap.login_bg);
        loginBg.setBackground(drawable);

        ImageView loginLogo = (ImageView) findViewById(R.id.iv_login_logo);
        Drawable drawable1 = Utils.decodeLargeResourceImage(getResources(), R.mipmap.login_logo);
        loginLogo.setImageDrawable(drawable1);
        iv_login = (Button) findViewById(R.id.iv_login);
        register_user = (TextView) findViewById(R.id.tv_sign_up);

        forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        username = (EditText) findViewById(R.id.et_username);
        password = (EditText) findViewById(R.id.et_password);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
        String date = sDateFormat.format(new java.util.Date());
        TextView copyRightYear = (TextView) findViewById(R.id.txt_copy_right_year);
        String temp = copyRightYear.getText().toString().replace("2017", date);
        L.e("tag", date);
        copyRightYear.setText(temp);


    }


    /**
     * Bound to the main looper because it is created during construction on the UI thread; every
     * branch clears loginClick, including the success branch before this screen is removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_OK:
                    // msg.obj is the first DataBean of the reply's data list, which the worker
                    // sets on result code 88888.
                    LoginMsgEntity.DataBean userData = (LoginMsgEntity.DataBean) msg.obj;
                    //获取偏好设置
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = mMyApplication.getSpUtils();
                    }
                    // The password is stored only after passing through CryptUtil.encryptPwd,
                    // under the MemberPwd key.
                    pwdEncrypt = CryptUtil.encryptPwd(pwd);
                    //再保存一次用户名
                    spUtils.put("loginUserName", name);
                    //保存登录信息
                    spUtils.put("MemberHeadImg", userData.getMemberHeadImg());
                    // This is the code generated for this attempt and accepted by the server;
                    // later service calls send it together with MemberId.
                    spUtils.put("loginCode", loginCode);
                    spUtils.put("MemberId", userData.getMemberId());
                    spUtils.put("MemberTel", userData.getMemberTel());
                    spUtils.put("MemberEmail", userData.getMemberEmail());
                    spUtils.put("MemberName", userData.getMemberName());
                    spUtils.put("MemberPwd", pwdEncrypt);
                    spUtils.put("MemberGender", userData.getMemberGender());
                    spUtils.put("MemberBirthday", userData.getMemberBirthday());
                    spUtils.put("MemberAvatarPath", userData.getMemberAvatarPath());
                    spUtils.put("Province", userData.getProvince());
                    spUtils.put("City", userData.getCity());
                    spUtils.put("Area", userData.getArea());
                    spUtils.put("Address", userData.getAddress());
                    spUtils.put("MemberIdentity", userData.getMemberIdentity());
                    spUtils.put("InvitationCode", userData.getInvitationCode());
                    spUtils.put("IntegralNumber", userData.getIntegralNumber());
                    spUtils.put("UniversityName", userData.getUniversityName());
                    spUtils.put("Department", userData.getDepartment());
                    spUtils.put("Major", userData.getMajor());

                    spUtils.put("HospitalName", userData.getHospitalName());
                    spUtils.put("SectionName", userData.getSectionName());
                    spUtils.put("PostName", userData.getPostName().trim());

                    //保存签到天数
                    spUtils.put("SignDayCount", userData.getSignDayCount());

                    loginClick = false;
                    
                    // MainActivity is started first, and only then is this screen passed to
                    // removeActivity.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));

                    removeActivity();
                    break;
                case LOGIN_NOT_SIGN_UP:
                    loginClick = false;
                    T.longToast(LoginActivity.this, "账号尚未注册");
                    break;
                case LOGIN_USER_BANED:
                    loginClick = false;
                    T.longToast(LoginActivity.this, "此账号暂被禁用");
                    break;
                case LOGIN_PWD_INCORRECT:
                    loginClick = false;
                    T.longToast(LoginActivity.this, "密码不正确");
                    break;
                case LOGIN_FAIL:
                    loginClick = false;
                    T.longToast(LoginActivity.this, "登录失败，未知错误~");
                    break;
                case SERVICE_ERROR:
                    loginClick = false;
                    T.longToast(LoginActivity.this, "链接异常，请稍后再试~");
                    break;
            }
        }
    };


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.iv_login:
                // A tap while a login is running is ignored; the flag is set before the network
                // check, so the quick failure paths below must clear it, and they do.
                if (!loginClick) {
                    loginClick = true;
                    if (!NetUtils.isConnected(this)) {
                        loginClick = false;
                        T.shortToast(this, "请检查您的网络~");
                    } else {
                        // Both fields are trimmed, so surrounding spaces never reach the service
                        // and an entry of only spaces counts as empty.
                        name = username.getText().toString().trim();
                        pwd = password.getText().toString().trim();

                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    if (mUserInfoWebService == null) {
                                        mUserInfoWebService = new UserInfoWebService();
                                    }

                                    // The reset is needed because getRandom appends to random;
                                    // without it, a second attempt would carry twelve random
                                    // digits instead of six.
                                    random = "";
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    java.util.Date date = new java.util.Date();
                                    String format = formatter.format(date);
                                    // The login code is the 14-digit yyyyMMddHHmmss timestamp
                                    // followed by six random digits, 20 characters in all, so two
                                    // codes built in the same second usually still differ.
                                    loginCode = format + getRandom();

                                    //做一个设备验证
                                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                    // The device id from TelephonyManager is sent only as its MD5
                                    // hash from EncryptUtils, as the device check value for the
                                    // login call.
                                    String telephoneNum = EncryptUtils.md5(tm.getDeviceId());
                                    String jsonStr = mUserInfoWebService.Ry_Vip_Member_Login(name, pwd, loginCode,telephoneNum);
                                    // The service returns the literal string error when the
                                    // request itself fails; this is reported as a connection
                                    // problem before any parsing.
                                    if ("error".equals(jsonStr)) {
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    } else try {
                                        L.v("hauehalogin", jsonStr);
                                        Gson gson = new Gson();
                                        LoginMsgEntity resEntity = gson.fromJson(jsonStr, LoginMsgEntity.class);
                                        String ry_result = resEntity.getRy_result();
                                        // Server codes map to handler codes: 88888 is success,
                                        // -10000 means not registered, -10001 means disabled,
                                        // -10002 means a wrong password, and anything else is a
                                        // generic failure.
                                        if ("88888".equals(ry_result)) {
                                            // Only the first element of the data list is used as
                                            // the user's profile.
                                            LoginMsgEntity.DataBean dataBean = resEntity.getData().get(0);
                                            Message msg = new Message();
                                            msg.what = LOGIN_OK;
                                            msg.obj = dataBean;
                                            mHandler.sendMessage(msg);
                                        } else if ("-10000".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(LOGIN_NOT_SIGN_UP);
                                        } else if ("-10001".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(LOGIN_USER_BANED);
                                        } else if ("-10002".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(LOGIN_PWD_INCORRECT);
                                        } else {
                                            mHandler.sendEmptyMessage(LOGIN_FAIL);
                                        }
                                    } catch (Exception e) {
                                        // An empty or malformed reply, or a success with no data, is a failed call.
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    }

                                }
                            }.start();

                        } else {
                            // Clears the guard so the user can correct the fields and tap again.
                            loginClick = false;
                            T.shortToast(this, "用户名或密码不能为空！");

                        }
                    }
                }
                break;
        }
    }

    //生成6位随机数字，追加到random后
    private String getRandom() {
        // Each nextInt(10) call yields one digit from 0 to 9, and six passes append six
        // characters; for example, an empty random becomes a string such as 407135.
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            random += String.valueOf(secureRandom.nextInt(10));
        }
        return random;
    }


    @Override
    public void onBackPressed() {
        // Back from the login screen goes on to BaseActivity's removeAllActivities instead of
        // removeActivity, unlike the join-class screen.
        super.onBackPressed();
        removeAllActivities();
    }
}
