/*
 * Runs one screen that creates a study class or shows, edits and deletes an existing one,
 * depending on the intent extras it is opened with. The text on the main button is the mode flag:
 * onClick reads it to choose between create, unlocking the fields, and saving an edit, and
 * mHandler reads it again to choose what to show after success. Each server call runs on its own
 * new Thread, reads MemberId and loginCode from SPUtils, and parses the reply with Gson. The
 * worker thread then posts a message code to mHandler, which does every UI update. The fields
 * className, classContent and type are set in onClick and read later by mHandler when it builds
 * the success screen.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建班级的页面
 */
public class CreateClassActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Used as a radio pair: onClick keeps exactly one of the two checked and copies the choice
     * into type.
     */
    private CheckBox mCheckNeed, mCheckNotNeed;
    private EditText mEditCreateClassName, mEditClassContent;
    private Button mBtnCreateClass;
    /**
     * Sent to the service unchanged; only "0" and "1" are ever assigned in this class.
     */
    private String type;//口令  0：不要口令  1：需要口令
    private String className;//班级名
    private String classContent;//班级描述
    private ImageView back;
    /**
     * Filled from the intent extras in init; they prefill the form, supply the id for edit and
     * delete, and let a save with no changes be caught.
     */
    private String fromClassName, fromClassContent, fromType, classId;
    private TextView mTxtCreateClassTitle;
    private Button mDeleteClass;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private StudyWebService mStudyWebService;
    private Gson mGson;
    /**
     * Message codes passed from the worker threads to mHandler; each call ends with one of them.
     */
    private final int EXIT_APP = 0;
    private final int CREATE_CLASS_SUCCESS = 1;
    private final int SERVICE_ERROR = 2;
    private final int CREATE_CLASS_FAILED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        init();
    }

    /**
     * Sets the no-password default before reading the extras, so an incoming type of "1" can
     * override it while any other value, or none, keeps "0".
     */
    private void init() {
        mTxtCreateClassTitle = (TextView) findViewById(R.id.txt_create_class_title);
        mBtnCreateClass = (Button) findViewById(R.id.btn_create_class);
        mDeleteClass = (Button) findViewById(R.id.btn_delete_class);
        //班级描述
        mEditClassContent = (EditText) findViewById(R.id.edit_create_class_content);
        //班级名
        mEditCreateClassName = (EditText) findViewById(R.id.edit_create_class_name);
        mCheckNeed = (CheckBox) findViewById(R.id.check_create_class_need);
        mCheckNotNeed = (CheckBox) findViewById(R.id.check_create_class_not_need);
        mCheckNotNeed.setChecked(true);//默认为不要口令
        type = "0";
        back = (ImageView) findViewById(R.id.image_back);
        bindClick();

        // All extras are null when the screen is opened for creation, so each one is checked
        // before use.
        classId = getIntent().getStringExtra("classId");
        fromClassName = getIntent().getStringExtra("className");
        fromClassContent = getIntent().getStringExtra("classRemark");
        fromType = getIntent().getStringExtra("type");
        String btn = getIntent().getStringExtra("btn");

        if (fromClassName != null) {
            mEditCreateClassName.setText(fromClassName);
        }
        if (fromClassContent != null) {
            mEditClassContent.setText(fromClassContent);
        }
        // Only "1" changes the checkboxes. If the type extra is missing, fromType stays null and
        // the unchanged-data check in onClick can never match.
        if (fromType != null && "1".equals(fromType)) {
            type = fromType;
            mCheckNeed.setChecked(true);
            mCheckNotNeed.setChecked(false);
        }
        // The presence of the btn extra alone selects view mode: the button shows the caller's
        // text, every input is locked and delete is shown.
        if (btn != null) {
            mBtnCreateClass.setText(btn);
            mEditCreateClassName.setEnabled(false);
            mEditClassContent.setEnabled(false);
            mCheckNeed.setEnabled(false);
            mCheckNotNeed.setEnabled(false);

            mTxtCreateClassTitle.setText("编辑信息");

            mDeleteClass.setVisibility(View.VISIBLE);

            // The delete listener is attached only here, so the delete button responds only in
            // view mode.
            mDeleteClass.setOnClickListener(this);
        }
    }

    private void bindClick() {
        mBtnCreateClass.setOnClickListener(this);
        back.setOnClickListener(this);
        mCheckNotNeed.setOnClickListener(this);
        mCheckNeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the back icon, both checkboxes, delete and the main button all arrive here,
        // and the view id selects the action.
        switch (v.getId()) {
            case R.id.image_back:
                // Result code 2 is the same code set after a successful call.
                setResult(2);
                removeActivity();
                break;
            case R.id.check_create_class_need:
                // A CheckBox toggles itself before this listener runs, so both states are set
                // again explicitly; clicking the box that is already checked leaves it checked.
                mCheckNeed.setChecked(true);
                mCheckNotNeed.setChecked(false);
                type = "1";
                break;
            case R.id.check_create_class_not_need:
                mCheckNotNeed.setChecked(true);
                mCheckNeed.setChecked(false);
                type = "0";
                break;
            case R.id.btn_delete_class:
                //删除班级
                if (!NetUtils.isConnected(CreateClassActivity.this)) {
                    T.shortToast(CreateClassActivity.this, "请检查您的网络~");
                    break;
                }
                if (TextUtils.isEmpty(classId)) {
                    T.shortToast(CreateClassActivity.this, "班级Id为空");
                    break;
                }
                // Nothing is deleted until the user confirms in the dialog.
                showDialog();
                break;
            case R.id.btn_create_class:
                className = mEditCreateClassName.getText().toString();
                classContent = mEditClassContent.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so input made only of
                // spaces is accepted.
                if (TextUtils.isEmpty(className) || TextUtils.isEmpty(classContent)) {
                    T.shortToast(CreateClassActivity.this, "信息不完整");
                    break;
                }
                if (!NetUtils.isConnected(CreateClassActivity.this)) {
                    T.shortToast(CreateClassActivity.this, "请检查您的网络~");
                    break;
                }

                // The button text picks the path. "创建班级" creates a class. "保存信息" saves an edit.
                // Any other text, such as the caller's btn value, makes the first click unlock the
                // form and change the label to "保存信息", so the second click saves.
                if ("创建班级".equals(mBtnCreateClass.getText().toString())) {
                    // Disabled so a second tap cannot start another create while the first is
                    // running; mHandler enables it again on error or failure.
                    mBtnCreateClass.setEnabled(false);
                    createClass(className, classContent, type);
                } else {
                    if (mBtnCreateClass.getText().toString().equals("保存信息")) {
                        // The save is skipped only when name, description and type all equal the
                        // values passed in.
                        if (className.equals(fromClassName) && classContent.equals(fromClassContent) && type.equals(fromType)) {
                            T.shortToast(CreateClassActivity.this, "未修改任何信息");
                            break;
                        }
                        editClass(classId, className, classContent, type);
                    } else {
                        mBtnCreateClass.setText("保存信息");
                        mEditCreateClassName.setEnabled(true);
                        mEditClassContent.setEnabled(true);
                        mDeleteClass.setVisibility(View.GONE);
                        mCheckNeed.setEnabled(true);
                        mCheckNotNeed.setEnabled(true);
                    }

                }
                break;
            default:
                break;
        }
    }

    /*
创建班级
*/
    private void createClass(final String className, final String classContent, final String type) {
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        // Read before the thread starts, so the worker gets fixed final copies.
        final String memberId = mSPUtils.getString("MemberId");
        final String loginCode = mSPUtils.getString("loginCode");
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mStudyWebService == null) {
                    mStudyWebService = new StudyWebService();
                }
                String jsonStr = mStudyWebService.Ry_Study_Class_Add(className, classContent, type, memberId, loginCode);
                L.v("jjskkalaa", jsonStr);
                // The literal reply "error" is handled the same way as an unparseable reply.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    CreateClassEntity createClassEntity = Utils.fromJson(mGson, jsonStr, CreateClassEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (createClassEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = createClassEntity.getRy_result();
                    // "88888" goes to success, "-55555" goes to EXIT_APP, and any other value,
                    // including a null result, goes to failure with the server's message.
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = CREATE_CLASS_SUCCESS;
                        // The class code travels in msg.obj and mHandler passes it on as the
                        // joinCode extra.
                        msg.obj = createClassEntity.getClassCode();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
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

    /*
编辑班级信息
*/
    private void editClass(final String classId, final String className, final String classContent, final String type) {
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
                String jsonStr = mStudyWebService.Ry_Study_Class_Edit(classId, className, classContent, type, memberId, loginCode);
                L.v("jjskkalaa", jsonStr);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity shortResEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (shortResEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = shortResEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        // Sends no obj; mHandler reads obj on success only when the button still
                        // shows "创建班级".
                        msg.what = CREATE_CLASS_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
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

    /**
     * Sends only classId and the login values. Success reuses CREATE_CLASS_SUCCESS, so mHandler's
     * button-text check decides what the user sees afterwards.
     */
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
                String jsonStr = mStudyWebService.Ry_Study_Class_Del(classId, memberId, loginCode);
                L.v("jjskkalaa", jsonStr);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity shortResEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (shortResEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = shortResEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = new Message();
                        msg.what = CREATE_CLASS_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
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

    /**
     * setCancelable(false) means the dialog can be closed only through one of its two buttons; the
     * positive button starts deleteClass with the current classId.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("注意")//设置对话框标题
                .setMessage("您即将删除该班级")//设置显示的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        deleteClass(classId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//响应事件
                        T.shortToast(CreateClassActivity.this, "放弃删除班级");
                    }
                }).setCancelable(false).create().show();

    }


    /**
     * Unlike the back icon, this path sets no result code.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    /**
     * Built during field initialisation, so it uses the looper of the thread that constructs the
     * activity, the main thread. This lets the worker threads change views only through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CREATE_CLASS_SUCCESS:
                    // The same button-text check as onClick: the create path opens the success
                    // screen, and the edit and delete paths show a toast.
                    if ("创建班级".equals(mBtnCreateClass.getText().toString())) {
                        Intent addClass = new Intent(CreateClassActivity.this, CreateClassSuccessActivity.class);
                        addClass.putExtra("className", className);
                        addClass.putExtra("classContent", classContent);
                        addClass.putExtra("type", type);
                        // msg.obj here is the class code that createClass attached.
                        addClass.putExtra("joinCode", msg.obj.toString());
                        startActivity(addClass);
                    } else {
                        T.shortToast(CreateClassActivity.this, "修改成功");
                    }
                    // Every success path finishes this screen with result code 2.
                    setResult(2);
                    removeActivity();
                    break;
                case SERVICE_ERROR:
                    T.shortToast(CreateClassActivity.this, "网络连接异常");
                    // The button is enabled again so the user can retry after a service error or a
                    // failed reply.
                    mBtnCreateClass.setEnabled(true);
                    break;
                case CREATE_CLASS_FAILED:
                    T.shortToast(CreateClassActivity.this, msg.obj.toString());
                    mBtnCreateClass.setEnabled(true);
                    break;
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // The value 381 is posted as-is on the default EventBus; whatever subscribes
                    // to MessageEvent decides what it means.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
            }
        }
    };
}
