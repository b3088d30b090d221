/*
 * Builds the grid of study functions. The icons and labels depend on the member's identity type,
 * and each tapped cell either opens a class or announcement screen or fetches a downloadable
 * plugin. The constructor picks the student or admin icon and label arrays. getCount re-reads the
 * identity from shared preferences and decides how many of those cells show. Plugin cells follow a
 * fixed chain: checkIfDownload, then downLoad if the file is absent, then addStructIdToServer on a
 * worker thread, whose result reaches mHandler and, on success, installPlugin. The click handler
 * stores type, pluginUrl, path and size in fields that each later step of that chain reads.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.morgoo.droidplugin.pm.PluginManager;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.AnnouncementListActivity;
import com.zenbelix.vesal.vesal.activity.ClassManagerActivity;
import com.zenbelix.vesal.vesal.activity.CreateClassActivity;
import com.zenbelix.vesal.vesal.activity.JoinClassActivty;
import com.zenbelix.vesal.vesal.activity.MyClassActivity;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 学习功能 GridView 适配器
 */
public class StudyFunctionGridAdapter extends BaseAdapter {

    /**
     * Message codes sent to mHandler from the worker thread in addStructIdToServer; only their
     * distinctness matters, since handleMessage switches on them.
     */
    private static final int UPDATE_OK = 417;
    private static final int UPDATE_FAIL = 418;
    private Activity mContext;
    private String mUserType;
    private SPUtils mSPUtils;
    /**
     * Parallel with mFunctionNameStudentList: index i gives the icon for label i, so both arrays
     * must keep the same order and length.
     */
    private int[] mImageStudentList =
            new int[]{R.mipmap.grid_item_my_class,R.mipmap.grid_item_class_message,
                    R.mipmap.grid_item_push_message,R.mipmap.grid_item_test,
                    R.mipmap.grid_item_sign};

    private String[] mFunctionNameStudentList =
            new String[]{"加入班级","我的班级","班级公告","课程练习","点名签到"};

    /**
     * Parallel with mFunctionNameAdminList in the same way; getCount may show only a prefix of
     * these eight entries.
     */
    private int[] mImageAdminList =
            new int[]{R.mipmap.grid_item_create_class, R.mipmap.grid_item_class_manager,
                    R.mipmap.grid_item_class_work, R.mipmap.grid_item_class_message,
                    R.mipmap.grid_item_class_test2, R.mipmap.grid_item_class_test3,
                    R.mipmap.grid_item_test,R.mipmap.grid_item_sign};

    private String[] mFunctionNameAdminList =
            new String[]{"创建班级", "班级管理", "加入班级","我的班级","发布公告","公告管理","课程练习","点名签到"};
    /**
     * Decoded once in the constructor; getView only hands out these drawables by position.
     */
    private Drawable[] mDataIcon;
    private String[] mDataName;
    private ProgressDialog progressDialog;
    private FileDownloader downloader;
    private File curPlugin;
    /**
     * Set by the last plugin click and read later by downLoad, the download listener, the handler
     * and installPlugin, so a second click before the chain finishes redirects those steps.
     */
    private String pluginUrl,path;
    String size,type;
    private File[] plugins;
    private final int EXIT_APP = 406;
    private final int SYSTEM_ERROR = 529;

    public StudyFunctionGridAdapter(Activity context, String userType) {
        mContext = context;
        mUserType = userType;
        // Types "1" and "2" share the five-entry student arrays, and types "3" and "4" share the
        // eight-entry admin arrays; any other type leaves both data arrays unset.
        if("1".equals(mUserType)||"2".equals(mUserType)){
            int length = mImageStudentList.length;
            mDataIcon = new Drawable[length];
            for (int i = 0; i < mDataIcon.length; i++) {
                Drawable drawable = Utils.decodeLargeResourceImage(mContext.getResources(), mImageStudentList[i]);
                mDataIcon[i] = drawable;
            }
            mDataName = mFunctionNameStudentList;
        }else if("3".equals(mUserType)||"4".equals(mUserType)) {
            int length = mImageAdminList.length;
            mDataIcon = new Drawable[length];
            for (int i = 0; i < mDataIcon.length; i++) {
                Drawable drawable = Utils.decodeLargeResourceImage(mContext.getResources(), mImageAdminList[i]);
                mDataIcon[i] = drawable;
            }
            mDataName = mFunctionNameAdminList;
        }
    }

