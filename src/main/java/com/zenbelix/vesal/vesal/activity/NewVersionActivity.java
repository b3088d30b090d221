/*
 * Shows the newer app version saved in SPUtils (version code, size, remarks and download address)
 * and downloads its APK with FileDownloader. On open, init fills the texts and deletes any APK
 * already at the target path. The download button checks the connection and asks for confirmation
 * when not on wifi. The download listener then drives the button's text and enabled state and
 * passes the finished file to Utils.installNewVersion.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.utils.FileUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;

import java.io.File;

/**
 * 新版本page
 *
 */

public class NewVersionActivity extends BaseActivity implements View.OnClickListener {
    private TextView newVersionIntroduce, newVersionSize, newVersionName;
    private ImageView goBack;
    private SPUtils mSPUtils;
    private MyApplication mMyApplication;
    private Button btn_DownloadNewVersion;
    private String versionSize;
    /**
     * init must run before setListener, because it looks up the button and back image that
     * setListener registers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        init();
        setListener();
    }

    private void setListener() {
        btn_DownloadNewVersion.setOnClickListener(this);
        goBack.setOnClickListener(this);
    }

    private void init() {
        newVersionIntroduce = (TextView) findViewById(R.id.tv_new_version_introduce);
        newVersionSize = (TextView) findViewById(R.id.tv_new_version_size);
        newVersionName = (TextView) findViewById(R.id.tv_new_version_name);
        goBack = (ImageView) findViewById(R.id.iv_new_version_back);
        btn_DownloadNewVersion = (Button) findViewById(R.id.btn_download_new_version);
        ImageView imageView= (ImageView) findViewById(R.id.image_app_icon);
        Drawable drawable = Utils.decodeLargeResourceImage(getResources(),R.mipmap.about_us_icon);
        imageView.setImageDrawable(drawable);
        if(mMyApplication==null){
            mMyApplication = (MyApplication) getApplication();
        }
        if(mSPUtils==null){
            mSPUtils = mMyApplication.getSpUtils();
        }
        versionSize = mSPUtils.getString("versionSize");
        newVersionName.setText("Vesal" + mSPUtils.getString("newVersionCode"));
        newVersionSize.setText("大小："  +  versionSize);
        newVersionIntroduce.setText( mSPUtils.getString("versionRemarks"));

        // An APK left at this path is deleted each time the screen opens, so every download writes
        // a fresh file.
        String path = getApkLocation();
        File file = new File(path);
        if(file.exists()){
            FileUtils.deleteFile(file);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_new_version_back:
                removeActivity();
                break;
            case R.id.btn_download_new_version:
                // With no connection only a toast is shown; on mobile data a dialog asks first,
                // and its cancel button has no listener, so it just dismisses.
                if(!NetUtils.isConnected(this)){
                    T.shortToast(this,"请检查您的网络~");
                }else{
                    if(!NetUtils.isWifi(this)){
                        new AlertDialog.Builder(this)
                                .setMessage("当前网络未连接wifi，下载会耗费流量，确认继续下载")
                                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadNewVersion(getApkLocation(), getDownloadUrl());
                                    }
                                }).setNegativeButton("取消", null).create().show();
                    }else{
                        L.v("sdaa",  "xia" +getDownloadUrl());
                        downloadNewVersion(getApkLocation(), getDownloadUrl());
                    }
                }
                break;
            default:
                break;
        }
    }

    private String getDownloadUrl() {
        return mSPUtils.getString("newVersionDownloadAddress");
    }

    @NonNull
    private String getApkLocation() {
        String newVersionCode = mSPUtils.getString("newVersionCode");
        return getExternalFilesDir(null)   +   "/VesalDownload/Vesal"  + newVersionCode + ".apk";
    }

    /**
     * The large-file listener reports long byte counts. progress disables the button and shows
     * bytes so far via Utils.bytes2kb against the stored size text. paused and error re-enable the
     * button, and completed re-enables it and installs from the same localPath the task wrote to.
     */
    private void downloadNewVersion(final String localPath, final String downloadUrl){
        FileDownloader.getImpl().create(downloadUrl)
                .setPath(localPath)
                .setListener(new FileDownloadLargeFileListener() {

                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    T.shortToast(NewVersionActivity.this,"已开始下载...");
                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    btn_DownloadNewVersion.setEnabled(false);
                    btn_DownloadNewVersion.setText("正在下载 " + Utils.bytes2kb(soFarBytes) + "/" + versionSize);
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    T.longToast(NewVersionActivity.this,"暂停下载");
                    btn_DownloadNewVersion.setEnabled(true);
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    btn_DownloadNewVersion.setEnabled(true);
                    Utils.installNewVersion(NewVersionActivity.this, localPath);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    T.longToast(NewVersionActivity.this,"下载出错~");
                    btn_DownloadNewVersion.setEnabled(true);
                }

                // warn is left empty, so that callback gives the user no feedback.
                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
    }

    /**
     * Runs the default back handling and then removeActivity, the same call the back image makes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
