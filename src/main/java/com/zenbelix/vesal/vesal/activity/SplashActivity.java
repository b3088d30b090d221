/*
 * Gates app startup behind three runtime permissions, a server version check and a saved-login
 * check. onCreate hands control to the permission dispatcher, and only once the permissions are
 * granted does go() wait 800 ms and query the server for the latest version on a background
 * thread. Background results reach the main thread through mHandler as message codes 0, 1, 2 or
 * SERVICE_ERROR. A forced update blocks on a non-cancelable dialog that leads to the APK download;
 * every other outcome except no network and a credential-check error falls through to checkUser().
 * checkUser() then opens the intro, login or main screen from stored preferences, verifying saved
 * credentials with the server on another thread.
 */
package com.zenbelix.vesal.vesal.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.bean.VersionEntity;
import com.zenbelix.vesal.vesal.utils.CryptUtil;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.zenbelix.vesal.vesal.webservice.UserInfoWebService;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashActivity extends BaseActivity {
    /**
     * Taken from the application in onCreate; it holds the "used" first-run flag, the saved login
     * name and encrypted password, and the update details that mHandler writes.
     */
    private SPUtils mSPUtils;
    /**
     * Kept as a field because the anonymous thread in checkUser() reads it; it stays null unless a
     * non-empty stored password was decrypted.
     */
    private String pwdNoEncrypt;
    /**
     * Created lazily by whichever background thread needs it first, the version check or the
     * credential check.
     */
    private Gson gson;
    /**
     * Message code that the credential-check thread sends when the web service returns "error"; it
     * does not collide with the codes 0, 1 and 2 used by the version check.
     */
    private final int SERVICE_ERROR = 860;
    /**
     * Created in downloadNewVersion(), shown from the listener's pending callback and dismissed on
     * pause, completion or error.
     */
    private ProgressDialog progressDialog;
    /**
     * Server-reported size string of the new version, set in mHandler before a download and reused
     * as the total in the progress message.
     */
    private String versionSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        setBackground();
        MyApplication myApplication = (MyApplication) getApplication();
        mSPUtils = myApplication.getSpUtils();
        // The rest of startup continues only through needPermisson(), reached either immediately
        // when all permissions are already held or after the user grants them.
        requestPermission();
    }

    @TargetApi(23)
    void requestPermission() {
        // The generated dispatcher calls needPermisson() right away when all three permissions are
        // held; otherwise it shows the rationale dialog or the system request.
        SplashActivityPermissionsDispatcher.needPermissonWithCheck(this);
    }

    private void setBackground() {
    }

    /**
     * Empty override, so the back key cannot leave the splash screen while the checks run.
     */
    @Override
    public void onBackPressed() {
    }

    //根据SharedPreferences是否写入参数判断是否第一次使用 跳转到引导页 否则校验登录信息跳转到主页 或者登录页面
    private void checkUser() {
        // "used" is false on the first launch, which takes the else branch to the intro screen.
        if (mSPUtils.getBoolean("used")) {
            final String memberName = mSPUtils.getString("loginUserName");
            String memberPwd = mSPUtils.getString("MemberPwd");
            if (memberPwd != null && !"".equals(memberPwd)) {
                pwdNoEncrypt = CryptUtil.decryptPwd(memberPwd);
            }
            // A missing name or a missing decrypted password both send the user to login without
            // contacting the server.
            if (memberName == null || "".equals(memberName) || pwdNoEncrypt == null || "".equals(pwdNoEncrypt)) {
                startActivity(new Intent(this, LoginActivity.class));
                L.v("sjqpdnak", "如果没有登陆过，则跳转到登录页");
                removeActivity();
            } else {
                // With saved credentials but no connection, the user still goes to login rather
                // than straight to the main screen.
                if (!NetUtils.isConnected(this)) {
                    T.shortToast(this, "请检查您的网络状况~");
                    startActivity(new Intent(this, LoginActivity.class));
                    removeActivity();
                } else {
                    // The web service call runs off the main thread, since Android does not allow
                    // network access there; the next screen is started directly from this thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            UserInfoWebService infoWebService = new UserInfoWebService();
                            String jsonStr = infoWebService.Ry_Vip_Member_CheckMemberInfo(memberName, pwdNoEncrypt);
                            // "error" is the web service's failure value; it is routed through
                            // mHandler so the toast and the closing of activities happen on the
                            // main thread.
                            if ("error".equals(jsonStr)) {
                                mHandler.sendEmptyMessage(SERVICE_ERROR);
                            } else {
                                L.v("sjqpdnak", jsonStr);
                                if ("error".equals(jsonStr)) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    removeActivity();
                                } else {
                                    if (gson == null) {
                                        gson = new Gson();
                                    }
                                    ShortResEntity resEntity = gson.fromJson(jsonStr, ShortResEntity.class);
                                    String ry_result = resEntity.getRy_result();
                                    // "88888" is the success result here and in the version check;
                                    // any other value sends the user to login.
                                    if ("88888".equals(ry_result)) {
                                        L.v("sjqpdnak", "账号密码正确，直接跳转主页");
                                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                        removeActivity();
                                    } else {
                                        L.v("sjqpdnak", "账号密码不正确，到登陆页");
                                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                        removeActivity();
                                    }
                                }
                            }
                        }
                    }.start();
                }
            }
        } else {
            // The flag is written before the intro opens, so the next launch takes the credential
            // path above.
            mSPUtils.put("used", true);
            startActivity(new Intent(this, IntroduceActivity.class));
        }
    }

    /**
     * Runs on the main thread, because the activity, and so this field, is created there. Code 0
     * carries a VersionEntity.DataBean in obj; 1 means the version check failed or returned
     * non-success; 2 means no network; SERVICE_ERROR means the credential check failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                VersionEntity.DataBean dataBean = (VersionEntity.DataBean) msg.obj;
                String version = Utils.getAppVersionName(SplashActivity.this);
                final String versionNumber = dataBean.getVersionNumber();       //更新版本号码
                // Plain string comparison, so any difference from the installed version name,
                // higher or lower, counts as an update.
                if (!versionNumber.equals(version)) {          //当前版本的版本号跟服务器端的比较 不一致进行更新
                    versionSize = dataBean.getVersionSize();      //更新版本大小
                    String remarks = dataBean.getVesionRemarks();  //更新版本备注
                    final String downloadAddress = dataBean.getDownloadAddress(); //下载地址
                    String versionState = dataBean.getVersionState();  //版本状态
                    // The update details are stored for both forced and optional updates; isUpdate
                    // is set back to false when the versions match.
                    mSPUtils.put("isUpdate", true);
                    mSPUtils.put("versionSize", versionSize);
                    mSPUtils.put("versionRemarks", remarks);
                    mSPUtils.put("newVersionDownloadAddress", downloadAddress);
                    mSPUtils.put("newVersionCode", versionNumber);
                    L.d("heheflanaqq", "versionNumber==" + versionNumber + ",,,version==" + version);
                    // State "1" shows a non-cancelable dialog with only a confirm button, so the
                    // download is the only way forward; any other state continues to checkUser()
                    // without a prompt.
                    if ("1".equals(versionState)) {
                        //强制更新
                        new AlertDialog.Builder(SplashActivity.this).setTitle("版本更新").
                                setMessage("最新版本：Vesal" + versionNumber + "\n大小：" +
                                        versionSize + "\n" + dataBean.getVesionRemarks()).
                                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setDownloadApk(versionNumber, downloadAddress);
                                    }
                                }).setCancelable(false).create().show();
                    } else {
                        //普通更新
                        checkUser();
                    }
                } else {
                    mSPUtils.put("isUpdate", false);
                    checkUser();
                }
            } else if (msg.what == 1) {
                checkUser();
            } else if (msg.what == SERVICE_ERROR) {
                T.longToast(SplashActivity.this, "连接异常，请稍后再试~");
                removeAllActivities();
            } else if (msg.what == 2) {
                T.longToast(SplashActivity.this, "请检查您的网络~");
                // Without network, a saved name and encrypted password open the main screen with
                // no server verification; otherwise login opens.
                String mName = mSPUtils.getString("loginUserName");
                String mPwd = mSPUtils.getString("MemberPwd");
                if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mPwd)) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
            }
        }
    };

    //设置下载最新版本
    private void setDownloadApk(String newVersionCode, String downLoadUrl) {
        // Lies under the app-specific external files directory; for example, version "2.0" gives
        // .../VesalDownload/Vesal2.0.apk.
        final String localPath = getExternalFilesDir(null) +
                "/VesalDownload/Vesal" + newVersionCode + ".apk";      //下载的本地地址
        // When offline, only a toast is shown and no download starts.
        if (!NetUtils.isConnected(this)) {
            T.shortToast(this, "请检查您的网络~");
        } else if (!NetUtils.isWifi(this)) {
            new AlertDialog.Builder(this).setMessage("当前网络未连接wifi，下载会耗费流量，确认继续下载").
                    setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadNewVersion(localPath, downLoadUrl);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeAllActivities();
                }
            }).create().show();
        } else {
            downloadNewVersion(localPath, downLoadUrl);
        }
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void needPermisson() {
        // Entry point the dispatcher calls once all three permissions are granted.
        go();
    }

    private void go() {
        // Posted on the main thread, so the splash stays at least 800 ms before the version check
        // thread starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (!NetUtils.isConnected(SplashActivity.this)) {
                            mHandler.sendEmptyMessage(2);
                        } else {
                            OtherWebService webService = new OtherWebService();
                            // Sends the fixed string "1.0.0"; the comparison with the installed
                            // version is done later in mHandler.
                            String versionJson = webService.Ry_Common_Version_Check("1.0.0");
                            if ("error".equals(versionJson)) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                L.v("whjakokewnf", versionJson);
                                if (gson == null) {
                                    gson = new Gson();
                                }
                                VersionEntity versionEntity = gson.fromJson(versionJson, VersionEntity.class);
                                if ("88888".equals(versionEntity.getRy_result())) {
                                    //将最新版本信息交给mHandler处理
                                    List<VersionEntity.DataBean> dataList = versionEntity.getData();
                                    // Only the first entry of the returned list is used.
                                    VersionEntity.DataBean dataBean = dataList.get(0);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = dataBean;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                }.start();
            }
        }, 800);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which maps it to needPermisson(), onDenied() or
        // neverAsk().
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void showRationale(final PermissionRequest request) {
        // "开启" re-requests the permissions through request.proceed(); "不开启" closes all activities.
        new AlertDialog.Builder(this).setMessage(getString(R.string.first_refuse_notice)).
                setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton("不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAllActivities();
            }
        }).show();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void onDenied() {
        // Any denial ends startup by closing every activity.
        removeAllActivities();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void neverAsk() {
        // After "never ask again" the system no longer prompts, so the app shows a notice and
        // closes.
        T.longToast(this, getString(R.string.no_ask_agains));
        removeAllActivities();
    }

    //从网络上下载最新版本的apk文件
    private void downloadNewVersion(String localPath, String downloadUrl) {
        // A new dialog is created for each download; it only becomes visible in the pending
        // callback.
        progressDialog = new ProgressDialog(SplashActivity.this);
        FileDownloader.getImpl().create(downloadUrl).setPath(localPath).setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                progressDialog.setTitle("版本更新");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                //单位是bytes
                L.v("wjdakfea", "progress");
                // soFarBytes is formatted by Utils.bytes2kb, while the total shown is the server's
                // versionSize string, not totalBytes.
                progressDialog.setMessage("正在下载 " + Utils.bytes2kb(soFarBytes) + "/" + versionSize);
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                progressDialog.dismiss();
                T.longToast(SplashActivity.this, "暂停下载");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                progressDialog.dismiss();
                // The finished file at localPath is handed to Utils.installNewVersion.
                Utils.installNewVersion(SplashActivity.this, localPath);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                progressDialog.dismiss();
                T.longToast(SplashActivity.this, "下载出错~" + e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }
}
