/*
 * Takes a new phone number, asks the server whether a member already has it, texts a locally made
 * six-digit code to it, and binds the number to the logged-in member once the user types that code
 * back within five minutes. Clicks run on the UI thread, and each server call runs on a new
 * background thread. Results come back as what-codes to one Handler, which updates the views. The
 * fields random and usernameTrim1 carry the sent code and its number from the send step to the
 * confirm step. Two flags block repeat taps while a request is pending.
 */
package com.zenbelix.vesal.vesal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * One screen is both the click listener for its three controls and the owner of the Handler that
 * its worker threads report to.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    ImageView imageBack;
    TextView mTxtGetValidateCode;
    EditText mEditBindPhoneAccount;
    EditText mEditBindPhonePasswordValidateCode;
    Button mImgBindPhoneConfirm;
    /**
     * These what-codes are arbitrary distinct ints used only to tag messages to mHandler, so a new
     * one must not reuse any of these values.
     */
    private final int SEND_MSG_OK = 329;
    private final int SEND_MSG_FAIL = 838;
    private final int TIME_COUNT = 656;
    private final int BIND_PHONE_OK = 399;
    private final int BIND_PHONE_FAIL = 18;
    private final int USER_ALREADY_SIGN_UP = 156; //用户已注册
    private final int USER_BANED = 157; //用户被封
    private final int USER_CHECK_FAIL = 939; //用户信息查询失败
    private final int EXIT_APP = 383;
    private final int SERVICE_ERROR = 333;
    /**
     * Holds the last code texted to the phone. It is cleared when the number changes, and the
     * typed code must match it exactly.
     */
    private String random = "";
    /**
     * Each flag is set at the start of a tap and cleared by the handler case that ends that
     * request; a new result path must clear it too, or its button stops responding.
     */
    private boolean isSendMsgClick = false;
    private boolean isBindPhoneClick = false;
    private MyApplication myApplication;
    private SPUtils spUtils;
    private ImageView userIcon;
    /**
     * Seconds left before a new code may be requested; set to 60 when a send succeeds.
     */
    private int secondsNum;
    /**
     * The trimmed number the last code was requested for; the bind call sends this value and saves
     * it as MemberTel on success.
     */
    private String usernameTrim1;
    private UserInfoWebService mUserInfoWebService;
    private Gson gson;
    /**
     * Used only by the bind thread, and only when spUtils is still null.
     */
    private MyApplication mMyApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    /**
     * Must run after setContentView so the views exist. Loads the avatar URL saved under
     * MemberAvatarPath through Picasso, then wires the clicks.
     */
    private void initView() {
        imageBack = (ImageView) findViewById(R.id.image_back);
        mTxtGetValidateCode = (TextView) findViewById(R.id.txt_bind_phone_validate_code);
        mEditBindPhoneAccount = (EditText) findViewById(R.id.edit_bind_phone_account);
        mEditBindPhonePasswordValidateCode = (EditText) findViewById(R.id.edit_bind_phone_password_validate_code);
        mImgBindPhoneConfirm = (Button) findViewById(R.id.image_bind_phone_confirm);
        //头像
        userIcon = (ImageView) findViewById(R.id.circle_user_icon);
        // Application and prefs helper are fetched lazily, and the handler and confirm click
        // repeat the same check, so every path finds spUtils set whatever runs first.
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        if (spUtils == null) {
            spUtils = myApplication.getSpUtils();
        }
        String iconUrl = spUtils.getString("MemberAvatarPath");
        Picasso.with(this)
                .load(iconUrl)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into(userIcon);
        bindClick();
    }

    private void bindClick() {
        imageBack.setOnClickListener(this);
        mTxtGetValidateCode.setOnClickListener(this);
        mImgBindPhoneConfirm.setOnClickListener(this);
    }

    /**
     * Created by a field initializer on the UI thread, so handleMessage runs there; worker threads
     * only post what-codes and never touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_MSG_OK:
                    T.longToast(BindPhoneActivity.this, "验证码已发送，5分钟内有效");
                    if (myApplication == null) {
                        myApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = myApplication.getSpUtils();
                    }
                    // The send time goes to prefs, and the confirm click measures the five-minute
                    // expiry from it.
                    long currentTimeMillis = System.currentTimeMillis();
                    spUtils.put("validateStart", currentTimeMillis); // 验证码开始获取时间
                    // The first TIME_COUNT is sent at once and shows 59s, then one per second, so
                    // the button re-enables after 59 more ticks, about a minute.
                    secondsNum = 60;
                    mHandler.sendEmptyMessage(TIME_COUNT);
                    mTxtGetValidateCode.setTextColor(getResources().getColor(R.color.notValidate));
                    mTxtGetValidateCode.setEnabled(false);
                    isSendMsgClick = false;
                    break;
                case SEND_MSG_FAIL:
                    isSendMsgClick = false;
                    T.longToast(BindPhoneActivity.this,"未知错误，请稍后再试~");
                    break;
                case TIME_COUNT:
                    // Decrementing before display is why 59 shows first; at 0 no further message
                    // is queued, which ends the loop.
                    secondsNum--;
                    mTxtGetValidateCode.setText(secondsNum + "s后重新发送");
                    if (secondsNum == 0) {
                        mTxtGetValidateCode.setText("获取验证码");
                        mTxtGetValidateCode.setTextColor(getResources().getColor(R.color.loginTextPressed));
                        mTxtGetValidateCode.setEnabled(true);
                    } else mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    break;
                case BIND_PHONE_OK:
                    isBindPhoneClick = false;
                    T.longToast(BindPhoneActivity.this,"绑定新手机成功！");
                    // Saves the number the code was sent to; the confirm click already checked
                    // that the field still matches it.
                    spUtils.put("MemberTel", usernameTrim1);
                    removeActivity();
                    break;
                case BIND_PHONE_FAIL:
                    isBindPhoneClick = false;
                    T.longToast(BindPhoneActivity.this,"未知错误，请稍后再试~");
                    break;
                case EXIT_APP:
                    // Posts a MessageEvent carrying 381 on the default EventBus, for whatever
                    // subscriber handles that value.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case SERVICE_ERROR:
                    isSendMsgClick = false;
                    isBindPhoneClick = false;
                    T.shortToast(BindPhoneActivity.this,"服务器异常");
                    break;
                case USER_ALREADY_SIGN_UP:
                    isSendMsgClick = false;
                    T.longToast(BindPhoneActivity.this,"此账号已注册");
                    break;
                case USER_BANED:
                    isSendMsgClick = false;
                    T.longToast(BindPhoneActivity.this,"此账号暂被封禁");
                    break;
                case USER_CHECK_FAIL:
                    isSendMsgClick = false;
                    T.longToast(BindPhoneActivity.this,"未知错误，请稍后再试~");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                removeActivity();
                break;
            case R.id.txt_bind_phone_validate_code:
                //获取验证码
                if (!isSendMsgClick) {
                    isSendMsgClick = true;
                    if (!NetUtils.isConnected(BindPhoneActivity.this)) {
                        isSendMsgClick = false;
                        T.shortToast(BindPhoneActivity.this,"请检查您的网络~");
                        return;
                    }
                    // A code already sent belongs to the number it was sent to, not to another.
                    if (!mEditBindPhoneAccount.getText().toString().trim().equals(usernameTrim1)) {
                        random = "";
                    }
                    // This assignment must stay after the comparison above; otherwise the
                    // comparison would always see equal values and an old code would survive a
                    // number change.
                    usernameTrim1 = mEditBindPhoneAccount.getText().toString().trim();
                    if (TextUtils.isEmpty(usernameTrim1)) {
                        isSendMsgClick = false;
                        T.shortToast(BindPhoneActivity.this,"请输入手机号");
                        return;
                    }
                    //判断手机号是否合法
                    if (Utils.isMobile(usernameTrim1)) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (mUserInfoWebService == null) {
                                    mUserInfoWebService = new UserInfoWebService();
                                }
                                // The call returns the literal string "error" on service failure;
                                // any other reply is parsed as JSON into ShortResEntity.
                                String jsonStr = mUserInfoWebService.Ry_Vip_Member_CheckMemberInfo(usernameTrim1, "");
                                if ("error".equals(jsonStr)) {
                                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                                } else {
                                    L.v("soanwnvaa", jsonStr + "-------" + usernameTrim1);
                                    if (gson == null) {
                                        gson = new Gson();
                                    }
                                    ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                    String ry_result = resEntity.getRy_result();
                                    L.e("tag", "run: " + ry_result);
                                    // Per the comment below, -10000 means no member has this
                                    // number, and only then is a code generated and sent. 88888
                                    // means the number is already registered, -10001 means banned,
                                    // and anything else is a check failure.
                                    if ("-10000".equals(ry_result)) {
                                        //用户不存在
                                        //生成6位随机数,自定义短信内容
                                        random = "";
                                        random = getRandom();
                                        String jsonStr1 = mUserInfoWebService.Ry_Vip_Member_CAPTCHASend(usernameTrim1, "【维萨里】" + "本次会员绑定手机验证码是:" + random + "（绑定手机验证码，请勿泄露）");
                                        L.v("yanzhengma", jsonStr1);
                                        ShortResEntity resEntity1 = gson.fromJson(jsonStr1, ShortResEntity.class);
                                        String ry_result1 = resEntity1.getRy_result();
                                        String ry_resultMsg = resEntity1.getRy_resultMsg();
                                        // Only a send result of 88888 starts the countdown; any
                                        // other value is logged and reported as a failure.
                                        if ("88888".equals(ry_result1)) {
                                            mHandler.sendEmptyMessage(SEND_MSG_OK);
                                        } else {
                                            mHandler.sendEmptyMessage(SEND_MSG_FAIL);
                                            L.v("hahahehe", ry_resultMsg);
                                        }
                                    } else if ("88888".equals(ry_result)) {
                                        mHandler.sendEmptyMessage(USER_ALREADY_SIGN_UP);
                                    } else if ("-10001".equals(ry_result)) {
                                        mHandler.sendEmptyMessage(USER_BANED);
                                    } else mHandler.sendEmptyMessage(USER_CHECK_FAIL);
                                }
                            }
                        }.start();
                    } else {
                        T.shortToast(BindPhoneActivity.this,"手机号码不正确！");
                        isSendMsgClick = false;
                    }

                }
                break;
            case R.id.image_bind_phone_confirm:
                // Same single-flight guard as the send button, using its own flag.
                if (!isBindPhoneClick) {
                    isBindPhoneClick = true;
                    if (!NetUtils.isConnected(BindPhoneActivity.this)) {
                        isBindPhoneClick = false;
                        T.shortToast(BindPhoneActivity.this,"请检查您的网络~");
                        return;
                    }
                    if (myApplication == null) {
                        myApplication = (MyApplication) getApplication();
                    }
                    if (spUtils == null) {
                        spUtils = myApplication.getSpUtils();
                    }
                    // bindName is not trimmed while usernameTrim1 is, so a number typed with a
                    // trailing space passes the send step but fails the match check below.
                    String bindName = mEditBindPhoneAccount.getText().toString();
                    String validateCodeTrim = mEditBindPhonePasswordValidateCode.getText().toString();
                    L.e("tag", "onClick: " + bindName);
                    // This checks usernameTrim1, not the field, so confirming fails until a code
                    // has been requested for some number.
                    if (TextUtils.isEmpty(usernameTrim1) || TextUtils.isEmpty(validateCodeTrim)) {
                        isBindPhoneClick = false;
                        T.shortToast(BindPhoneActivity.this,"信息不完整！");
                        return;
                    }
                    // Exact string match against the sent code. The typed code is not trimmed, so
                    // surrounding spaces make it fail.
                    if (!random.equals(validateCodeTrim)) {
                        isBindPhoneClick = false;
                        T.shortToast(BindPhoneActivity.this,"验证码错误！");
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The limit is 1000*60*5 = 300000 ms. If validateStart was never saved, the
                    // default 0 makes the difference huge, so the code counts as expired.
                    if (currentTimeMillis - spUtils.getLong("validateStart", 0) > 1000 * 60 * 5) {
                        isBindPhoneClick = false;
                        T.shortToast(BindPhoneActivity.this,"验证码已过期,请重新获取");
                        return;
                    }
                    // Catches a number edited after the code was sent, since the code belongs only
                    // to usernameTrim1.
                    if (!(bindName.equals(usernameTrim1))) {
                        isBindPhoneClick = false;
                        T.shortToast(BindPhoneActivity.this,"手机号不正确！");
                        return;
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (mMyApplication == null) {
                                mMyApplication = (MyApplication) getApplication();
                            }
                            if (spUtils == null) {
                                spUtils = mMyApplication.getSpUtils();
                            }
                            // MemberId and loginCode saved in prefs identify the logged-in member
                            // to the bind call.
                            String memberId = spUtils.getString("MemberId");
                            String loginCode = spUtils.getString("loginCode");
                            if (mUserInfoWebService == null) {
                                mUserInfoWebService = new UserInfoWebService();
                            }
                            String jsonStr = mUserInfoWebService.Ry_Vip_Member_Bind(usernameTrim1, "1", memberId, loginCode);
                            L.v("hehehe", jsonStr);
                            //返回result等于88888，则为绑定成功，成功后关闭并保存绑定手机
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                            } else {
                                gson = new Gson();
                                ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                String ry_result = resEntity.getRy_result();
                                String ry_resultMsg = resEntity.getRy_resultMsg();
                                // Besides 88888 for success, -55555 is routed to EXIT_APP, and
                                // every other value is logged and reported as a failure.
                                if ("88888".equals(ry_result)) {
                                    mHandler.sendEmptyMessage(BIND_PHONE_OK);
                                } else if ("-55555".equals(ry_result)) {
                                    mHandler.sendEmptyMessage(EXIT_APP);
                                } else {
                                    mHandler.sendEmptyMessage(BIND_PHONE_FAIL);
                                    L.v("rrsda", ry_resultMsg);
                                }
                            }
                        }
                    }.start();
                }

                break;
            default:
                break;
        }
    }

    //得到6位随机数
    private String getRandom() {
        SecureRandom secureRandom = new SecureRandom();
        int num;
        for (int i = 0; i < 6; i++) {
            num = secureRandom.nextInt(10);
            random = random + String.valueOf(num);
        }
        return random;
    }

    /**
     * Runs the default back handling, then also calls removeActivity, as the back image does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
