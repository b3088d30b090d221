/*
 * Registers a new account in two steps, both driven by one click listener. A tap on the code
 * button checks the entered phone number or e-mail through UserInfoWebService on a background
 * thread. If the service reports the account as free, it builds a six-digit code and asks the
 * service to send it. A tap on the sign-up button checks the typed code, the code's five-minute
 * age and the saved username, then calls the register service on another thread. Both threads
 * report only through mHandler, which updates the views, stores the send time and username in
 * SPUtils and clears the re-entry flags.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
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
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import java.security.SecureRandom;

/**
 * Acts as its own click listener, so one switch in onClick handles the back, send-code, protocol
 * and sign-up views.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes that worker threads pass to mHandler. Only their distinctness matters, because
     * handleMessage switches on them.
     */
    private final int SEND_MSG_OK = 329;
    private final int SEND_MSG_FAIL = 838;
    private final int TIME_COUNT = 656;
    private final int SIGN_UP_OK = 399;
    private final int USER_EXIST = 693;
    private final int SIGN_UP_FAIL = 18;
    private final int USER_ALREADY_SIGN_UP = 681;
    private final int USER_BANED = 157;
    private final int USER_CHECK_FAIL = 939;
    private final int SERVICE_ERROR = 882;

    private EditText username;
    private EditText validateCode;
    private TextView validateBtn;
    private EditText password;
    private EditText confirmPassword;
    private AppCompatCheckBox mCheckBox;
    private TextView readProtocloMore;
    private Button signUpBtn;

    /**
     * Seconds left in the resend countdown. It is set to 60 on a successful send and drops by one
     * with each TIME_COUNT message.
     */
    private int secondsNum;

    private SPUtils spUtils;
    private MyApplication myApplication;
    private ImageView sign_up_back;

    /**
     * The code most recently generated for sending. It stays empty until the account check passes,
     * so before any send the typed code, which cannot be empty at that point, never matches it.
     */
    private String random="";
    /**
     * Re-entry guards. Each is set when its request starts and is cleared on every early return
     * and in each mHandler case that ends that request, so repeated taps while a thread is running
     * are ignored.
     */
    private boolean isSendMsgClick=false;
    private boolean isSignUpClick=false;
    private Gson gson;
    private UserInfoWebService mUserInfoWebService;
    /**
     * The username the code is requested for. The worker thread and the SEND_MSG_OK case read it
     * later, and it cannot change in the meantime because isSendMsgClick blocks a second send
     * until the reply arrives.
     */
    private String usernameTrim1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // init must run before setClickListener, which uses the view fields that init fills.
        init();
        setClickListener();
    }

    private void init() {
        LinearLayout bg = (LinearLayout) findViewById(R.id.linear_sign_up_bg);
        //设置布局背景
        Drawable drawable = Utils.decodeLargeResourceImage(getResources(), R.mipmap.login_bg);
        bg.setBackground(drawable);

        sign_up_back = (ImageView) findViewById(R.id.sign_up_back);
        username = (EditText) findViewById(R.id.sign_up_username);
        validateCode = (EditText) findViewById(R.id.sign_up_validate_code);
        validateBtn = (TextView) findViewById(R.id.tv_get_validate_code);
        password = (EditText) findViewById(R.id.sign_up_password);
        confirmPassword = (EditText) findViewById(R.id.password_confirm);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.check_accept_protocol);
        readProtocloMore = (TextView) findViewById(R.id.txt_read_protocol_more);
        signUpBtn = (Button) findViewById(R.id.iv_sign_up);
    }

    private void setClickListener() {
        sign_up_back.setOnClickListener(this);
        validateBtn.setOnClickListener(this);
        signUpBtn.setOnClickListener(this);
        readProtocloMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_up_back:
                removeActivity();
                break;
            case R.id.tv_get_validate_code:
                // While a send is in flight, the tap falls through to break and has no effect.
                if(!isSendMsgClick){
                    isSendMsgClick=true;
                    if(!NetUtils.isConnected(SignUpActivity.this)){
                        isSendMsgClick=false;
                        T.shortToast(SignUpActivity.this,"请检查您的网络~");
                        return;
                    }
                    // Trimmed so that surrounding spaces neither fail the format checks nor end up
                    // in the stored signUpName.
                    usernameTrim1 = username.getText().toString().trim();
                    if (TextUtils.isEmpty(usernameTrim1)) {
                        isSendMsgClick=false;
                        T.shortToast(SignUpActivity.this,"请输入手机号或邮箱地址！");
                    }else {
                        // Only a value accepted by Utils.isMobile or Utils.isEmail reaches the
                        // network. Anything else clears the flag so the user can try again.
                        if(Utils.isMobile(usernameTrim1) || Utils.isEmail(usernameTrim1)){
                            // The network calls run off the main thread. Their results come back
                            // only as messages to mHandler, which is where the views are touched.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    if (mUserInfoWebService == null) {
                                        mUserInfoWebService = new UserInfoWebService();
                                    }
                                    String jsonStr = mUserInfoWebService.Ry_Vip_Member_CheckMemberInfo(usernameTrim1, "");
                                    // An "error" reply from either service call becomes
                                    // SERVICE_ERROR, and that case clears both guards.
                                    if ("error".equals(jsonStr)) {
                                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                                    }else {
                                        L.v("soanwnvaa",jsonStr+"-------"+ usernameTrim1 );
                                        if (gson == null) {
                                            gson = new Gson();
                                        }
                                        ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                        String ry_result = resEntity.getRy_result();
                                        // The check result picks the outcome. "-10000" goes on to
                                        // send a code, "88888" maps to USER_ALREADY_SIGN_UP,
                                        // "-10001" maps to USER_BANED, and anything else maps to
                                        // USER_CHECK_FAIL.
                                        if ("-10000".equals(ry_result)) {
                                            // random is reset before getRandom because getRandom
                                            // appends to the field, not to a local. Without the
                                            // reset, a second send would produce a twelve-digit
                                            // code that the sign-up check could never match.
                                            random="";
                                            random = getRandom();
                                            // The generated code is embedded in the text handed to
                                            // the send service, so the value the user receives is
                                            // the same one held in random.
                                            String jsonStr1 = mUserInfoWebService.Ry_Vip_Member_CAPTCHASend(usernameTrim1, "【维萨里】本次会员注册验证码是:" + random + "（注册验证码，请勿泄露）");
                                            if ("error".equals(jsonStr1)) {
                                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                                            }else {
                                                L.v("soanwnvaa",jsonStr1);
                                                ShortResEntity resEntity1 = gson.fromJson(jsonStr1, ShortResEntity.class);
                                                String ry_result1 = resEntity1.getRy_result();
                                                String ry_resultMsg = resEntity1.getRy_resultMsg();
                                                // Only "88888" from the send service counts as
                                                // delivered. The send time is then saved on the main
                                                // thread in SEND_MSG_OK.
                                                if("88888".equals(ry_result1)){
                                                    mHandler.sendEmptyMessage(SEND_MSG_OK);
                                                }else {
                                                    mHandler.sendEmptyMessage(SEND_MSG_FAIL);
                                                    L.v("hahahehe",ry_resultMsg);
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
                        }else {
                            isSendMsgClick=false;
                            T.shortToast(SignUpActivity.this,"手机号码或邮箱不正确！");
                            return;
                        }
                    }
                }
                break;
            case R.id.txt_read_protocol_more:
                startActivity(new Intent(SignUpActivity.this,UserProtocolActivity.class));
                break;
            case R.id.iv_sign_up:
                // Same guard pattern as the send button: a second tap during registration is
                // ignored.
                if(!isSignUpClick) {
                    isSignUpClick=true;
                    if(!NetUtils.isConnected(SignUpActivity.this)){
                        isSignUpClick=false;
                        T.shortToast(SignUpActivity.this,"请检查您的网络~");
                        return;
                    }
                    // The protocol checkbox comes first. When it is unchecked, no input is read
                    // and the guard is released.
                    if(mCheckBox.isChecked()){
                        final String usernameTrim2 = username.getText().toString().trim();
                        final String passwordTrim = password.getText().toString().trim();
                        String passwordConfirmTrim = confirmPassword.getText().toString().trim();
                        String validateCodeTrim = validateCode.getText().toString().trim();
                        // myApplication and spUtils are fetched lazily, both here and in
                        // SEND_MSG_OK, by whichever runs first.
                        if(myApplication == null){
                            myApplication = (MyApplication) getApplication();
                        }
                        if(spUtils == null){
                            spUtils = myApplication.getSpUtils();
                        }
                        // signUpName is the username saved when the last code was sent
                        // successfully.
                        String signUpName = spUtils.getString("signUpName");
                        // The checks run in a fixed order, and each failure clears isSignUpClick
                        // and returns. The order is: all four fields present, passwords equal,
                        // code equal to random, code younger than five minutes, and username equal
                        // to the one the code was sent to.
                        if (TextUtils.isEmpty(usernameTrim2) || TextUtils.isEmpty(passwordTrim)
                                || TextUtils.isEmpty(passwordConfirmTrim) || TextUtils.isEmpty(validateCodeTrim)) {
                            isSignUpClick=false;
                            T.shortToast(SignUpActivity.this,"信息不完整！");
                            return;
                        }
                        if(!passwordTrim.equals(passwordConfirmTrim)){
                            isSignUpClick=false;
                            T.shortToast(SignUpActivity.this,"两次输入的密码不一致！");
                            return;
                        }
                        if(!random.equals(validateCodeTrim)){
                            isSignUpClick=false;
                            T.shortToast(SignUpActivity.this,"验证码错误！");
                            return;
                        }
                        // 300000 ms is five minutes. A code saved at 1,000,000 is still accepted
                        // at 1,300,000, because the difference of 300000 is not greater than the
                        // limit, but it is rejected at 1,300,001. If validateStart was never
                        // stored, the default of 0 makes the difference equal to the whole current
                        // time, so the code counts as expired.
                        if(System.currentTimeMillis()-spUtils.getLong("validateStart",0L)>300000){
                            isSignUpClick=false;
                            T.shortToast(SignUpActivity.this,"验证码已过期,请重新获取");
                            return;
                        }
                        // Stops a code obtained for one number or e-mail from being used to
                        // register another.
                        if(!signUpName.equals(usernameTrim2)){
                            isSignUpClick=false;
                            T.shortToast(SignUpActivity.this,"手机号或邮箱不正确！");
                            return;
                        }
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                if(mUserInfoWebService == null){
                                    mUserInfoWebService = new UserInfoWebService();
                                }
                                // Only the trimmed username and password reach the register
                                // service. The typed code has already been checked locally against
                                // random.
                                String jsonStr = mUserInfoWebService.Ry_Vip_Member_Register(usernameTrim2, passwordTrim);
                                if("error".equals(jsonStr)){
                                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                                }else {
                                    L.v("hehehe",jsonStr);
                                    gson = new Gson();
                                    ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                    String ry_result = resEntity.getRy_result();
                                    String ry_resultMsg = resEntity.getRy_resultMsg();
                                    // Only "88888" counts as a successful registration. Any other
                                    // result becomes SIGN_UP_FAIL.
                                    if("88888".equals(ry_result)){
                                        mHandler.sendEmptyMessage(SIGN_UP_OK);
                                    }else {
                                        mHandler.sendEmptyMessage(SIGN_UP_FAIL);
                                        L.v("rrsda",ry_resultMsg);
                                    }
                                }
                            }
                        }.start();

                    }else {
                        isSignUpClick=false;
                        T.shortToast(SignUpActivity.this,"使用此软件需同意维萨里用户协议");
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Builds the code by appending six SecureRandom digits from 0 to 9 to the random field, then
     * returns that field, so the caller must empty it first. Starting from "" it might give
     * "402917"; because it is a string, leading zeros are kept, as in "031588".
     */
    private String getRandom() {
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            random += String.valueOf(secureRandom.nextInt(10));
        }
        return random;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main thread's Looper. handleMessage therefore runs on the main thread,
     * where view updates are allowed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A failed call may come from either step, so both guards are cleared.
                case SERVICE_ERROR:
                    isSignUpClick=false;
                    isSendMsgClick=false;
                    T.longToast(SignUpActivity.this,"网络连接异常~");
                    break;
                case SIGN_UP_FAIL:
                    isSignUpClick=false;
                    T.longToast(SignUpActivity.this,"未知错误，请稍后再试~");
                    break;
                case SIGN_UP_OK:
                    isSignUpClick=false;
                    T.longToast(SignUpActivity.this,"注册成功！");
                    removeActivity();
                    break;
                case USER_BANED:
                    isSendMsgClick=false;
                    T.longToast(SignUpActivity.this,"此账号暂被封禁");
                    break;
                case SEND_MSG_FAIL:
                    isSendMsgClick=false;
                    T.longToast(SignUpActivity.this,"未知错误，请稍后再试~");
                    break;
                // Stores the send time and username so that the sign-up checks can enforce the
                // five-minute window and the username match.
                case SEND_MSG_OK:
                    T.longToast(SignUpActivity.this,"验证码已发送，5分钟内有效");
                    if(myApplication==null){
                        myApplication = (MyApplication) getApplication();
                    }
                    if(spUtils==null){
                        spUtils = myApplication.getSpUtils();
                    }
                //保存以便判断5分钟后验证码失效
                    long currentTimeMillis = System.currentTimeMillis();
                    spUtils.put("validateStart", currentTimeMillis);

                    spUtils.put("signUpName",usernameTrim1);

                    // Starts the countdown. The first TIME_COUNT is handled right away and shows
                    // 59, then each later one is posted one second apart until 0, when the button
                    // is re-enabled. isSendMsgClick is cleared here, but the disabled button
                    // blocks taps until then.
                    secondsNum = 60;
                    mHandler.sendEmptyMessage(TIME_COUNT);
                    validateBtn.setTextColor(getResources().getColor(R.color.notValidate));
                    validateBtn.setEnabled(false);
                    isSendMsgClick=false;
                    break;
                case TIME_COUNT:
                    secondsNum--;
                    validateBtn.setText(secondsNum + "s后重新发送");
                    // Rescheduling only while secondsNum is above zero ends the chain of delayed
                    // messages. Starting from 60, the text runs 59, 58, down to 1, then returns to
                    // the label.
                    if (secondsNum == 0) {
                        validateBtn.setText("获取验证码");
                        validateBtn.setTextColor(getResources()
                                .getColor(R.color.loginTextPressed));
                        validateBtn.setEnabled(true);
                    } else {
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
                case USER_EXIST:
                    T.longToast(SignUpActivity.this,"此用户名已注册");
                    break;
                case USER_ALREADY_SIGN_UP:
                    isSendMsgClick=false;
                    T.longToast(SignUpActivity.this,"此账号已注册");
                    break;
                case USER_CHECK_FAIL:
                    isSendMsgClick=false;
                    T.longToast(SignUpActivity.this,"未知错误，请稍后再试~");
                    break;
            }
        }
    };

    /**
     * Calls removeActivity from BaseActivity after the default back handling. The same step runs
     * for the back view and after a successful sign-up.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
