/*
 * Screen where a student joins a class by entering or scanning an invite code and a required
 * remark, then sends both to the study web service. Confirm reads the fields, checks connectivity,
 * loads the member id and login code that LoginActivity saved in preferences, and runs the service
 * call on a background thread. That thread parses the JSON reply and posts one of four message
 * codes to mHandler, which acts on the UI thread. On success it closes the screen, on the
 * forced-exit code it posts a MessageEvent, and otherwise it shows an error.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.CreateClassEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;

import org.greenrobot.eventbus.EventBus;

/**
 * 加入班级界面
 */
public class JoinClassActivty extends BaseActivity implements View.OnClickListener {

    private ImageView back; //返回
    private Button mBtnJoinClass;
    private TextView mBtnScanQRCode;
    private EditText mEditClassInviteCode; //入班邀请码
    private EditText mEditJoinRemark; //申请备注

    /**
     * Message codes passed from the worker thread to mHandler; the values only need to be distinct
     * within this class.
     */
    private final int EXIT_APP = 0;
    private final int JOIN_CLASS_SUCCESS = 1;
    private final int SERVICE_ERROR = 2;
    private final int JOIN_CLASS_FAILED = 3;

    /**
     * The service client and the Gson parser are created lazily on first use inside the worker
     * thread and reused by later submissions.
     */
    private StudyWebService mStudyWebService;
    private Gson mGson;

    /**
     * Fetched on the first submit; the preferences supply the MemberId and loginCode keys written
     * by LoginActivity after a successful login.
     */
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class_activty);
        init();
    }

    //初始化控件
    private void init() {
        back = (ImageView) findViewById(R.id.image_back);
        mBtnJoinClass = (Button) findViewById(R.id.btn_join_class_confirm);
        mBtnScanQRCode = (TextView) findViewById(R.id.btn_join_class_scan_qr_code);
        mEditClassInviteCode = (EditText) findViewById(R.id.edit_join_class_invite_code);
        mEditJoinRemark = (EditText) findViewById(R.id.edit_join_class_remarks);

        bindClick();
    }

    private void bindClick() {
        back.setOnClickListener(this);
        mBtnJoinClass.setOnClickListener(this);

        mBtnScanQRCode.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ZXing helper returns null for request codes it did not start, so those results go to
        // the superclass; a non-null result with null contents means the scan was cancelled and
        // the field is left as it was.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            //扫描成功时填入邀请码
            if (result.getContents() != null) {
                mEditClassInviteCode.setText(result.getContents().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                removeActivity();
                break;
            case R.id.btn_join_class_scan_qr_code:
                // Starts the ZXing scan with ToolbarCaptureActivity as the camera screen; the
                // decoded text comes back through onActivityResult.
                new IntentIntegrator(this).setCaptureActivity(ToolbarCaptureActivity.class).initiateScan();
                break;
            case R.id.btn_join_class_confirm:
                joinClass();
                break;
        }
    }

    //加入班级
    private void joinClass() {
        // The invite code is trimmed but the remark is not, so a remark made only of spaces still
        // passes the emptiness check below.
        final String classInviteCode = mEditClassInviteCode.getText().toString().trim();
        final String joinRemark = mEditJoinRemark.getText().toString();

        //判断信息是否完整
        if (!TextUtils.isEmpty(classInviteCode) && !TextUtils.isEmpty(joinRemark)) {
            if (!NetUtils.isConnected(this)) {
                T.shortToast(this, "请检查您的网络~");
            } else {
                //获取信息
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                // Both values are read here on the UI thread and captured as finals, so the worker
                // thread below can use them.
                final String memberId = mSPUtils.getString("MemberId");
                final String loginCode = mSPUtils.getString("loginCode");
                //调用接口
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (mStudyWebService == null) {
                            mStudyWebService = new StudyWebService();
                        }
                        // Blocking network call; the service returns the literal string error when
                        // the request itself fails, and that case is checked before any JSON
                        // parsing.
                        String jsonStr = mStudyWebService.Ry_Study_ClassMember_Add(classInviteCode, joinRemark, memberId, loginCode);
                        L.v("jjskkalaa", jsonStr);
                        if ("error".equals(jsonStr)) {
                            mHandler.sendEmptyMessage(SERVICE_ERROR);
                        } else {
                            if (mGson == null) {
                                mGson = new Gson();
                            }
                            // Result codes: 88888 is success, -55555 sends the app-wide exit
                            // event, and any other code is a failure whose server message is
                            // shown.
                            CreateClassEntity createClassEntity = mGson.fromJson(jsonStr, CreateClassEntity.class);
                            String ry_result = createClassEntity.getRy_result();
                            //提交成功
                            if ("88888".equals(ry_result)) {
                                Message msg = new Message();
                                msg.what = JOIN_CLASS_SUCCESS;
                                // The class code is attached to the message, but the handler's
                                // success branch does not read it.
                                msg.obj = createClassEntity.getClassCode();
                                mHandler.sendMessage(msg);
                            } else if ("-55555".equals(ry_result)) {
                                mHandler.sendEmptyMessage(EXIT_APP);
                            }else{
                                Message msg = Message.obtain();
                                msg.what = JOIN_CLASS_FAILED;
                                msg.obj = createClassEntity.getRy_resultMsg();
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }.start();
            }
        } else {
            T.shortToast(this, "信息不完整");
        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so it is bound to the main
     * looper and handleMessage can safely touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JOIN_CLASS_SUCCESS:
                    removeActivity();
                    break;
                case SERVICE_ERROR:
                    T.shortToast(JoinClassActivty.this, "请检查您的网络连接");
                    break;
                case EXIT_APP:
                    //应用退出，结束所有的activity
                    MessageEvent messageEvent = new MessageEvent();
                    // Broadcast on the default EventBus instead of being handled here, so every
                    // registered subscriber receives it.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case JOIN_CLASS_FAILED:
                    // msg.obj is the server's ry_resultMsg string, set in the worker's fallback
                    // branch.
                    T.shortToast(JoinClassActivty.this, msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is also passed to BaseActivity's
        // removeActivity, the same call made by the back icon and by a successful join.
        super.onBackPressed();
        removeActivity();
    }
}
