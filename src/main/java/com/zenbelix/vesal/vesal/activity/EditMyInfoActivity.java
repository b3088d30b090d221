/*
 * Fills a profile form from values stored in SPUtils and lets the user replace the avatar by
 * camera or gallery. The new avatar is cropped square with UCrop and uploaded. The form itself is
 * saved to the server. Both network calls run on a plain background thread and report back through
 * mHandler on the main thread. The handler clears the isSaving or isUploading flag that blocks
 * repeated taps. A successful save writes the new values to SPUtils, and returnResult then builds
 * its extras from SPUtils. A successful upload posts a changeUserAvatar event for other
 * subscribers.
 */
package com.zenbelix.vesal.vesal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.EditUserAvatarEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.FileUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Edits the member's profile and avatar. A successful save returns result code 100 with the
 * extras bitmap (Base64 of a new avatar, "" if unchanged), userNickname, userUniversityName and
 * userGender (display text), which MainActivity, UserFragment and StudyFragment read.
 */
@RuntimePermissions
public class EditMyInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes share one switch with UCrop.REQUEST_CROP in onActivityResult, so they
     * must stay distinct from it.
     */
    private final int TAKE_PHOTO = 0;
    private final int PICK_PHOTO = 1;
    // MainActivity shows this file as the drawer avatar at start-up.
    private final String USER_ICON_CROP_TEMP_PNG = "/userCropTemp.png";

    /**
     * These are message codes sent from the worker threads to mHandler. Each handler case clears
     * the busy flag of the call that can send it.
     */
    private final int SAVE_OK = 0x2b1;
    private final int SAVE_FAIL = 0x2b2;
    private final int AVATAR_OK = 0x2b3;
    private final int AVATAR_FAIL = 0x2b4;
    /**
     * The save thread and the upload thread both send EXIT_APP and SERVICE_ERROR, so those handler
     * cases clear both flags.
     */
    private final int EXIT_APP = 0x2b5;
    private final int SERVICE_ERROR = 0x2b6;

    private ImageView mImgAvatar;
    private EditText mEditName, mEditBirthday, mEditProvince, mEditCity, mEditArea, mEditAddress;
    private EditText mEditUniversity, mEditDepartment, mEditMajor, mEditHospital, mEditSection, mEditPost;
    private RadioGroup mRadioGender;

    private MyApplication myApplication;
    private SPUtils mSPUtils;
    private Gson mGson;
    private UserInfoWebService mUserInfoWebService;
    private OtherWebService mOtherWebService;

    /**
     * Holds the camera output target, or the image picked from the gallery; the crop step reads
     * from it.
     */
    private Uri photoUri;
    /**
     * The worker thread sets this before sending AVATAR_OK. The handler reads it to redraw the
     * avatar and to build mAvatarBase64.
     */
    private byte[] mAvatarBytes;
    /**
     * Stays "" unless an upload succeeds, so returnResult sends an empty bitmap extra when the
     * avatar did not change.
     */
    private String mAvatarBase64 = "";
    /**
     * Both flags are set on the main thread before a worker starts, and only mHandler clears them.
     */
    private boolean isSaving = false;
    private boolean isUploading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        init();
    }

    private void init() {
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = myApplication.getSpUtils();
        }
        mImgAvatar = (ImageView) findViewById(R.id.image_edit_info_avatar);
        mEditName = (EditText) findViewById(R.id.edit_info_name);
        mRadioGender = (RadioGroup) findViewById(R.id.radio_edit_info_gender);
        mEditBirthday = (EditText) findViewById(R.id.edit_info_birthday);
        mEditProvince = (EditText) findViewById(R.id.edit_info_province);
        mEditCity = (EditText) findViewById(R.id.edit_info_city);
        mEditArea = (EditText) findViewById(R.id.edit_info_area);
        mEditAddress = (EditText) findViewById(R.id.edit_info_address);
        mEditUniversity = (EditText) findViewById(R.id.edit_info_university);
        mEditDepartment = (EditText) findViewById(R.id.edit_info_department);
        mEditMajor = (EditText) findViewById(R.id.edit_info_major);
        mEditHospital = (EditText) findViewById(R.id.edit_info_hospital);
        mEditSection = (EditText) findViewById(R.id.edit_info_section);
        mEditPost = (EditText) findViewById(R.id.edit_info_post);

        // Picasso loads the stored avatar URL and fits it to the view. RGB_565 uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        Picasso.with(this).load(mSPUtils.getString("MemberAvatarPath")).config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error).fit()
                .into(mImgAvatar);
        mEditName.setText(mSPUtils.getString("MemberName"));
        // "1" checks male and "2" checks female; any other value, unset included, checks the
        // secret option. getGenderCode maps the choice back and writes "0" for secret.
        String gender = mSPUtils.getString("MemberGender");
        if ("1".equals(gender)) {
            mRadioGender.check(R.id.radio_gender_male);
        } else if ("2".equals(gender)) {
            mRadioGender.check(R.id.radio_gender_female);
        } else {
            mRadioGender.check(R.id.radio_gender_secret);
        }
        mEditBirthday.setText(mSPUtils.getString("MemberBirthday"));
        mEditProvince.setText(mSPUtils.getString("Province"));
        mEditCity.setText(mSPUtils.getString("City"));
        mEditArea.setText(mSPUtils.getString("Area"));
        mEditAddress.setText(mSPUtils.getString("Address"));
        mEditUniversity.setText(mSPUtils.getString("UniversityName"));
        mEditDepartment.setText(mSPUtils.getString("Department"));
        mEditMajor.setText(mSPUtils.getString("Major"));
        mEditHospital.setText(mSPUtils.getString("HospitalName"));
        mEditSection.setText(mSPUtils.getString("SectionName"));
        mEditPost.setText(mSPUtils.getString("PostName"));

        // Doctors (1) and administrators (3) belong to a hospital, students (2) and teachers (4)
        // to a university, as in the drawer of MainActivity.
        String identity = mSPUtils.getString("MemberIdentity");
        // Any other identity value makes neither section visible here.
        if ("1".equals(identity) || "3".equals(identity)) {
            findViewById(R.id.linear_edit_info_doctor).setVisibility(View.VISIBLE);
        } else if ("2".equals(identity) || "4".equals(identity)) {
            findViewById(R.id.linear_edit_info_student).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_edit_info_back).setOnClickListener(this);
        findViewById(R.id.btn_edit_info_save).setOnClickListener(this);
        findViewById(R.id.btn_edit_info_change_avatar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_info_back:
                removeActivity();
                break;
            case R.id.btn_edit_info_change_avatar:
                onAvatarClick();
                break;
            case R.id.btn_edit_info_save:
                saveInfo();
                break;
        }
    }

    private void onAvatarClick() {
        // The negative button opens the gallery and the positive button opens the camera. Only the
        // camera path goes through the permission dispatcher, because ACTION_PICK does not need
        // the CAMERA permission.
        new AlertDialog.Builder(this).setTitle("选择图片").setNegativeButton(getString(R.string.user_fragment_icon_from_pick_picture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userIconFromPicture();
            }
        }).setPositiveButton(getString(R.string.user_fragment_icon_from_take_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The generated dispatcher calls needsPermission right away when CAMERA is already
                // granted. Otherwise it shows the rationale or asks the system for the permission.
                EditMyInfoActivityPermissionsDispatcher.needsPermissionWithCheck(EditMyInfoActivity.this);
            }
        }).show();
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void needsPermission() {
        userIconFromCamera();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showRecordDenied() {
        T.shortToast(this, "您已拒绝相机权限~");
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void onShowRationale(final PermissionRequest request) {
        // request.proceed() re-issues the system permission request. The cancel button has a null
        // listener, so cancelling only closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.something_will_wrongs)).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton("取消", null).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void neverAskAgain() {
        T.longToast(this, "您已拒绝相机权限，App无法使用相机功能，请进入手机设置界面开启相机权限~");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to the dispatcher, which routes it to needsPermission, showRecordDenied
        // or neverAskAgain.
        EditMyInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void userIconFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to one fixed file in the external cache, so each capture overwrites
        // the one before.
        File outputImage = new File(getExternalCacheDir(), "/cameraTemp.png");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(outputImage);
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.zenbelix.vesal.vesal.fileprovider", outputImage);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT set, the camera writes the picture to photoUri. That is why the
        // TAKE_PHOTO branch crops from photoUri and never reads the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void userIconFromPicture() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, PICK_PHOTO);
    }

    private void startCropActivity(@NonNull Uri uri) {
        // The crop result goes to USER_ICON_CROP_TEMP_PNG in the external cache, square and at
        // most 300 by 300 pixels. UCrop comes back to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), USER_ICON_CROP_TEMP_PNG)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(300, 300)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, a cancelled camera or crop for example, are ignored
        // without any message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    startCropActivity(photoUri);
                    break;
                case PICK_PHOTO:
                    // The gallery returns the chosen image in data. photoUri is overwritten so the
                    // crop reads that image.
                    photoUri = data.getData();
                    startCropActivity(photoUri);
                    break;
                case UCrop.REQUEST_CROP:
                    // The upload reads the fixed cache file rather than the returned URI; the URI
                    // check only confirms that the crop produced output.
                    if (data != null && UCrop.getOutput(data) != null) {
                        uploadAvatar(new File(getExternalCacheDir(), USER_ICON_CROP_TEMP_PNG));
                    } else {
                        T.shortToast(this, "获取图片数据失败~");
                    }
                    break;
            }
        }
    }

    private void uploadAvatar(final File file) {
        // A crop that finishes while an upload is still running is dropped.
        if (isUploading) {
            return;
        }
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
            return;
        }
        // Set only after the network check, so an offline attempt does not block a later one.
        isUploading = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                byte[] newImgBytes = FileUtils.getBytes(file.getAbsolutePath());
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // The stored MemberHeadImg is sent along with the new bytes. A literal "error"
                // reply sends SERVICE_ERROR; any other reply is parsed as EditUserAvatarEntity.
                String jsonStr = mOtherWebService.Ry_Vip_Member_EidtAvatar(mSPUtils.getString("MemberHeadImg"), newImgBytes, memberId, loginCode);
                L.v("editAvatar", jsonStr);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    EditUserAvatarEntity entity = mGson.fromJson(jsonStr, EditUserAvatarEntity.class);
                    String ry_result = entity.getRy_result();
                    // "88888" is the branch handled as success, and the new avatar path travels to
                    // the handler in msg.obj. "-55555" sends EXIT_APP, and any other code sends
                    // AVATAR_FAIL.
                    if ("88888".equals(ry_result)) {
                        // The bytes are assigned before the message is sent, so the handler on the
                        // main thread reads the new bytes.
                        mAvatarBytes = newImgBytes;
                        Message msg = Message.obtain();
                        msg.what = AVATAR_OK;
                        msg.obj = entity.getMemberAvatarPath();
                        mHandler.sendMessage(msg);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(AVATAR_FAIL);
                    }
                }
            }
        }.start();
    }

    private String getGenderCode() {
        int checkedId = mRadioGender.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_gender_male) {
            return "1";
        } else if (checkedId == R.id.radio_gender_female) {
            return "2";
        }
        return "0";
    }

    private void saveInfo() {
        if (isSaving) {
            return;
        }
        // Name is the only required field. Every other field is sent as trimmed text and may be
        // empty.
        final String name = mEditName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            T.shortToast(this, "请输入姓名~");
            return;
        }
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
            return;
        }
        // Set only after validation passes, so a rejected tap does not block the next one.
        isSaving = true;
        // All values are read from the views here on the main thread, into finals, because the
        // worker thread must not touch views.
        final String gender = getGenderCode();
        final String birthday = mEditBirthday.getText().toString().trim();
        final String province = mEditProvince.getText().toString().trim();
        final String city = mEditCity.getText().toString().trim();
        final String area = mEditArea.getText().toString().trim();
        final String address = mEditAddress.getText().toString().trim();
        final String university = mEditUniversity.getText().toString().trim();
        final String department = mEditDepartment.getText().toString().trim();
        final String major = mEditMajor.getText().toString().trim();
        final String hospital = mEditHospital.getText().toString().trim();
        final String section = mEditSection.getText().toString().trim();
        final String post = mEditPost.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mUserInfoWebService == null) {
                    mUserInfoWebService = new UserInfoWebService();
                }
                // Phone, e-mail and identity are changed on other screens and are sent back as stored.
                String jsonStr = mUserInfoWebService.Ry_Vip_Member_Info_Edit(mSPUtils.getString("MemberTel"),
                        mSPUtils.getString("MemberEmail"), name, gender, birthday, province, city, area, address,
                        mSPUtils.getString("MemberIdentity"), university, department, major, hospital, section, post,
                        memberId, loginCode);
                L.v("editMyInfo", jsonStr);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity resEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // Stored values change only on this success branch, and before SAVE_OK is
                    // sent. returnResult reads SPUtils, not the form, so this order gives the
                    // caller the saved values.
                    if ("88888".equals(ry_result)) {
                        mSPUtils.put("MemberName", name);
                        mSPUtils.put("MemberGender", gender);
                        mSPUtils.put("MemberBirthday", birthday);
                        mSPUtils.put("Province", province);
                        mSPUtils.put("City", city);
                        mSPUtils.put("Area", area);
                        mSPUtils.put("Address", address);
                        mSPUtils.put("UniversityName", university);
                        mSPUtils.put("Department", department);
                        mSPUtils.put("Major", major);
                        mSPUtils.put("HospitalName", hospital);
                        mSPUtils.put("SectionName", section);
                        mSPUtils.put("PostName", post);
                        mHandler.sendEmptyMessage(SAVE_OK);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(SAVE_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Turns the stored gender code into display text: "1" gives 男, "2" gives 女, and anything else,
     * for example "0", gives 保密.
     */
    private void returnResult() {
        String gender = mSPUtils.getString("MemberGender");
        String genderText = "保密";
        if ("1".equals(gender)) {
            genderText = "男";
        } else if ("2".equals(gender)) {
            genderText = "女";
        }
        // The school line follows the same identity rule as the drawer in MainActivity.
        String type = mSPUtils.getString("MemberIdentity");
        String universityName = mSPUtils.getString("UniversityName");
        String hospitalName = mSPUtils.getString("HospitalName");
        String school = "";
        // Identity "1" always takes the hospital and "2" the university. "3" and "4" take theirs
        // only when it is non-empty; otherwise school stays "". For example, identity "4" with an
        // empty UniversityName gives "".
        if ("1".equals(type) || ("3".equals(type) && hospitalName.length() > 0)) {
            school = hospitalName;
        }
        if ("2".equals(type) || ("4".equals(type) && universityName.length() > 0)) {
            school = universityName;
        }
        Intent intent = new Intent();
        intent.putExtra("bitmap", mAvatarBase64);
        intent.putExtra("userNickname", mSPUtils.getString("MemberName"));
        intent.putExtra("userUniversityName", school);
        intent.putExtra("userGender", genderText);
        // Callers read the extras under result code 100, and removeActivity closes the screen
        // right after.
        setResult(100, intent);
        removeActivity();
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
            // Every case runs on the main thread, so UI work and flag resets happen there.
            switch (msg.what) {
                case SAVE_OK:
                    isSaving = false;
                    T.shortToast(EditMyInfoActivity.this, "资料已保存");
                    returnResult();
                    break;
                case SAVE_FAIL:
                    isSaving = false;
                    T.longToast(EditMyInfoActivity.this, "未知错误，请稍后再试~");
                    break;
                case AVATAR_OK:
                    isUploading = false;
                    // The server's new path is stored so later Picasso loads use it. The image
                    // shown here is decoded from the local bytes instead.
                    mSPUtils.put("MemberAvatarPath", (String) msg.obj);
                    // This Base64 text becomes the bitmap extra in returnResult. The DEFAULT flags
                    // wrap the output into lines of 76 characters.
                    mAvatarBase64 = Base64.encodeToString(mAvatarBytes, Base64.DEFAULT);
                    mImgAvatar.setImageBitmap(BitmapFactory.decodeByteArray(mAvatarBytes, 0, mAvatarBytes.length));
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMsg("changeUserAvatar");
                    // Posted on the default EventBus, so every registered subscriber of
                    // MessageEvent gets it in onMessageEvent, this screen included.
                    EventBus.getDefault().post(messageEvent);
                    T.shortToast(EditMyInfoActivity.this, "头像已更新");
                    break;
                case AVATAR_FAIL:
                    isUploading = false;
                    T.shortToast(EditMyInfoActivity.this, "头像上传失败，请稍后再试~");
                    break;
                case SERVICE_ERROR:
                    isSaving = false;
                    isUploading = false;
                    T.longToast(EditMyInfoActivity.this, "网络连接异常~");
                    break;
                case EXIT_APP:
                    isSaving = false;
                    isUploading = false;
                    MessageEvent exitEvent = new MessageEvent();
                    // The screen only posts int message 381 and stays open; what follows depends
                    // on the subscriber that handles it.
                    exitEvent.setIntMsg(381);
                    EventBus.getDefault().post(exitEvent);
                    break;
            }
        }
    };
}
