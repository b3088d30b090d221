/*
 * Checks a feedback text and sends it with the chosen type through UserInfoWebService on a
 * background thread. The reply comes back to mHandler on the main thread. isSendClick blocks new
 * sends from the moment the checks pass until the handler sees any outcome. Success closes the
 * screen; failures leave it open so the user can retry.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends a feedback text of a chosen type with Ry_Common_Feedback_Add.
 */
public class UserFeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes go from the worker thread to mHandler, and each handler case clears isSendClick.
     */
    private final int SEND_OK = 0x1f1;
    private final int SEND_FAIL = 0x1f2;
    private final int EXIT_APP = 0x1f3;
    private final int SERVICE_ERROR = 0x1f4;

    private EditText mEditContent;
    private RadioGroup mRadioType;

    private MyApplication myApplication;
    private SPUtils mSPUtils;
    private UserInfoWebService mUserInfoWebService;
    private Gson mGson;
    private boolean isSendClick = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_back);
        mEditContent = (EditText) findViewById(R.id.edit_feed_back_content);
        mRadioType = (RadioGroup) findViewById(R.id.radio_feed_back_type);
        findViewById(R.id.btn_feed_back_back).setOnClickListener(this);
        findViewById(R.id.btn_feed_back_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feed_back_back:
                removeActivity();
                break;
            case R.id.btn_feed_back_commit:
                commit();
                break;
        }
    }

    /**
     * Maps the checked radio button to the type sent: bug gives "2" and other gives "3". Any other
     * checked button, or no selection, gives "1".
     */
    private String getFeedbackType() {
        int checkedId = mRadioType.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_feed_back_bug) {
            return "2";
        } else if (checkedId == R.id.radio_feed_back_other) {
            return "3";
        }
        return "1";
    }

    private void commit() {
        if (isSendClick) {
            return;
        }
        // The text is trimmed first, so text made only of spaces counts as empty and is rejected.
        final String content = mEditContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            T.shortToast(this, "请输入反馈内容~");
            return;
        }
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
            return;
        }
        // Set after the checks, so an empty text or a missing network does not lock the send
        // button.
        isSendClick = true;
        // The type and the content are read on the main thread before the worker starts.
        final String type = getFeedbackType();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // onCreate never sets these, so they are looked up lazily here on the worker
                // thread.
                if (myApplication == null) {
                    myApplication = (MyApplication) getApplication();
                }
                if (mSPUtils == null) {
                    mSPUtils = myApplication.getSpUtils();
                }
                String accountName = mSPUtils.getString("loginUserName");
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mUserInfoWebService == null) {
                    mUserInfoWebService = new UserInfoWebService();
                }
                // Sends the stored loginUserName, MemberId and loginCode with the type and the
                // text.
                String jsonStr = mUserInfoWebService.Ry_Common_Feedback_Add(accountName, type, content, memberId, loginCode);
                L.v("feedBack", jsonStr);
                // A literal "error" reply sends SERVICE_ERROR. Any other reply is parsed as
                // ShortResEntity: "88888" gives SEND_OK, "-55555" gives EXIT_APP, and any other
                // code gives SEND_FAIL.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        mHandler.sendEmptyMessage(SEND_OK);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(SEND_FAIL);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_OK:
                    isSendClick = false;
                    T.shortToast(UserFeedBackActivity.this, "感谢您的反馈~");
                    // Only a successful send closes the screen.
                    removeActivity();
                    break;
                case SEND_FAIL:
                    isSendClick = false;
                    T.longToast(UserFeedBackActivity.this, "未知错误，请稍后再试~");
                    break;
                case SERVICE_ERROR:
                    isSendClick = false;
                    T.longToast(UserFeedBackActivity.this, "网络连接异常~");
                    break;
                case EXIT_APP:
                    isSendClick = false;
                    MessageEvent messageEvent = new MessageEvent();
                    // Int message 381 goes to the default EventBus, and this screen stays open.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };
}
