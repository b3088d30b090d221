/*
 * Shows one member's full profile, read-only, for the member ID passed in the launching intent's
 * "memberID" extra. onCreate binds the views in init, then getStudentInfo fetches the profile on a
 * background thread and reports back through mHandler with one of four message codes. On success,
 * bindInfo fills the views on the main thread; failures show a toast and close the screen, and a
 * session result posts an EventBus event instead. The view fields must be bound before any handler
 * message arrives, which the call order in onCreate ensures.
 */
package com.zenbelix.vesal.vesal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.LoginMsgEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.StudyWebService;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class UserAllInfoActivity extends BaseActivity {

    ImageView userIcon;
    TextView userNickname;
    TextView userTel;
    TextView userEmail;
    TextView userSexual;
    TextView userBirthday;
    TextView userArea;
    TextView userAddress;
    TextView userType;
    LinearLayout linearStudent;     //学生信息布局
    TextView userUniversity;
    TextView userDepartment;
    TextView userMajor;
    LinearLayout linearDoctor;      //医生信息布局
    TextView userHospital;
    TextView userOffice;
    TextView userJob;
    //联网
    MyApplication mMyApplication;
    StudyWebService mWebService;
    SPUtils spUtils;
    /**
     * Distinct message codes sent from the worker thread in getStudentInfo and dispatched by
     * mHandler; the values only need to differ from each other.
     */
    private final int EXIT_APP = 350;
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FAILED = 1;
    private final int SERVICE_ERROR = 397;
    /**
     * Created in a field initializer on the main thread, so the Handler uses the main Looper and
     * every callback here may touch views. Returning false lets the Handler's own handleMessage
     * run afterwards.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_SUCCESS:
                    // msg.obj holds the first DataBean of the response list, put there by
                    // getStudentInfo.
                    bindInfo((LoginMsgEntity.DataBean) msg.obj);
                    break;
                case SERVICE_ERROR:
                    T.longToast(UserAllInfoActivity.this,"请检查网络连接~");
                    removeActivity();
                    break;
                // Unlike the failure cases, this neither toasts nor closes the screen; it only
                // posts a MessageEvent carrying 381 to the default EventBus for whichever
                // subscriber handles it.
                case EXIT_APP:
                    MessageEvent messageEvent=new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case LOAD_FAILED:
                    T.shortToast(UserAllInfoActivity.this,"查询失败");
                    removeActivity();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_all_info);
        init();
        // Loading starts only after init, because a successful response calls bindInfo, which
        // writes to the fields init assigns.
        getStudentInfo(getIntent().getStringExtra("memberID"));

    }

    private void init() {
        userIcon = (ImageView) findViewById(R.id.image_edit_user_icon);
        userNickname = (TextView) findViewById(R.id.txt_edit_user_nickname);
        userTel = (TextView) findViewById(R.id.txt_user_tel);
        userEmail = (TextView) findViewById(R.id.txt_user_mail);
        userSexual = (TextView) findViewById(R.id.txt_edit_user_sexual);
        userBirthday = (TextView) findViewById(R.id.txt_edit_user_birthday);
        userArea = (TextView) findViewById(R.id.txt_edit_user_area);
        userAddress = (TextView) findViewById(R.id.txt_edit_user_address);
        userType = (TextView) findViewById(R.id.txt_edit_user_memberType);
        userUniversity = (TextView) findViewById(R.id.txt_edit_user_university);
        userDepartment = (TextView) findViewById(R.id.txt_edit_user_department);
        userMajor = (TextView) findViewById(R.id.txt_edit_user_major);
        userHospital = (TextView) findViewById(R.id.txt_edit_user_hospital);
        userOffice = (TextView) findViewById(R.id.txt_edit_user_office);
        userJob = (TextView) findViewById(R.id.txt_edit_user_job);
        linearStudent = (LinearLayout) findViewById(R.id.linear_member_type_student);
        linearDoctor = (LinearLayout) findViewById(R.id.linear_member_type_doctor);

        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
    }

    /**
     * Runs on the main thread via mHandler. Text fields are set only when the value is non-empty,
     * so a null or blank value leaves the layout's own text in place.
     */
    private void bindInfo(LoginMsgEntity.DataBean dataBean){
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. fit() scales the image to the
        // ImageView's measured size. The placeholder shows while loading, and the error image
        // shows if the load fails.
        Picasso.with(UserAllInfoActivity.this)
                .load(dataBean.getMemberAvatarPath())
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into(userIcon);
        String name=dataBean.getMemberName();
        if (!TextUtils.isEmpty(name)){
            userNickname.setText(name);
        }
        String tel=dataBean.getMemberTel();
        if (!TextUtils.isEmpty(tel)){
            userTel.setText(tel);
        }
        String email=dataBean.getMemberEmail();
        if (!TextUtils.isEmpty(email)){
            userEmail.setText(email);
        }
        String sexual=dataBean.getMemberGender();
        // Comparing on the literal keeps a null gender from throwing; any code other than "0", "1"
        // or "2" leaves the view unchanged.
        if ("0".equals(sexual)){
            userSexual.setText("保密");
        }else if ("1".equals(sexual)){
            userSexual.setText("男");
        }else if ("2".equals(sexual)){
            userSexual.setText("女");
        }

        String birthday=dataBean.getMemberBirthday();
        if (!TextUtils.isEmpty(birthday)){
            userBirthday.setText(birthday);
        }

        String area=dataBean.getArea();
        if (!TextUtils.isEmpty(area)){
            userArea.setText(area);
        }

        String address=dataBean.getAddress();
        if (!TextUtils.isEmpty(address)){
            userAddress.setText(address);
        }

        //用户类型根据 identity 字段判断：1医生；2学生；3、4管理员；缺省按医生处理
        String type=dataBean.getMemberIdentity();
        // Replacing null first means the equals calls below never run on a null reference.
        if (type==null){
            type="1";
        }
        if (type.equals("1")){
            type="医生";
            linearDoctor.setVisibility(View.VISIBLE);
            userHospital.setText(dataBean.getHospitalName());
            userOffice.setText(dataBean.getSectionName());
            // A null or empty post name becomes "" rather than reaching trim(). For example, "
            // Chief " is shown as "Chief".
            userJob.setText(TextUtils.isEmpty(dataBean.getPostName()) ? "" : dataBean.getPostName().trim());
        }else if (type.equals("2")){
            type="学生";
            linearStudent.setVisibility(View.VISIBLE);
            userUniversity.setText(dataBean.getUniversityName());
            userDepartment.setText(dataBean.getDepartment());
            userMajor.setText(dataBean.getMajor());
        }else if (type.equals("3")||type.equals("4")){
            type="管理员";
        }else {
            type="未设置";
        }
        userType.setText(type);

    }

    //获取用户信息
    private void getStudentInfo(final String memeberID){
        // The web service call runs off the main thread because Android rejects network access
        // there. The results return only as messages to mHandler.
        new Thread(){
            @Override
            public void run() {
                L.e("tag", "run: ");
                // These fields are created lazily and kept, so a later call reuses the same
                // application, preferences and service objects.
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String loginCode = spUtils.getString("loginCode");
                if (mWebService == null) {
                    mWebService = new StudyWebService();
                }
                // Sends the requested member ID together with the stored loginCode and a fixed "2"
                // argument; the result is either a JSON string or the literal "error".
                String jsonStr = mWebService.Ry_Vip_Member_Info(memeberID,loginCode,"2");
                L.v(getIntent().getStringExtra("memberID"));
                L.v(loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    L.e("tag", "run: "+jsonStr);
                    Gson gson = new Gson();
                    LoginMsgEntity resEntity = gson.fromJson(jsonStr, LoginMsgEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // The result code chooses the message: "88888" loads the data, "-55555" sends
                    // EXIT_APP, and any other code, including null, sends LOAD_FAILED.
                    if ("88888".equals(ry_result)) {
                        Message msg = Message.obtain();
                        msg.obj = resEntity.getData().get(0);
                        msg.what = LOAD_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    }
                }
            }
        }.start();


    }

    @Override
    public void onBackPressed() {
        // Calls the default back handling first, then removeActivity from BaseActivity, the same
        // call the back icon and the failure messages make.
        super.onBackPressed();
        removeActivity();
    }
}