    @Override
    public int getCount() {
        // The identity is re-read on every call instead of using the constructor argument, so the
        // count follows the stored preference.
        mSPUtils = ((MyApplication) mContext.getApplicationContext()).getSpUtils();
        mUserType = mSPUtils.getString("MemberIdentity");
        Log.e("tag", "getCount: "+mUserType);
        // The count selects a prefix of the arrays picked in the constructor. For example, type
        // "1" shows only the first three student cells and type "3" the first six admin cells,
        // both ending before the two plugin cells. Types "2" and "4" show every cell.
        if (mUserType.equals("0")) {
            return 0;
        } else if (mUserType.equals("2")) {
            return 5;
        } else if (mUserType.equals("1")) {
            return 3;
        } else if (mUserType.equals("3")) {
            return 6;
        } else {
            return 8;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for each call and convertView is not reused, so each cell gets
        // its own listener bound to its position.
        View rootView = View.inflate(mContext, R.layout.grid_item_study_function, null);
        TextView textName = (TextView) rootView.findViewById(R.id.txt_grid_item_name);
        textName.setText(mDataName[position]);
        ImageView imageIcon = (ImageView) rootView.findViewById(R.id.image_grid_item_icon);
        imageIcon.setImageDrawable(mDataIcon[position]);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch is by label text, not by position, so the same action runs wherever the
                // label sits in the student or admin array. The checks are independent ifs, but
                // labels within each array are unique, so at most one matches.
                if (mDataName[position].equals("创建班级")) {
                    mContext.startActivity(new Intent(mContext, CreateClassActivity.class));
                }
                if (mDataName[position].equals("班级管理")) {
                    mContext.startActivity(new Intent(mContext, ClassManagerActivity.class));
                }
                if (mDataName[position].equals("加入班级")) {
                    mContext.startActivity(new Intent(mContext, JoinClassActivty.class));
                }
                if (mDataName[position].equals("我的班级")) {
                    mContext.startActivity(new Intent(mContext, MyClassActivity.class));
                }
                // Publishing an announcement opens the class manager screen with extras marking
                // the request as coming from the admin path.
                if (mDataName[position].equals("发布公告")) {
                    Intent intent = new Intent(mContext, ClassManagerActivity.class);
                    intent.putExtra("from", "admin");
                    intent.putExtra("title", "发布公告");
                    mContext.startActivity(intent);
                }
                // Both announcement entries open the same list screen; the type extra "1" or "2"
                // is what separates managing from viewing.
                if (mDataName[position].equals("公告管理")) {
                    Intent intent = new Intent(mContext, AnnouncementListActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("title", "公告管理");
                    mContext.startActivity(intent);
                }
                if (mDataName[position].equals("班级公告")) {
                    Intent intent = new Intent(mContext, AnnouncementListActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("title", "班级公告");
                    mContext.startActivity(intent);
                }
                if (mDataName[position].equals("课程练习")) {
                    // The fields are set before the check because downLoad, the completion
                    // listener and mHandler read them afterwards; type "1" later selects the
                    // practice plugin's struct id and package.
                    type = "1";
                    pluginUrl = "http://admin.plugins.example/Total_PeopleStruct_Plugin/Android/20171103115246.rykj";
                    path = Environment.getExternalStorageDirectory() +
                            "/VesalPlugins/20171103115246";
                    size = "22.6";
                    // An already present file skips the download and goes straight to registering
                    // the struct id, which on success installs from path.
                    if (checkIfDownload("20171103115246")) {
                        addStructIdToServer("2DF7F607-5206-4BE8-923F-96ED300D1C0D");
                    } else {
                        downLoad();
                    }
                }
                if (mDataName[position].equals("点名签到")) {
                    type = "2";
                    pluginUrl = "http://admin.plugins.example/Total_PeopleStruct_Plugin/Android/20171010171114.rykj";
                    path = Environment.getExternalStorageDirectory() +
                            "/VesalPlugins/20171010171114";
                    size = "21.42M";
                    if (checkIfDownload("20171010171114")) {
                        addStructIdToServer("55EC4D4F-2E49-42CC-AE88-BB6AA954D378");
                    } else {
                        downLoad();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * 添加结构ID到服务器
     */
    private void addStructIdToServer(final String id) {
        // Without a connection the call stops here, so no install happens even when the plugin
        // file is already on disk.
        if (!NetUtils.isConnected(mContext)) {
            T.shortToast(mContext, "请检查您的网络~");
            return;
        }
        MyApplication mMyApplication = (MyApplication) mContext.getApplication();
        SPUtils mSPUtils = mMyApplication.getSpUtils();
        final String memberId = mSPUtils.getString("MemberId");
        final String loginCode = mSPUtils.getString("loginCode");
        // The web service call runs off the main thread and reports only through mHandler message
        // codes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                OtherWebService mOtherWebService = new OtherWebService();
                String jsonStr = mOtherWebService.Ry_Vip_MemberLogin_Edit_StructId(loginCode,memberId,id);
                Log.e("tag", "run: "+jsonStr);
                // The literal reply "error" maps to SYSTEM_ERROR, the same outcome as an
                // unparseable reply below.
                if ("error".equals(jsonStr)){
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                }else {
                    Gson mGson = new Gson();
                    ShortResEntity resEntity = Utils.fromJson(mGson, jsonStr, ShortResEntity.class);
                    // An empty or non-JSON reply is handled as a failed call.
                    if (resEntity == null) {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                        return;
                    }
                    String ry_result = resEntity.getRy_result();
                    // "88888" leads to installation and "-55555" to the EXIT_APP event. Any other
                    // code, including a null result field, leads to UPDATE_FAIL, which shows
                    // nothing.
                    if ("88888".equals(ry_result)){
                        mHandler.sendEmptyMessage(UPDATE_OK);
                    }else if ("-55555".equals(ry_result)){
                        mHandler.sendEmptyMessage(EXIT_APP);
                    }else {
                        mHandler.sendEmptyMessage(UPDATE_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, this handler is bound to the looper of the thread
     * that builds the adapter, so messages from the worker thread are handled there and can show
     * toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_OK:
                    // type still holds the value from the last plugin click, so it decides which
                    // package is opened after installing the file at path.
                    installPlugin(type.equals("1")?"com.vesal.vesalcourcepractice171030":"com.Vesal.qiandao");
                    break;
                case UPDATE_FAIL:
                    break;
                case SYSTEM_ERROR:
                    T.shortToast(mContext, "连接服务器出错~");
                    break;
                case EXIT_APP:
                    MessageEvent messageEvent = new MessageEvent();
                    // Nothing here acts on the request; it is broadcast on the default EventBus
                    // for whichever subscriber reacts to code 381.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;

            }
        }
    };

    private void installPlugin(String pluginPackage) {
        try {
            // Installs the archive at path with flag 2; if installation throws RemoteException,
            // the stack trace is printed and openPlugin is skipped.
            PluginManager.getInstance().installPackage(path, 2);
            Utils.openPlugin(pluginPackage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean checkIfDownload(String fileName) {
        boolean flag;
        // Cleared first so a match from an earlier call cannot make this call return true.
        curPlugin = null;
        File file = new File(Environment.getExternalStorageDirectory() +
                "/VesalPlugins");
        // listFiles returns null when the folder is missing or not a directory, which is treated
        // the same as an empty folder: not downloaded.
        plugins = file.listFiles();
        if (plugins != null && plugins.length != 0) {
            for (int i = 0; i < plugins.length; i++) {
                // The name must match exactly, because the file downloaded to path is named after
                // the same identifier.
                if (plugins[i].getName().equals(fileName)) {
                    curPlugin = plugins[i];
                }
            }
            flag = curPlugin != null;
        } else {
            flag = false;
        }
        return flag;
    }

    public void downLoad() {
        // A new dialog is created per download, and every listener callback below uses this
        // instance; pending shows it without allowing cancel.
        progressDialog = new ProgressDialog(mContext);
        downloader = FileDownloader.getImpl();
        BaseDownloadTask task = downloader.create(pluginUrl)
                .setPath(path);
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                progressDialog.setTitle("正在下载，请勿退出");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Only the downloaded amount is computed; the total is the fixed size string from
                // the click, for example "22.6" for the practice plugin.
                progressDialog.setMessage("正在下载 " + Utils.bytes2kb(soFarBytes) + "/" + size);
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                progressDialog.dismiss();
                T.longToast(mContext, "暂停下载");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.e("tag", "completed: 124");
                try {
                    progressDialog.dismiss();
                    // Once the file is saved at path, registration uses the struct id matching
                    // type, and a successful reply then triggers installPlugin through mHandler.
                    addStructIdToServer(type.equals("1")? "2DF7F607-5206-4BE8-923F-96ED300D1C0D" :
                            "55EC4D4F-2E49-42CC-AE88-BB6AA954D378");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                progressDialog.dismiss();
                // The throwable's text is appended to the toast so the failure reason is visible.
                T.longToast(mContext, "下载出错~" + e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }
}
