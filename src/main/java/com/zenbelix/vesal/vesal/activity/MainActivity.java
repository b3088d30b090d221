/*
 * Runs the app's main screen: a bottom tab bar that swaps among three fragments held in a list, a
 * side drawer that shows the signed-in member's avatar, gender, institution and name from SPUtils,
 * and account actions such as change password, bind phone or email, edit info, QR code and log
 * out. onCreate restores the selected tab index. init then finds the views, fills the drawer and
 * builds the fragment list before changeFragment shows the tab. getUserMsgs repeats the login on a
 * worker thread and passes the result to mHandler on the main thread. EventBus events on the main
 * thread handle a forced sign-out, a finished update download, a drawer-open request and an avatar
 * change, while storage permissions are requested through MainActivityPermissionsDispatcher
 * whenever a fragment attaches.
 */
package com.zenbelix.vesal.vesal.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.Constants;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.LoginMsgEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.fragment.HomeFragment;
import com.zenbelix.vesal.vesal.fragment.StudyFragment;
import com.zenbelix.vesal.vesal.fragment.UserFragment;
import com.zenbelix.vesal.vesal.utils.CryptUtil;
import com.zenbelix.vesal.vesal.utils.EncryptUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation makes PermissionsDispatcher generate
 * MainActivityPermissionsDispatcher, which requestPermission and onRequestPermissionsResult
 * delegate to, and which calls back into the annotated permission methods below.
 */
