/*
 * Either lets the user write a new class notice or shows an existing one read-only, depending on
 * whether a "title" extra is present. In write mode, the create button checks both fields and
 * network connectivity. createClass() then sends the notice on a background thread and passes the
 * outcome to mHandler. mHandler is created with the activity on the main thread, so toasts and
 * closing the screen happen there. The application, preference helper, web service and Gson
 * objects are created on first use and kept in fields for reuse.
 */
package com.zenbelix.vesal.vesal.activity;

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
import com.zenbelix.vesal.vesal.bean.CreateClassEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;

import org.greenrobot.eventbus.EventBus;

public class ReleaseAnnouncementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_announcement);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.image_back);
        mBtnCreateClass = (Button) findViewById(R.id.btn_create_class);
        mEditClassContent = (EditText) findViewById(R.id.edit_release_announcement_content);
        mEditCreateClassName = (EditText) findViewById(R.id.edit_release_announcement_name);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        // A non-null title means view mode: the create button is hidden, both text boxes are
        // disabled, and the header and add time come from the other extras.
        if (title != null) {
            mBtnCreateClass.setVisibility(View.GONE);
            mEditCreateClassName.setText(title);
            mEditClassContent.setText(content);
            mEditClassContent.setEnabled(false);
            mEditCreateClassName.setEnabled(false);
            ((TextView) findViewById(R.id.txt_release_announcement_title)).setText(getIntent().getStringExtra("txt_title"));
            ((TextView) findViewById(R.id.txt_add_time)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_add_time)).setText(getIntent().getStringExtra("time"));
        }
        bindClick();
    }

    private ImageView back;
    private Button mBtnCreateClass;
    private EditText mEditClassContent, mEditCreateClassName;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private StudyWebService mStudyWebService;
    /**
     * Message codes sent from the worker thread and switched on in mHandler; each of the four
     * values is distinct.
     */
    private final int EXIT_APP = 0;
    private final int CREATE_CLASS_SUCCESS = 1;
    private final int SERVICE_ERROR = 2;
    private final int CREATE_CLASS_FAILED = 3;
    private Gson mGson;

    private void bindClick() {
        mBtnCreateClass.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Captured on the main thread when the button is clicked, then read by the worker thread in
     * createClass().
     */
    String className, classContent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Uses the same result code 2 as a successful post, so the caller sees no
                // difference between the two.
                setResult(2);
                removeActivity();
                break;
            case R.id.btn_create_class:
                className = mEditCreateClassName.getText().toString();
                classContent = mEditClassContent.getText().toString();
                // TextUtils.isEmpty is true for null or a zero-length string, so text made only of
                // spaces still passes.
                if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(classContent)) {
                    if (NetUtils.isConnected(this)) {
                        createClass();
                    } else {
                        T.shortToast(this, "请检查您的网络~");
                    }
                } else {
                    T.shortToast(this, "信息不完整");
                }
                break;
        }
    }

    private void createClass() {
        // Created lazily and then reused on later posts.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Read on the main thread and made final so the anonymous thread can capture them.
        final String memberId = mSPUtils.getString("MemberId");
        final String loginCode = mSPUtils.getString("loginCode");
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                // The class code comes from the launching intent; this call blocks, which is why
                // it runs off the main thread.
                String s = mStudyWebService.Ry_Study_ClassNotice_Add(getIntent().getStringExtra("classCode"), className, classContent, memberId, loginCode);
                L.v("jjskkalaa", s);
                // The literal "error" reply is turned into the network toast; any other reply is
                // parsed as JSON.
                if ("error".equals(s)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    CreateClassEntity createClassEntity = mGson.fromJson(s, CreateClassEntity.class);
                    String result = createClassEntity.getRy_result();
                    // Result "88888" counts as success, "-55555" triggers EXIT_APP, and any other
                    // code shows the server's own message; the class code attached on success is
                    // not read by mHandler.
                    if ("88888".equals(result)) {
                        Message msg = new Message();
                        msg.what = CREATE_CLASS_SUCCESS;
                        msg.obj = createClassEntity.getClassCode();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = CREATE_CLASS_FAILED;
                        msg.obj = createClassEntity.getRy_resultMsg();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    private void deleteClass(final String classId) {
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        final String memberId = mSPUtils.getString("MemberId");
        final String loginCode = mSPUtils.getString("loginCode");
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                String s = mStudyWebService.Ry_Study_Class_Del(classId, memberId, loginCode);
                L.v("jjskkalaa", s);
                if ("error".equals(s)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity shortResEntity = mGson.fromJson(s, ShortResEntity.class);
                    String result = shortResEntity.getRy_result();
                    if ("88888".equals(result)) {
                        Message msg = new Message();
                        msg.what = CREATE_CLASS_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = CREATE_CLASS_FAILED;
                        msg.obj = shortResEntity.getRy_resultMsg();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posts a MessageEvent carrying 381 on the default EventBus and leaves this screen
                // open.
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case CREATE_CLASS_SUCCESS:
                    // Sets result 2 before closing so the caller can react to the new notice.
                    setResult(2);
                    removeActivity();
                    break;
                case SERVICE_ERROR:
                    T.shortToast(ReleaseAnnouncementActivity.this, "网络连接异常");
                    break;
                case CREATE_CLASS_FAILED:
                    // msg.obj holds the server's result message; a null message would throw here.
                    T.shortToast(ReleaseAnnouncementActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Calls super and then removeActivity without setting a result, unlike the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
