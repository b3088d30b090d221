/*
 * Shows the study screen: a function grid that depends on the member's identity, a line with the
 * sign-day count and points total, and a check-in button. Cached member data is read from shared
 * preferences in init. If the stored identity is "0", a dialog that cannot be cancelled asks for
 * one. Both the identity edit and the check-in run a web-service call on a new thread, parse the
 * JSON reply with Gson and post a message code to mHandler. mHandler updates the views, the
 * preferences and the button state on the thread that created the fragment.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.StudyFunctionGridAdapter;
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

public class StudyFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;

    private GridView mGridStudyFunction;

    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    private Gson mGson;
    private UserInfoWebService mUserInfoWebService;

    StudyFunctionGridAdapter mAdapter;
    /**
     * Message codes shared by the worker threads and mHandler. The SUBMIT_VIP_* codes come only
     * from subVip and the SUBMIT_EDIT_INFO_* codes only from submitEdit. SERVICE_ERROR comes from
     * submitEdit, and both threads can send EXIT_APP.
     */
    private final int SUBMIT_VIP_ERROR = 3;
    private final int SUBMIT_VIP_SUCCESS = 1;
    private final int SUBMIT_VIP_FAILED = 2;
    private final int SUBMIT_EDIT_INFO_SUCCESS = 4;
    private final int SUBMIT_EDIT_INFO_FAILED = 5;
    private final int EXIT_APP = 383;
    private final int SERVICE_ERROR = 6;
    /**
     * Identity chosen in the dialog: 0 until a choice is submitted, then 1 or 2. The handler sets
     * it back to 0 on SERVICE_ERROR or SUBMIT_EDIT_INFO_FAILED. While it is 0, confirming the
     * dialog with no radio button checked opens the dialog again.
     */
    private int type = 0;
    private String userType;
    /**
     * Copied from preferences in init. On check-in success they are parsed with Integer.valueOf
     * and incremented.
     */
    private String vipIntegral;
    private String signDayCount;
    private TextView mTxtIntegral;
    CircularProgressButton circularButton1;
    /**
     * Two animators that scale the button from 1 to 1.15 and back over 3000 ms. They are started
     * together, so the button pulses evenly on both axes.
     */
    private ObjectAnimator sX;
    private ObjectAnimator sY;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mContext is set by the time init, the dialogs and
        // the toasts use it.
        this.mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_study, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.relative_study_bg);
        Drawable drawable = Utils.decodeLargeResourceImage(mContext.getResources(), R.mipmap.user_center_head_bg);
        bg.setBackground(drawable);
        mGridStudyFunction = (GridView) view.findViewById(R.id.grid_study_function);
        mTxtIntegral = (TextView) view.findViewById(R.id.txt_user_vip);
        circularButton1 = (CircularProgressButton) view.findViewById(R.id.circularButton1);
        // Both fields are resolved lazily here and again at the start of each worker thread,
        // whichever runs first.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) mContext.getApplicationContext();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        userType = mSPUtils.getString("MemberIdentity");
        vipIntegral = mSPUtils.getString("IntegralNumber");
        signDayCount = mSPUtils.getString("SignDayCount");
        Log.e("tag", "init: " + userType + "|" + signDayCount + "|" + vipIntegral);
        // The sign-day count is passed before the points total, so this order must match the
        // placeholders in the vip_integral string.
        mTxtIntegral.setText(String.format(getString(R.string.vip_integral), signDayCount, vipIntegral));
        // A stored identity of "0" opens the dialog, and the grid has no adapter until a choice
        // succeeds. Any other value, including whatever getString returns for a missing key,
        // builds the adapter at once.
        if ("0".equals(userType)) {
            changeUserType();
        } else {
            mAdapter = new StudyFunctionGridAdapter(getActivity(), userType);
            mGridStudyFunction.setAdapter(mAdapter);
        }
        sX = ObjectAnimator.ofFloat(circularButton1, "scaleX", 1f, 1.15f, 1f);
        sY = ObjectAnimator.ofFloat(circularButton1, "scaleY", 1f, 1.15f, 1f);
        sX.setDuration(3000);
        sY.setDuration(3000);
        // With indeterminate mode on, setting INDETERMINATE_STATE_PROGRESS shows a spinning ring
        // instead of a fixed percentage.
        circularButton1.setIndeterminateProgressMode(true);
        bindClick();
    }

    private void bindClick() {
        circularButton1.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each retry calls this method again, which builds a new dialog and a new inflated view,
     * because pressing the positive button dismisses the current dialog.
     */
    private void changeUserType() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View view = View.inflate(mContext, R.layout.dialog_edit_user_type, null);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When offline, the dialog is shown again without reading the radio buttons, so no
                // request is made.
                if (!NetUtils.isConnected(mContext)) {
                    T.shortToast(mContext, "请检查您的网络~");
                    changeUserType();
                } else {
                    RadioButton doctor = (RadioButton) view.findViewById(R.id.radio_doctor);
                    if (doctor.isChecked()) {
                        // The grid switches before the server confirms the change. If the call
                        // fails, the handler resets type and opens the dialog again.
                        mGridStudyFunction.setAdapter(new StudyFunctionGridAdapter(getActivity(), "1"));
                        type = 1;
                        userType = "1";
                        submitEdit();
                    } else if (((RadioButton) view.findViewById(R.id.radio_student)).isChecked()) {
                        mGridStudyFunction.setAdapter(new StudyFunctionGridAdapter(getActivity(), "2"));
                        type = 2;
                        userType = "2";
                        submitEdit();
                    } else {
                        // With no radio button checked, the dialog is shown again only while type
                        // is still 0. A later tap after a failed call keeps the dialog open the
                        // same way.
                        if (type == 0) {
                            changeUserType();
                            T.shortToast(mContext, "请选择身份类型");
                        }
                    }
                }
            }
        });
        // setCancelable(false) is applied to the shown dialog, so back presses and outside taps
        // cannot close it; only the positive button does.
        builder.show().setCancelable(false);
    }

    /**
     * Sends the whole cached profile back with the new userType in the identity position. The
     * network call runs on its own thread, and every outcome is reported through mHandler rather
     * than by touching views here.
     */
    private void submitEdit() {
        new Thread() {
            @Override
            public void run() {
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mUserInfoWebService == null) {
                    mUserInfoWebService = new UserInfoWebService();
                }
                Log.e("tag", "run: " + userType);
                String jsonStr = mUserInfoWebService.Ry_Vip_Member_Info_Edit(mSPUtils.getString("MemberTel"),
                        mSPUtils.getString("MemberEmail"),
                        mSPUtils.getString("MemberName"),
                        mSPUtils.getString("MemberGender"),
                        mSPUtils.getString("MemberBirthday"),
                        mSPUtils.getString("Province"),
                        mSPUtils.getString("City"),
                        mSPUtils.getString("Area"),
                        mSPUtils.getString("Address"),
                        userType,
                        mSPUtils.getString("UniversityName"),
                        mSPUtils.getString("Department"),
                        mSPUtils.getString("Major"),
                        mSPUtils.getString("HospitalName"),
                        mSPUtils.getString("SectionName"),
                        mSPUtils.getString("PostName"),
                        memberId,
                        loginCode
                );
                L.v("ssjakfhs", jsonStr + memberId);
                // The literal reply "error" and a reply that does not parse are both reported as
                // SERVICE_ERROR.
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity resEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    // "88888" is reported as success and "-55555" as EXIT_APP; any other result
                    // code becomes SUBMIT_EDIT_INFO_FAILED.
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = SUBMIT_EDIT_INFO_SUCCESS;
                        // type is boxed into obj as an Integer; the SUBMIT_EDIT_INFO_SUCCESS case
                        // does not read it.
                        msg.obj = type;
                        Log.e("aaa", "run: " + type + msg.what);
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(SUBMIT_EDIT_INFO_FAILED);
                    }
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * these view updates happen there and not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // Posts a MessageEvent carrying 381 on the default EventBus for whatever
                    // subscriber handles it. This fragment does nothing else for this code.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case SERVICE_ERROR:
                    // Setting type back to 0 lets the new dialog prompt again if it is confirmed
                    // with nothing checked.
                    type = 0;
                    changeUserType();
                    T.shortToast(mContext, "网络连接异常");
                    break;
                case SUBMIT_EDIT_INFO_FAILED:
                    type = 0;
                    changeUserType();
                    T.shortToast(mContext, "身份选择失败");
                    break;
                case SUBMIT_EDIT_INFO_SUCCESS:
                    // The identity is saved only after the server confirms it, so the next init
                    // skips the dialog.
                    mSPUtils.put("MemberIdentity", userType);
                    mAdapter = new StudyFunctionGridAdapter(getActivity(), userType);
                    mGridStudyFunction.setAdapter(mAdapter);
                    break;
                case SUBMIT_VIP_FAILED:
                    // Shows the server's result message and puts the button in its error state, so
                    // the next tap only resets it to idle.
                    T.shortToast(mContext, msg.obj.toString());
                    circularButton1.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS);
                    break;
                case SUBMIT_VIP_ERROR:
                    T.shortToast(mContext, "连接异常，请稍后再试~");
                    circularButton1.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS);
                    break;
                case SUBMIT_VIP_SUCCESS:
                    T.shortToast(mContext, msg.obj.toString());
                    // Increments both counters from the values read in init. For example, "12"
                    // points and "3" days become "13" and "4", which are saved and shown.
                    String tempVip = String.valueOf((Integer.valueOf(vipIntegral) + 1));
                    String tempSignDay = String.valueOf((Integer.valueOf(signDayCount) + 1));
                    mSPUtils.put("IntegralNumber", tempVip);
                    mSPUtils.put("SignDayCount", tempSignDay);
                    mTxtIntegral.setText(String.format(getString(R.string.vip_integral), tempSignDay, tempVip));
                    // After success the button leaves the idle state, so a second tap resets it
                    // instead of checking in again.
                    circularButton1.setProgress(CircularProgressButton.SUCCESS_STATE_PROGRESS);
                    break;
            }
        }
    };

    /**
     * When online, a tap on an idle button starts the pulse and the spinner and then sends the
     * request. A tap in any other state, whether spinning, success or error, only returns the
     * button to idle. When offline, a toast is shown and the state stays the same.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circularButton1:
                if (NetUtils.isConnected(mContext)) {
                    if (circularButton1.getProgress() == CircularProgressButton.IDLE_STATE_PROGRESS) {
                        sX.start();
                        sY.start();
                        circularButton1.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                        subVip();
                    } else {
                        circularButton1.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                    }
                } else {
                    T.shortToast(mContext, "请检查您的网络~");
                }
                break;
        }
    }

    /**
     * Sends the check-in request on a new thread and maps the reply to a message code. "88888"
     * becomes success with the server message, "-55555" becomes EXIT_APP, and "-10000" becomes
     * failure with the server message. Any other code, an "error" reply or an unparsable reply
     * becomes SUBMIT_VIP_ERROR.
     */
    private void subVip() {
        new Thread() {
            @Override
            public void run() {
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mUserInfoWebService == null) {
                    mUserInfoWebService = new UserInfoWebService();
                }
                // The first three arguments are fixed "1" literals; only the member id and login
                // code come from preferences.
                String jsonStr = mUserInfoWebService.Ry_Vip_MemberIntegral_Add("1", "1", "1",
                        memberId, loginCode);
                L.v("ssjakfhs", jsonStr + memberId);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SUBMIT_VIP_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity resEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SUBMIT_VIP_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = SUBMIT_VIP_SUCCESS;
                        msg.obj = resEntity.getRy_resultMsg();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else if ("-10000".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.what = SUBMIT_VIP_FAILED;
                        msg.obj = resEntity.getRy_resultMsg();
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SUBMIT_VIP_ERROR);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("tga", "studyFragment: " + requestCode + "|" + resultCode);
        // The grid is refreshed only when both codes are 100. mAdapter is still null while the
        // identity dialog is unresolved, which the null check guards against.
        if (resultCode == 100 && requestCode == 100 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("tag", "onPause: ");
    }
}