@RuntimePermissions
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drawer rows found in init and wired in initClickListener; every click on them is routed
     * through this activity's onClick by view id.
     */
    RelativeLayout relativeChangePassword, relativeBindPhone, relativeBindEmail, relativeBaseInfo, relativeExitLogin, relativeQr;

    /**
     * Bottom tab containers; onClick maps each to STUDY, HOME or USER_CENTER and passes that index
     * to changeFragment.
     */
    private LinearLayout container_tab_study, container_tab_home, container_tab_user;

    private ImageView iv_tab_study, iv_tab_home, iv_tab_user;
    private TextView tv_tab_study, tv_tab_home, tv_tab_user;

    /**
     * Fragment order in this list must match the tab constants, because changeFragment indexes it
     * with STUDY, HOME or USER_CENTER directly.
     */
    private List<Fragment> mFragmentList;
    /**
     * The fragment now on screen; changeFragment hides it before it shows or adds the next one.
     */
    private Fragment mCurrentFragment;

    /**
     * These values are both positions in mFragmentList and the values saved under "currentIndex"
     * across recreation.
     */
    private final static int STUDY = 0, HOME = 1, USER_CENTER = 2;

    /**
     * Set by changeFragment and saved as a string in onSaveInstanceState; onCreate starts at HOME
     * when there is no saved state.
     */
    private int mCurrentIndex;

    /**
     * The tab fragments are created once in init; onActivityResult also forwards results to the
     * user and study fragments.
     */
    private HomeFragment homeFragment;
    private StudyFragment studyFragment;
    private UserFragment userFragment;

    /**
     * Drawer avatar; init and onActivityResult check it for null before use, and mHandler and
     * onMessageEvent load images into it with Picasso.
     */
    private ImageView mImgMainUserIcon;

    private TextView mImgMainUserGender;

    private TextView mTxtMainUserName;

    private TextView mTxtMainUniversity;

    private DrawerLayout mDrawerLayout;

    /**
     * The application object and its SPUtils are fetched lazily wherever they are needed,
     * including on worker threads, so each use first fills them in if null.
     */
    private MyApplication mMyApplication;

    private SPUtils mSPUtils;

    /**
     * Created on first use inside getUserMsgs' worker thread.
     */
    private UserInfoWebService mUserInfoWebService;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 makes the first
     * press always show the hint.
     */
    private long time = 0;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // The integer code is checked before any string message, so an event carrying 381 shows
        // the sign-out dialog whatever its text.
        int result = msg.getIntMsg();
        if (381 == result) {
            // Downloads are paused before the dialog appears, so nothing keeps downloading while
            // the user is being sent back to login.
            FileDownloader.getImpl().pauseAll();
            // The dialog cannot be cancelled, so the only way out is the button that clears the
            // activity stack and opens the login screen.
            new AlertDialog.Builder(this).
                    setMessage("检测到您的账号已在另一设备登录，如非本人操作，请重新登录并修改密码。").
                    setCancelable(false).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Activities are removed before LoginActivity starts, so the newly
                            // started login screen is not among those closed.
                            removeAllActivities();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    }).create().show();
        } else if ("newVersionIsReady".equals(msg.getMsg())) {
            // The event carries the path of the downloaded package, which Utils.installNewVersion
            // hands to the installer.
            String newVersionLocation = msg.getNewVersionLocation();
            Utils.installNewVersion(this, newVersionLocation);
        } else if (msg.getMsg().equals("drawerlayoutopen")) {
            // Lets any EventBus poster open the drawer, which belongs to this activity's layout,
            // from the start edge.
            mDrawerLayout.openDrawer(Gravity.START);
        } else if ("changeUserAvatar".equals(msg.getMsg())) {
            //更改了头像
            if(mMyApplication == null){
                // This handler can run before init has set these fields, so both are fetched here
                // if still null.
                mMyApplication = (MyApplication) getApplication();
            }
            if (mSPUtils == null) {
                mSPUtils = mMyApplication.getSpUtils();
            }
            // Reads the avatar URL that mHandler stores under MemberAvatarPath after the
            // background login, then reloads the drawer avatar.
            String avatarPath = mSPUtils.getString("MemberAvatarPath");
            // RGB_565 uses two bytes per pixel instead of four, and fit() makes Picasso wait for
            // the view's size and scale the image to it.
            Picasso.with(MainActivity.this).load(avatarPath)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.img_loading)
                    .error(R.mipmap.img_error)
                    .fit().into(mImgMainUserIcon);
        }
    }

    /**
     * Runs on every fragment attach, so the storage permission check repeats each time; the
     * dispatcher only prompts when the permissions are not already granted.
     */
    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        // The support library's own attach handling has to run before the permission request.
        super.onAttachFragment(fragment);
        requestPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From Lollipop on, content is laid out behind a transparent status bar, and LAYOUT_STABLE
        // keeps the insets the same when system bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The index was saved as a string, so it is parsed back; for example a saved "2" restores
        // USER_CENTER.
        if (savedInstanceState == null) {
            mCurrentIndex = HOME;
        } else {
            mCurrentIndex = Integer.parseInt(savedInstanceState.getString("currentIndex"));
        }
        // The list is created here because init appends the three fragments to it.
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<>();
        }

        // init must run first: it assigns the views that initClickListener registers and builds
        // the list that changeFragment reads.
        init();
        initClickListener();
        getUserMsgs();
    }

    /**
     * Built at field initialisation on the main thread, so its messages are handled on the main
     * looper; this is how getUserMsgs' worker thread updates the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0x00 is the only message handled, and its obj is the first DataBean of a
            // successful login response.
            if (msg.what == 0x00) {
                LoginMsgEntity.DataBean dataBean = (LoginMsgEntity.DataBean) msg.obj;
                String messageCount = dataBean.getMessageCount();
                String avatarPath = dataBean.getMemberAvatarPath();
                String memberHeadImg = dataBean.getMemberHeadImg();
                Picasso.with(MainActivity.this).load(avatarPath)
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.mipmap.img_loading)
                        .error(R.mipmap.img_error)
                        .fit().into(mImgMainUserIcon);
                // Stored so that the changeUserAvatar event and the QR code page can later read
                // the avatar without another request.
                mSPUtils.put("MemberAvatarPath", avatarPath);
                mSPUtils.put("MemberHeadImg", memberHeadImg);
                // The unread message count is published through the static Constants.MSG_COUNT
                // rather than sent to a view.
                Constants.MSG_COUNT = messageCount;
            }
        }
    };

    /**
     * Repeats the login on a new thread, since the web service call blocks. It reads the saved
     * login code, user name and encrypted password, decrypts the password and hashes the device id
     * with MD5. It then calls Ry_Vip_Member_Login and, on success, posts the first DataBean to
     * mHandler.
     */
    private void getUserMsgs() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                String loginCode = mSPUtils.getString("loginCode");
                String loginUserName = mSPUtils.getString("loginUserName");
                String memberPwd = mSPUtils.getString("MemberPwd");
                // The password is kept encrypted in preferences and decrypted only for this call.
                String decryptPwd = CryptUtil.decryptPwd(memberPwd);
                if (mUserInfoWebService == null) {
                    mUserInfoWebService = new UserInfoWebService();
                }
                //获得TelephonyManager
                TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(TELEPHONY_SERVICE);
                // Only the MD5 hash of the device id is sent, not the raw id.
                String telephoneNum = EncryptUtils.md5(tm.getDeviceId());
                String jsonStr = mUserInfoWebService.Ry_Vip_Member_Login(loginUserName, decryptPwd, loginCode, telephoneNum);
                // The service returns the literal string "error" on failure, and in that case
                // nothing is parsed or posted.
                if (!"error".equals(jsonStr)) {
                    // Logs the raw JSON response before parsing.
                    L.v("sjjjjjssa", jsonStr);
                    Gson gson = new Gson();
                    LoginMsgEntity resEntity = gson.fromJson(jsonStr, LoginMsgEntity.class);
                    String ry_result = resEntity.getRy_result();
                    // Only a result code of 88888 is handled; any other code leaves the UI
                    // untouched.
                    if ("88888".equals(ry_result)) {
                        // Only the first entry of the data list is used.
                        LoginMsgEntity.DataBean dataBean = resEntity.getData().get(0);
                        Message msg = Message.obtain();
                        msg.what = 0x00;
                        msg.obj = dataBean;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Builds a circular floating action menu at the bottom right with three sub-buttons. Each
     * button closes the menu with animation and shows a toast, and the third also opens
     * ShoppingCartActivity.
     */
    private void setFloatMenu() {
        // getDimensionPixelSize rounds to whole pixels with a minimum of one, while
        // getDimensionPixelOffset truncates, which suits the margins.
        int redActionButtonSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        int redActionButtonMarginRight = getResources().getDimensionPixelOffset(R.dimen.red_action_button_margin_right);
        int redActionButtonMarginBottom = getResources().getDimensionPixelOffset(R.dimen.red_action_button_margin_bottom);
        int redActionButtonContentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);

        ImageView icon = new ImageView(this); // Create an icon
        icon.setImageDrawable(getResources().getDrawable(R.drawable.floating_plus_menu));
        // The same square layout params size the icon and the main button and place it by its
        // right and bottom margins.
        FloatingActionButton.LayoutParams starParams = new FloatingActionButton.LayoutParams(redActionButtonSize, redActionButtonSize);
        starParams.setMargins(0, 0, redActionButtonMarginRight, redActionButtonMarginBottom);
        icon.setLayoutParams(starParams);

        FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .setLayoutParams(starParams)
                .build();

        // One builder is reused, and each build() makes a new SubActionButton around the content
        // view most recently set.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        ImageView itemIcon1 = new ImageView(this);
        SubActionButton button1 = itemBuilder.setContentView(itemIcon1).build();

        ImageView itemIcon2 = new ImageView(this);
        SubActionButton button2 = itemBuilder.setContentView(itemIcon2).build();

        ImageView itemIcon3 = new ImageView(this);
        SubActionButton button3 = itemBuilder.setContentView(itemIcon3).build();

        final FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(button1, redActionButtonContentSize, redActionButtonContentSize)
                .addSubActionView(button2, redActionButtonContentSize, redActionButtonContentSize)
                .addSubActionView(button3, redActionButtonContentSize, redActionButtonContentSize)
                .attachTo(actionButton)
                .build();
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // close(true) animates the sub-buttons back into the main button before the action
                // runs.
                actionMenu.close(true);
                T.shortToast(MainActivity.this, "btn1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenu.close(true);
                T.shortToast(MainActivity.this, "btn2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionMenu.close(true);
                T.shortToast(MainActivity.this, "btn3");
                startActivity(new Intent(MainActivity.this,ShoppingCartActivity.class));
            }
        });
    }

    /**
     * Registers this activity as the click listener for the six drawer rows and three tabs; init
     * must have run first, since it assigns these fields.
     */
    private void initClickListener() {
        relativeChangePassword.setOnClickListener(this);
        relativeBindPhone.setOnClickListener(this);
        relativeBindEmail.setOnClickListener(this);
        relativeBaseInfo.setOnClickListener(this);
        relativeExitLogin.setOnClickListener(this);
        relativeQr.setOnClickListener(this);

        container_tab_study.setOnClickListener(this);
        container_tab_home.setOnClickListener(this);
        container_tab_user.setOnClickListener(this);
    }

    /**
     * Looks up all views, fills the drawer from stored member data, creates the three tab
     * fragments in tab-constant order and shows the current tab.
     */
    private void init() {
        relativeChangePassword = (RelativeLayout) findViewById(R.id.relative_change_password);
        relativeBindPhone = (RelativeLayout) findViewById(R.id.relative_bind_phone);
        relativeBindEmail = (RelativeLayout) findViewById(R.id.relative_bind_email);
        relativeBaseInfo = (RelativeLayout) findViewById(R.id.relative_base_info);
        relativeExitLogin = (RelativeLayout) findViewById(R.id.relative_exit);
        relativeQr = (RelativeLayout) findViewById(R.id.relative_qr_code);
        container_tab_study = (LinearLayout) findViewById(R.id.container_tab_study);
        container_tab_home = (LinearLayout) findViewById(R.id.container_tab_home);
        container_tab_user = (LinearLayout) findViewById(R.id.container_tab_user);
        iv_tab_study = (ImageView) findViewById(R.id.iv_tab_study);
        iv_tab_home = (ImageView) findViewById(R.id.iv_tab_home);
        iv_tab_user = (ImageView) findViewById(R.id.iv_tab_user);
        tv_tab_study = (TextView) findViewById(R.id.tv_tab_study);
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_user = (TextView) findViewById(R.id.tv_tab_user);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        //侧拉菜单的内容：头像 性别 学校 姓名
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }

        //头像
        mImgMainUserIcon = (ImageView) findViewById(R.id.image_main_user_icon);
        if (mImgMainUserIcon != null) {
            // Shows the locally cropped avatar from the external cache right away if the file
            // exists; the network avatar loaded through mHandler replaces it later.
            File file = new File(getExternalCacheDir(), "/userCropTemp.png");
            if (file.exists()) {
                mImgMainUserIcon.setImageURI(Uri.fromFile(file));
            }
        }
        //性别
        mImgMainUserGender = (TextView) findViewById(R.id.image_main_gender);
        if (mImgMainUserGender != null) {
            // Gender codes "1", "2" and "0" map to male, female and undisclosed labels; any other
            // value leaves the text as the layout set it.
            String gender = mSPUtils.getString("MemberGender");
            if ("1".equals(gender)) {
                mImgMainUserGender.setText("性别: 男");
            } else if ("2".equals(gender)) {
                mImgMainUserGender.setText("性别: 女");
            } else if ("0".equals(gender)) {
                mImgMainUserGender.setText("性别: 保密");
            }
        }
        //学校
        mTxtMainUniversity = (TextView) findViewById(R.id.txt_main_university);
        if (mTxtMainUniversity != null) {
            // Identity "0" shows nothing. "1" always shows the hospital name and "2" the
            // university name, while "3" and "4" show them only when they are non-empty; for
            // example type "3" with an empty hospital name leaves the text unchanged.
            String type = mSPUtils.getString("MemberIdentity");
            if (!"0".equals(type)) {
                String universityName = mSPUtils.getString("UniversityName");
                String hospitalName = mSPUtils.getString("HospitalName");
                if ("1".equals(type) || ("3".equals(type) && hospitalName.length() > 0)) {
                    mTxtMainUniversity.setText(hospitalName);
                }
                if ("2".equals(type) || ("4".equals(type) && universityName.length() > 0)) {
                    mTxtMainUniversity.setText(universityName);
                }
            }
        }
        //姓名
        mTxtMainUserName = (TextView) findViewById(R.id.txt_main_user_name);
        if (mTxtMainUserName != null) {
            mTxtMainUserName.setText(mSPUtils.getString("MemberName"));
        }
        // Each fragment is created only if missing, and all three go into the list in the order
        // STUDY, HOME, USER_CENTER.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (studyFragment == null) {
            studyFragment = new StudyFragment();
        }
        if (userFragment == null) {
            userFragment = new UserFragment();
        }
        mFragmentList.add(studyFragment);
        mFragmentList.add(homeFragment);
        mFragmentList.add(userFragment);

        // Shows the restored or default tab and updates the tab icons to match.
        changeFragment(mCurrentIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Back is consumed, so it never finishes the activity by the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two back presses within 2000 ms exit. With a press at 10000 ms, a second press at 11500
        // ms (gap 1500) exits, while one at 12500 ms (gap 2500) shows the hint again and resets
        // time.
        if ((System.currentTimeMillis() - time) > 2000) {
            time = System.currentTimeMillis();
            T.shortToast(this, "再按一次退出应用");
        } else {
            //暂停所有下载
            FileDownloader.getImpl().pauseAll();
            // Downloads are paused first so none continue after every activity is removed.
            removeAllActivities();
        }
    }

    /**
     * Routes clicks by view id: tabs switch fragments and drawer rows open account screens or the
     * logout dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_tab_study:
                //编辑页卡icon状态
                changeFragment(STUDY);
                break;
            case R.id.container_tab_home:
                //编辑页卡icon状态
                changeFragment(HOME);
                break;
            case R.id.container_tab_user:
                //编辑页卡icon状态
                changeFragment(USER_CENTER);
                break;
            case R.id.relative_change_password:
                startActivity(new Intent(MainActivity.this, ChangePwdActivity.class));
                break;
            case R.id.relative_bind_phone:
                startActivity(new Intent(MainActivity.this, BindPhoneActivity.class));
                break;
            case R.id.relative_bind_email:
                startActivity(new Intent(MainActivity.this, BindEmailActivity.class));
                break;
            case R.id.relative_base_info:
                // Started for a result with request code 100; onActivityResult reacts when that
                // screen returns result code 100.
                startActivityForResult(new Intent(MainActivity.this, EditMyInfoActivity.class), 100);
                break;
            case R.id.relative_qr_code:
                //二维码页面: 头像 姓名 邀请码
                if (mMyApplication == null) {
                    // Here the application context is cast to MyApplication; other paths use
                    // getApplication().
                    mMyApplication = (MyApplication) getApplicationContext();
                }
                if (mSPUtils == null) {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                // The QR page receives the stored avatar URL, member name and invitation code as
                // the extras "icon", "name" and "code".
                String iconUrl = mSPUtils.getString("MemberAvatarPath");
                String nickname = mSPUtils.getString("MemberName");
                String code = mSPUtils.getString("InvitationCode");
                Intent intent = new Intent(this, QrCodeActivity.class);
                intent.putExtra("icon", iconUrl);
                intent.putExtra("name", nickname);
                intent.putExtra("code", code);
                startActivity(intent);
                break;
            // In this dialog the confirm label sits on the negative button and the cancel label on
            // the positive one, whose null listener only dismisses.
            case R.id.relative_exit:
                //退出登录 并删除服务器上的登录记录
                new AlertDialog.Builder(this).setMessage("确定退出登录吗？")
                        .setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Downloads are paused before the account data is cleared.
                                FileDownloader.getImpl().pauseAll();
                                if (mMyApplication == null) {
                                    mMyApplication = (MyApplication) getApplicationContext();
                                }
                                if (mSPUtils == null) {
                                    mSPUtils = mMyApplication.getSpUtils();
                                }
                                // Member id and login code are copied into finals before the
                                // preferences are cleared below, so the worker thread still has
                                // them when it runs.
                                final String memberId = mSPUtils.getString("MemberId");
                                final String loginCode = mSPUtils.getString("loginCode");
                                // The server-side login record is deleted on a worker thread; the
                                // result is ignored and logout does not wait for it.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        UserInfoWebService userInfoWebService = new UserInfoWebService();
                                        userInfoWebService.Ry_Vip_MemberLogin_Del(memberId, loginCode);
                                    }
                                }.start();

                                //清空前保留版本更新相关的记录
                                boolean isUpdate = mSPUtils.getBoolean("isUpdate");
                                // Update-related values are read before clear() and written back
                                // after it, so a pending app update survives logout; "used" is
                                // also set back to true.
                                String versionSize = mSPUtils.getString("versionSize");
                                String newVersionDownloadAddress = mSPUtils.getString("newVersionDownloadAddress");
                                String newVersionCode = mSPUtils.getString("newVersionCode");
                                String versionRemarks = mSPUtils.getString("versionRemarks");
                                mSPUtils.clear();
                                mSPUtils.put("used", true);
                                mSPUtils.put("isUpdate", isUpdate);
                                mSPUtils.put("versionSize", versionSize);
                                mSPUtils.put("newVersionDownloadAddress", newVersionDownloadAddress);
                                mSPUtils.put("newVersionCode", newVersionCode);
                                mSPUtils.put("versionRemarks", versionRemarks);

                                // The login screen is started first, and then every activity
                                // tracked by the application is removed.
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                MyApplication myApplication = (MyApplication) getApplicationContext();
                                myApplication.removeAllActivities();
                            }
                        }).setPositiveButton("取消", null)
                        .show();
                break;

        }
    }


    /**
     * Shows the tab at index and hides the previous one. It looks up the fragment by its
     * class-name tag, so an instance that FragmentManager restored after recreation is reused
     * instead of added twice. For example, after a rotation HomeFragment is found under its class
     * name, isAdded() is true, and it is shown rather than added.
     */
    private void changeFragment(int index) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        if (mCurrentFragment != null) {
            fm.hide(mCurrentFragment);
        }
        Fragment f = mFragmentList.get(index);
        String name = f.getClass().getName();

        Fragment tempF = getSupportFragmentManager().findFragmentByTag(name);
        if (tempF == null) {
            tempF = f;
        }
        mCurrentFragment = tempF;
        mCurrentIndex = index;

        if (!mCurrentFragment.isAdded()) {
            fm.add(R.id.layout_fragment_container, mCurrentFragment, mCurrentFragment.getClass()
                    .getName());
        } else {
            fm.show(mCurrentFragment);
        }
        // Allowing state loss keeps the commit from throwing if it runs after the state has been
        // saved.
        fm.commitAllowingStateLoss();
        // Tab icons are updated after the commit so they follow the index just chosen.
        changeTabState(index);

    }

    /**
     * Each case gives the chosen tab its selected icon and text colour and sets the other two to
     * normal; an index outside the three constants changes nothing.
     */
    private void changeTabState(int index) {

        switch (index) {
            case STUDY:
                //学习
                iv_tab_study.setImageDrawable(getResources().getDrawable(R.mipmap.study_selected));
                tv_tab_study.setTextColor(getResources().getColor(R.color.tabColorSelected));
                //个人中心
                iv_tab_user.setImageDrawable(getResources().getDrawable(R.mipmap.person_normal));
                tv_tab_user.setTextColor(getResources().getColor(R.color.tabColorNormal));
                //首页
                iv_tab_home.setImageDrawable(getResources().getDrawable(R.mipmap.home_normal));
                tv_tab_home.setTextColor(getResources().getColor(R.color.tabColorNormal));
                break;
            case HOME:
                //首页
                iv_tab_home.setImageDrawable(getResources().getDrawable(R.mipmap.home_selected));
                tv_tab_home.setTextColor(getResources().getColor(R.color.tabColorSelected));
                //学习
                iv_tab_study.setImageDrawable(getResources().getDrawable(R.mipmap.study_normal));
                tv_tab_study.setTextColor(getResources().getColor(R.color.tabColorNormal));
                //个人中心
                iv_tab_user.setImageDrawable(getResources().getDrawable(R.mipmap.person_normal));
                tv_tab_user.setTextColor(getResources().getColor(R.color.tabColorNormal));
                break;
            case USER_CENTER:
                //个人中心
                iv_tab_user.setImageDrawable(getResources().getDrawable(R.mipmap.person_selected));
                tv_tab_user.setTextColor(getResources().getColor(R.color.tabColorSelected));
                //首页
                iv_tab_home.setImageDrawable(getResources().getDrawable(R.mipmap.home_normal));
                tv_tab_home.setTextColor(getResources().getColor(R.color.tabColorNormal));
                //学习
                iv_tab_study.setImageDrawable(getResources().getDrawable(R.mipmap.study_normal));
                tv_tab_study.setTextColor(getResources().getColor(R.color.tabColorNormal));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a string because onCreate reads it back with getString and parseInt.
        outState.putString("currentIndex", String.valueOf(mCurrentIndex));

    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermission() {
        // The generated WithCheck method calls needsPermission directly when both storage
        // permissions are granted; otherwise it shows the rationale or requests them.
        MainActivityPermissionsDispatcher.needsPermissionWithCheck(this);
    }


    /**
     * Nothing more is done once access is granted; holding the storage permissions is all that is
     * needed.
     */
    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void needsPermission() {

    }

    /**
     * Refusing storage access closes every activity.
     */
    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void permissionDenied() {
        removeAllActivities();
    }

    @OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void onShowRationale(final PermissionRequest request) {
        // The positive choice calls request.proceed() to show the system prompt again, and the
        // negative one closes every activity.
        new AlertDialog.Builder(this).setMessage(getString(R.string.first_refuse_notice)).
                setPositiveButton("开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.proceed();
                            }
                        }).
                setNegativeButton("不开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeAllActivities();
                            }
                        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code and calls needsPermission, permissionDenied or
        // OnNeverAsk according to the grant results.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void OnNeverAsk() {
        // After "never ask again" the app cannot prompt, so it explains with a long toast and
        // closes every activity.
        T.longToast(this, getString(R.string.no_ask_agains));
        removeAllActivities();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries a Base64 avatar bitmap, nickname, university name and gender
        // text from the edit screen.
        if (resultCode == 100) {
            String userIcon = data.getStringExtra("bitmap");
            // An empty string means there is no new avatar, so the current image is kept.
            if (mImgMainUserIcon != null && !userIcon.equals("")) {
                Bitmap bmp = convertStringToIcon(userIcon);
                if (bmp != null) {
                    mImgMainUserIcon.setImageBitmap(bmp);
                }
            }
            if (mTxtMainUserName != null) {
                mTxtMainUserName.setText(data.getStringExtra("userNickname"));
            }
            if (mTxtMainUniversity != null) {
                mTxtMainUniversity.setText(data.getStringExtra("userUniversityName"));
            }
            if (mImgMainUserGender != null) {
                String gender = data.getStringExtra("userGender");
                // The gender extra is shown as text after the label, not mapped from a code as
                // init does.
                mImgMainUserGender.setText("性别: " + gender);
            }

            // The same result is passed on to the user and study fragments so their views can
            // update as well.
            userFragment.onActivityResult(requestCode, resultCode, data);
            studyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes a Base64 string with the DEFAULT flags into bytes and then into a Bitmap. It returns
     * null when the bytes are not a decodable image or when decoding throws, for example on
     * malformed Base64.
     */
    public Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
