/*
 * Shows the detail page for one structure plugin, named by the "content_type_id" intent extra, and
 * handles its actions: start or download, collect, share, add to cart, buy, comment and release
 * resources. Each server call runs on a new worker thread through OtherWebService, is parsed with
 * Gson, and ends in an mHandler message whose `what` code selects the UI update on the main
 * thread. LOAD_OK fills the fields that later steps read, such as structName, fileName, path,
 * pluginUrl and isEnable, so the start button stays hidden until then. Starting first checks a
 * remote JSON map (JsonResult) for a bundled Unity plugin. Otherwise it looks for a local file,
 * downloads it with FileDownloader if it is missing, reports the struct id to the server and then
 * installs and opens it through PluginManager.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.morgoo.droidplugin.pm.PluginManager;
import com.morgoo.helper.Log;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.AddCartEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.PluginDetailEntity;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.fragment.PluginEvaluateFragment;
import com.zenbelix.vesal.vesal.fragment.PluginIntroduceFragment;
import com.zenbelix.vesal.vesal.fragment.PluginResourceFragment;
import com.zenbelix.vesal.vesal.utils.FileUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.viewpageradapter.PluginDetailFragmentAdapter;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * `what` codes for mHandler. Each worker thread sends one of these or of the instance codes
     * below, and handleMessage switches on them, so every value must differ from all the others,
     * including INSERT_SUCCESS and INSERT_FAILED, which are 0 and 1.
     */
    private static final int ADD_DOWNLOAD_TIMES_FAIL = 416;
    private static final int ADD_DOWNLOAD_TIMES_OK = 523;
    private static final int UPDATE_FAIL = 418;
    private static final int UPDATE_OK = 417;
    private TextView navIntroduce, navEvaluate, navResource;
    private Button startUse, releaseResource, addComment;
    private ViewPager mViewPager;
    private ImageView goBack, collectView, shareView;
    private TextView pluginName, pluginPrice, downLoadTimes, pluginSize, closeDate;
    private ImageView pluginIcon;
    private PluginDetailEntity.DataBean dataBean;
    /**
     * Static, so the value is held at class level. StartUnityActivity copies NewUnityPluginParsms
     * here and also sends it as the "Parms" extra.
     */
    public static String Parms;
    private Transformation transformation;
    /**
     * jsonpath is the address GetHttpURLJsonStr reads a JSON object from. path is the download
     * target built on LOAD_OK from the external storage root, the VesalPlugins folder and
     * fileName.
     */
    private String iconName, structName, path, jsonpath = "http://www.anatomy-app.example/Download/test.html";
    /**
     * All of these are copied from dataBean on LOAD_OK. Until then they are null and isEnable
     * matches neither "0" nor anything else.
     */
    private String isEnable, pluginUrl, pluginSizes, downloadNumber, introduce, pluginPackage, fileName;
    /**
     * Parsed from ChargeAmount on LOAD_OK and sent as text to the cart calls. It stays 0.0 if a
     * cart button is pressed before the detail loads.
     */
    private double unitPrice;
    private String PluginVersion, NewUnityPluginParsms;
    private NotificationCompat.Builder builder;
    private NotificationManager nm;
    private RemoteViews remoteViews;
    /**
     * Download status that FileDownloader reports for pluginUrl and path, read once on LOAD_OK.
     * The start-button handler only tests whether it is above zero.
     */
    private byte status;
    private FileDownloader downloader;
    /**
     * isCollected is the raw collect flag from the detail. CurrentResual is the JSON value found
     * for this structure's key. JsonResult is the raw body from jsonpath and stays null until that
     * fetch succeeds.
     */
    private String isCollected,CurrentResual,JsonResult;
    /**
     * isCollect mirrors the collected state shown by collectView. isCallNewPlugin becomes true
     * only when the JSON map marks this structure with "1", which switches the start and install
     * steps to the Unity activity.
     */
    private boolean isCollect,isCallNewPlugin;
    private Gson mGson;
    /**
     * plugins holds the last listing of the VesalPlugins folder. curPlugin is the matching local
     * file found by checkIfDownload, which installPlugin uses after UPDATE_OK.
     */
    private File plugins[], curPlugin;
    private OtherWebService mOtherWebService;
    private MyApplication mMyApplication;
    /**
     * Both hold the object from getSpUtils. spUtils is only used inside insertOrderCartList, and
     * mSPUtils everywhere else.
     */
    private SPUtils spUtils, mSPUtils;
    /**
     * Read lazily from stored preferences whenever null or empty, then reused by every later
     * server call.
     */
    private String loginCode, memberId;
    private LoadingDialog loadingDialog;
    private RelativeLayout bottomlayout,mLayout;
    private List<Fragment> mFragmentList;
    private final int EXIT_APP = 406;
    private final int LOAD_OK = 157;
    private final int SYSTEM_ERROR = 529;
    private final int LOAD_FAIL = 567;
    private final int COLLECT_OK = 762;
    private final int COLLECT_FAIL = 467;
    private final int DELETE_FAIL = 174;
    private final int DELETE_OK = 246;
    private final int INSERT_SUCCESS = 0;
    private final int INSERT_FAILED = 1;
    private final int SERVICE_ERROR = 397;
    private final int ORDER_INSERT_SUCCESS = 162;
    private String content_type_id;
    private ArrayList<String> imgUlrList;
    /**
     * Parsed from PeopleStructFlag on LOAD_OK. It is used both as the notification id and as the
     * PendingIntent request code, so each flag value keeps its own completion notification.
     */
    private int pluginFlag;
    private Map<Integer, NotificationCompat.Builder> mMap;
    private int downloadId;
    private String closingDate;
    private LinearLayout netWorkErrorLayout,notBuyLayout;
    private ImageView reload;

    /**
     * Runs on LOAD_OK when isEnable is "0". It deletes a local copy whose name is fileName or
     * fileName plus ".temp". listFiles returns null when the folder is missing, and the null check
     * covers that case.
     */
    private void deletePluginIfExist() {
        File file = new File(Environment.getExternalStorageDirectory() + "/VesalPlugins");
        plugins = file.listFiles();
        File toDelete = null;
        if (plugins != null && plugins.length != 0) {
            for (int i = 0; i < plugins.length; i++) {
                if (plugins[i].getName().equals(fileName)||plugins[i].getName().equals(fileName+".temp")) {
                    toDelete = plugins[i];
                }
            }

            if (toDelete != null) {
                FileUtils.deleteFile(toDelete);
            }
        }
    }

    /**
     * Called only from LOAD_OK after the fields are filled. The rounded-corner transformation is
     * built once and reused for the icon load.
     */
    private void setDatas() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8.0F)
                    .oval(false)
                    .build();
        }
        Picasso.with(this).load(iconName)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .transform(transformation)
                .into(pluginIcon);
        pluginName.setText(structName);
        pluginSize.setText("大小：" + pluginSizes + " MB");
        downLoadTimes.setText("下载次数：" + downloadNumber);
        // chargeAmount holds the PaymentInfo text, not the parsed unitPrice.
        pluginPrice.setText(chargeAmount);
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<>(3);
        }
        Bundle introduceBundle = new Bundle();
        Bundle evaluateBundle = new Bundle();
        Bundle resourceBundle = new Bundle();
        introduceBundle.putString("introduceTxt", introduce);
        introduceBundle.putStringArrayList("introducePicture", imgUlrList);
        evaluateBundle.putString("struct_id", content_type_id);
        evaluateBundle.putString("plugin_name_for_dialog", structName);
        resourceBundle.putString("struct_id", content_type_id);
        // The add order, introduce then resource then evaluate, fixes the page indices 0, 1 and 2
        // that onPageSelected and the tab clicks rely on.
        mFragmentList.add(PluginIntroduceFragment.newInstance(introduceBundle));
        mFragmentList.add(PluginResourceFragment.newInstance(resourceBundle));
        mFragmentList.add(PluginEvaluateFragment.newInstance(evaluateBundle));
        mViewPager.setAdapter(new PluginDetailFragmentAdapter(getSupportFragmentManager(), mFragmentList));
        setViewPagerListener();
    }

    private void setViewPagerListener() {
        // Each page selection sets which bottom buttons show, highlights the chosen tab's colour
        // and scales it to 1.25 while the other two tabs return to 1.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Introduce page: the bottom bar shows the buy buttons when isEnable is "0", and
                // the start button otherwise.
                if (position == 0) {
                    bottomlayout.setVisibility(View.VISIBLE);
                    addComment.setVisibility(View.GONE);
                    releaseResource.setVisibility(View.GONE);
                    if ("0".equals(isEnable)) {
                        startUse.setVisibility(View.GONE);
                        notBuyLayout.setVisibility(View.VISIBLE);
                    } else {
                        startUse.setVisibility(View.VISIBLE);
                        notBuyLayout.setVisibility(View.GONE);
                    }
                    navIntroduce.setTextColor(getResources().getColor(R.color.loginTextPressed));
                    navResource.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    navEvaluate.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    scaleTitle(1.25f, navIntroduce);
                    scaleTitle(1f, navResource);
                    scaleTitle(1f, navEvaluate);
                } else if (1 == position) {
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    String identityId = mSPUtils.getString("MemberIdentity");
                    navResource.setTextColor(getResources().getColor(R.color.loginTextPressed));
                    navIntroduce.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    navEvaluate.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    scaleTitle(1.25f, navResource);
                    scaleTitle(1f, navIntroduce);
                    scaleTitle(1f, navEvaluate);
                    if ("3".equals(identityId) || "4".equals(identityId)) {
                        bottomlayout.setVisibility(View.VISIBLE);
                        releaseResource.setVisibility(View.VISIBLE);
                        startUse.setVisibility(View.GONE);
                        notBuyLayout.setVisibility(View.GONE);
                        addComment.setVisibility(View.GONE);
                    } else {
                        bottomlayout.setVisibility(View.GONE);
                    }
                } else {
                    bottomlayout.setVisibility(View.VISIBLE);
                    releaseResource.setVisibility(View.GONE);
                    startUse.setVisibility(View.GONE);
                    notBuyLayout.setVisibility(View.GONE);
                    addComment.setVisibility(View.VISIBLE);
                    navEvaluate.setTextColor(getResources().getColor(R.color.loginTextPressed));
                    navResource.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    navIntroduce.setTextColor(getResources().getColor(R.color.pluginTextNormal));
                    scaleTitle(1.25f, navEvaluate);
                    scaleTitle(1f, navResource);
                    scaleTitle(1f, navIntroduce);
                }
            }

            // Runs on every scroll state change and attaches this activity again as the click
            // listener of two tabs. setClickListener has already attached the same listener.
            @Override
            public void onPageScrollStateChanged(int state) {
                navIntroduce.setOnClickListener(VRDetailActivity.this);
                navEvaluate.setOnClickListener(VRDetailActivity.this);
            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Worker threads send codes here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_OK:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // get(0) assumes the detail list has at least one entry. An empty list throws
                    // here, on the main thread.
                    PluginDetailEntity pluginDetailEntity = (PluginDetailEntity) msg.obj;
                    dataBean = pluginDetailEntity.getData().get(0);
                    List<PluginDetailEntity.PictureDataBean> pictureDataBeans = pluginDetailEntity.getPictureData();
                    iconName = dataBean.getIconUrl();
                    structName = dataBean.getStructName();
                    PluginVersion = dataBean.getVersionNo();
                    String priceStr = dataBean.getChargeAmount();
                    // parseInt and parseDouble throw on text that is not a number. For example, a
                    // ChargeAmount of "12.5" gives a unitPrice of 12.5.
                    pluginFlag=Integer.parseInt(dataBean.getPeopleStructFlag());
                    unitPrice = Double.parseDouble(priceStr);
                    isEnable = dataBean.getIsEnabled();
                    closingDate=dataBean.getClosingDate();
                    closeDate.setText(closingDate);
                    fileName = dataBean.getPluginName();
                    // "0" swaps the start button for the buy layout and removes any local plugin
                    // file, so the file check cannot find a stale copy.
                    if ("0".equals(isEnable)) {
                        startUse.setVisibility(View.GONE);
                        notBuyLayout.setVisibility(View.VISIBLE);
                        deletePluginIfExist();
                    } else {
                        startUse.setVisibility(View.VISIBLE);
                        notBuyLayout.setVisibility(View.GONE);
                    }
                    isCollected = dataBean.getIsCollect();
                    if ("1".equals(isCollected)) {
                        isCollect = true;
                        collectView.setImageDrawable(collectedIcon);
                    } else {
                        isCollect = false;
                        collectView.setImageDrawable(notCollectedIcon);
                    }
                    pluginUrl = dataBean.getPluginUrl();
                    pluginSizes = dataBean.getPluginSize();
                    downloadNumber = dataBean.getDownloadNumber();
                    introduce = dataBean.getIntroduce();
                    pluginPackage = dataBean.getPluginPackageName();
                    chargeAmount = dataBean.getPaymentInfo();
                    String commentSum = dataBean.getCommentSum();
                    // For a fileName of "heart.apk", path is the external storage root followed by
                    // "/VesalPlugins/heart.apk", the same name checkIfDownload looks for.
                    path = Environment.getExternalStorageDirectory() + "/VesalPlugins/" + fileName;
                    status = FileDownloader.getImpl().getStatus(pluginUrl, path);
                    navEvaluate.setText("评论(" + commentSum + ")");
                    L.v("pachnakei", pluginPackage);
                    if (imgUlrList == null) {
                        imgUlrList = new ArrayList<>();
                    }
                    // Picture URLs are appended to imgUlrList, which is created once and kept,
                    // before setDatas hands the list to the introduce fragment.
                    for (int i = 0, size = pictureDataBeans.size(); i < size; i++) {
                        imgUlrList.add(pictureDataBeans.get(i).getPictureNameUrl());
                    }
                    setDatas();
                    break;
                case SYSTEM_ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "连接服务器出错~");
                    break;
                case LOAD_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "未知错误，请稍后再试~");
                    break;
                case COLLECT_OK:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isCollect = true;
                    T.shortToast(VRDetailActivity.this, "已收藏~");
                    collectView.setImageDrawable(collectedIcon);
                    break;
                case COLLECT_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "未知错误，请稍后再试~");
                    break;
                // Posts an integer message, 381, on the default EventBus for other subscribers.
                // This activity takes no further action itself.
                case EXIT_APP:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DELETE_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "未知错误，请稍后再试~");
                    break;
                case DELETE_OK:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isCollect = false;
                    T.shortToast(VRDetailActivity.this, "已取消收藏~");
                    collectView.setImageDrawable(notCollectedIcon);
                    break;
                case SERVICE_ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "请检查您的网络");
                    break;
                case INSERT_SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "添加购物车成功");
                    break;
                case INSERT_FAILED:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    T.shortToast(VRDetailActivity.this, "未知错误，请稍后再试~");
                    break;
                // Opens the order screen with the loaded dataBean and the cart id returned by
                // addToShoppingCart. dataBean is only set once LOAD_OK has run.
                case ORDER_INSERT_SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String cartId = (String) msg.obj;
                    Intent intent = new Intent(VRDetailActivity.this, OrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBeanForOrder", dataBean);
                    bundle.putString("cartIdForOrder", cartId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // The start button was disabled before addStructIdToServer was called, so a failed
                // report enables it again.
                case UPDATE_FAIL:
                    startUse.setEnabled(true);
                    break;
                // The server accepted the struct id, so the file found by checkIfDownload is
                // installed and opened.
                case UPDATE_OK:
                    installPlugin(curPlugin);
                    break;
                // Stores true under the content_type_id key, which makes addDownloadTimes skip the
                // server call for this structure from then on. A failure stores nothing, so the
                // next download tries again.
                case ADD_DOWNLOAD_TIMES_OK:
                    if (mMyApplication == null) {
                        mMyApplication = (MyApplication) getApplication();
                    }
                    if (mSPUtils == null) {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    mSPUtils.put(content_type_id, true);
                    break;
                case ADD_DOWNLOAD_TIMES_FAIL:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Animates both axes together. Callers use 1.25 for the selected tab and 1 for the others.
     */
    private void scaleTitle(float scaleDegree, TextView textView) {
        ViewPropertyAnimator.animate(textView).scaleX(scaleDegree).scaleY(scaleDegree);
    }

    /**
     * init must run before anything touches a view, because it looks the views up. loadDatas comes
     * last, so the loading dialog is already showing when its result arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_detail_activity);
        ShareSDK.initSDK(VRDetailActivity.this, "YOUR_SHARESDK_APP_KEY");
        Intent intent = getIntent();
        // Every server call sends content_type_id, so a missing extra ends the activity through
        // removeActivity.
        if (intent.getStringExtra("content_type_id") != null) {
            content_type_id = intent.getStringExtra("content_type_id");
        } else {
            T.shortToast(VRDetailActivity.this, "数据加载异常~");
            removeActivity();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessage("加载中，请稍后~");
        init();
        // Start-using needs the structure's names, so it shows only once the detail has loaded.
        startUse.setVisibility(View.GONE);
        setClickListener();
        scaleTitle(1.25f, navIntroduce);
        navIntroduce.setTextColor(getResources().getColor(R.color.loginTextPressed));
        mViewPager.setCurrentItem(0);
        // isCallNewPlugin starts as false, so until CheckIsHasNewUnityPlugin decides otherwise the
        // start path scans local files.
        isCallNewPlugin=false;
        loadDatas();
    }

   /**
    * Returns true straight away on the Unity path. Otherwise it looks for an entry named exactly
    * fileName, so a ".temp" partial counts as not downloaded, and a missing or empty folder gives
    * false.
    */
   private boolean checkIfDownload() {
        boolean isDownload = true;
        if (!isCallNewPlugin) {
            File file = new File(Environment.getExternalStorageDirectory() + "/VesalPlugins");
            plugins = file.listFiles();
            if (plugins != null && plugins.length != 0) {
                for (int i = 0; i < plugins.length; i++) {
                    if (plugins[i].getName().equals(fileName)) {
                        curPlugin = plugins[i];
                    }
                }
                if (curPlugin == null) {
                    isDownload = false;
                }
            } else {
                isDownload = false;
            }
        }
        return isDownload;
    }

    /**
     * Loads the detail on a worker thread. The thread is started whether or not the connectivity
     * check passes; that check only switches between the error layout and the normal layout.
     */
    private void loadDatas() {
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        if ("".equals(memberId) || memberId == null) {
            memberId = mSPUtils.getString("MemberId");
        }
        if ("".equals(loginCode) || loginCode == null) {
            loginCode = mSPUtils.getString("loginCode");
        }
        if (!NetUtils.isConnected(VRDetailActivity.this)) {
            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
            netWorkErrorLayout.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            // The reload listener is only attached on the offline path, where the reload image is
            // shown.
            reload.setOnClickListener(this);
        }else {
            netWorkErrorLayout.setVisibility(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                // A result of "error" is turned into SYSTEM_ERROR. Any other body is parsed, and
                // its ry_result picks LOAD_OK ("88888"), EXIT_APP ("-55555") or LOAD_FAIL.
                String resultString = mOtherWebService.Ry_Total_PeopleStruct_Info(content_type_id, memberId, loginCode);
                L.d("SFNIQQEW", resultString);
                if ("error".equals(resultString)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    return;
                }
                if (mGson == null) {
                    mGson = new Gson();
                }
                PluginDetailEntity entity = mGson.fromJson(resultString, PluginDetailEntity.class);
                String ry_result = entity.getRy_result();
                if ("88888".equals(ry_result)) {
                    Message message = new Message();
                    message.what = LOAD_OK;
                    message.obj = entity;
                    mHandler.sendMessage(message);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
             // Runs on the same worker thread after the detail message is sent, so JsonResult may
             // be filled after LOAD_OK has already been handled. If the start button is pressed
             // before then, the JSON lookup sees no value and isCallNewPlugin stays false.
             GetHttpURLJsonStr();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the start button on every return to the screen, for example after the opened
        // plugin or the Unity activity closes.
        startUse.setEnabled(true);
    }

    private void setClickListener() {
        goBack.setOnClickListener(this);
        startUse.setOnClickListener(this);
        releaseResource.setOnClickListener(this);
        addComment.setOnClickListener(this);
        navIntroduce.setOnClickListener(this);
        navEvaluate.setOnClickListener(this);
        navResource.setOnClickListener(this);
        shareView.setOnClickListener(this);
        collectView.setOnClickListener(this);
    }

    private Drawable notCollectedIcon;
    private Drawable collectedIcon;
    private String chargeAmount;

    /**
     * Looks up every view and prepares the notification builder and the RemoteViews. The
     * add-to-cart button goes through insertOrderCartList, and the buy-now button goes through
     * addToShoppingCart, whose success opens the order screen.
     */
    private void init() {
        notCollectedIcon = Utils.decodeLargeResourceImage(getResources(), R.mipmap.not_collect_icon);
        collectedIcon = Utils.decodeLargeResourceImage(getResources(), R.mipmap.collected_icon);
        findViewById(R.id.btn_add_shopping_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unitPrice + "" turns 12.5 into "12.5". Before LOAD_OK the value sent is "0.0".
                insertOrderCartList(content_type_id, unitPrice + "");
            }
        });
        findViewById(R.id.btn_buy_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToShoppingCart();
            }
        });
        bottomlayout = (RelativeLayout) findViewById(R.id.detail_bottom_container);
        mLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        netWorkErrorLayout= (LinearLayout) findViewById(R.id.detail_net_error);
        reload= (ImageView) findViewById(R.id.iv_reload);
        goBack = (ImageView) findViewById(R.id.iv_detail_back);
        pluginIcon = (ImageView) findViewById(R.id.iv_detail_plugin_icon);
        pluginName = (TextView) findViewById(R.id.tv_detail_name);
        pluginPrice = (TextView) findViewById(R.id.tv_plugin_price);
        closeDate= (TextView) findViewById(R.id.tv_closing_date);
        downLoadTimes = (TextView) findViewById(R.id.tv_download_count);
        pluginSize = (TextView) findViewById(R.id.tv_plugin_size);
        navIntroduce = (TextView) findViewById(R.id.tv_detail_nav_introduce);
        navEvaluate = (TextView) findViewById(R.id.tv_detail_nav_evaluate);
        navResource = (TextView) findViewById(R.id.tv_detail_nav_resource);
        startUse = (Button) findViewById(R.id.btn_start_use);
        releaseResource = (Button) findViewById(R.id.btn_release_resource);
        addComment = (Button) findViewById(R.id.btn_add_comment);
        mViewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        collectView = (ImageView) findViewById(R.id.iv_collect);
        shareView = (ImageView) findViewById(R.id.iv_share);
        notBuyLayout = (LinearLayout) findViewById(R.id.linear_detail_bot_btn);
        shareView.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.share_icon));
        if (builder == null) {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(R.drawable.app_icon);
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.progress_notification);
        }
        remoteViews.setImageViewResource(R.id.iv_notification_icon, R.drawable.app_icon);
    }

    /**
     * Sends the same cart call as insertOrderCartList, but with "2" instead of "1" as the fourth
     * argument. On "88888" the returned cart id travels in ORDER_INSERT_SUCCESS to the order
     * screen.
     */
    private void addToShoppingCart() {
        if (!NetUtils.isConnected(VRDetailActivity.this)) {
            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
        } else {
            if (mMyApplication == null) {
                mMyApplication = (MyApplication) getApplication();
            }
            if (mSPUtils == null) {
                mSPUtils = mMyApplication.getSpUtils();
            }
            if ("".equals(memberId) || memberId == null) {
                memberId = mSPUtils.getString("MemberId");
            }
            if ("".equals(loginCode) || loginCode == null) {
                loginCode = mSPUtils.getString("loginCode");
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String resultAddCart = mOtherWebService.Ry_Store_OrderCart_Add(content_type_id, unitPrice + "", "1", "2", memberId, loginCode);
                    L.v("fnoafqpdgq", resultAddCart);
                    if ("error".equals(resultAddCart)) {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                        return;
                    }
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    AddCartEntity resEntity = mGson.fromJson(resultAddCart, AddCartEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        String cartId = resEntity.getCartId();
                        Message message = new Message();
                        message.obj = cartId;
                        message.what =ORDER_INSERT_SUCCESS;
                        mHandler.sendMessage(message);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(INSERT_FAILED);
                    }
                }
            }.start();
        }
    }

    /**
     * EventBus delivers this on the main thread. The message matches only the structName plus
     * "download_ok" text that the download's completed callback posts, so the label changes only
     * for the same structure.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if ((structName + "download_ok").equals(messageEvent.getMsg())) {
            startUse.setText("打开");
            startUse.setEnabled(true);
        }
    }

    /**
     * Counts the download with the server once per structure, then starts a FileDownloader task
     * that writes pluginUrl to path. Its callbacks update the start button's label and enabled
     * state.
     */
    public void downLoad() {
        addDownloadTimes();
        downloader = FileDownloader.getImpl();
        BaseDownloadTask task = downloader.create(pluginUrl).setPath(path);
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {
                T.shortToast(VRDetailActivity.this, "开始下载..");
            }

            @Override
            protected void progress(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {
                startUse.setEnabled(false);
                DecimalFormat dfmat = new DecimalFormat("#,##");
                // The expected size in bytes comes from the MB text. For example, a pluginSizes of
                // "2" gives 2097152.0. The "#,##" pattern formats that as "2,09,71,52", and
                // stripping the commas gives "2097152", so fractional sizes are rounded to whole
                // bytes.
                double nums2 = Double.parseDouble(pluginSizes) * 1024 * 1024;
                String nums = dfmat.format(nums2).replace(",", "");
                // With 1048576 bytes received out of 2097152, a is 0.5 and b is 50. The cap keeps
                // the label at 100 when the real file is larger than the stated size.
                double a = (double) soFarBytes / Long.parseLong(nums);
                int b = (int) (a * 100);
                if (b >= 100) {
                    b = 100;
                }
                startUse.setText("已下载 " + b + "%");
            }

            @Override
            protected void completed(BaseDownloadTask baseDownloadTask) {
                T.longToast(VRDetailActivity.this, structName + "下载完成,请使用~");
                startUse.setEnabled(true);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(VRDetailActivity.this, VRDetailActivity.class);
                notificationIntent.putExtra("content_type_id", content_type_id);
                // Tapping the notification reopens this activity with the same content_type_id.
                // FLAG_UPDATE_CURRENT refreshes the extra of an existing intent that has the same
                // request code.
                PendingIntent content = PendingIntent.getActivity(VRDetailActivity.this, pluginFlag, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(VRDetailActivity.this)
                        .setContentTitle(structName)
                        .setContentText(structName + " 已下载完成，点击查看")
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentIntent(content)
                        .build();
                // Plain assignment replaces any other flags, which leaves only auto-cancel, so the
                // notification is dismissed when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                nm.notify(pluginFlag, notification);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setMsg(structName + "download_ok");
                // Posted so that onMessageEvent in any subscribed detail screen for the same
                // structure switches its label as well.
                EventBus.getDefault().post(messageEvent);
                startUse.setText("打开");
                downloader.unBindServiceIfIdle();
            }

            // Pausing or an error resets the label to the idle "打开" text, so the next click goes
            // back through the start handler. That handler finds no finished file and starts the
            // download again.
            @Override
            protected void paused(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {
                T.longToast(VRDetailActivity.this, "暂停下载");
                startUse.setEnabled(true);
                startUse.setText("打开");
            }

            @Override
            protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                T.longToast(VRDetailActivity.this, "下载出错");
                startUse.setEnabled(true);
                startUse.setText("打开");
            }

            @Override
            protected void warn(BaseDownloadTask baseDownloadTask) {
            }
        }).start();
        downloadId = task.getId();
    }
    /**
     * Skipped entirely once the stored flag for content_type_id is true. The success check is a
     * substring search for "88888" in the raw response rather than a parsed result code.
     */
    private void addDownloadTimes() {
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        if (!mSPUtils.getBoolean(content_type_id)) {
            if ("".equals(memberId) || memberId == null) {
                memberId = mSPUtils.getString("MemberId");
            }
            if ("".equals(loginCode) || loginCode == null) {
                loginCode = mSPUtils.getString("loginCode");
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String result = mOtherWebService.Ry_Total_PeopleStruct_DownloadNumber(content_type_id, memberId, loginCode);
                    L.d("hhaff", result);
                    if ("error".equals(result)) {
                        mHandler.sendEmptyMessage(ADD_DOWNLOAD_TIMES_FAIL);
                        return;
                    }
                    if (result.contains("88888")) {
                        mHandler.sendEmptyMessage(ADD_DOWNLOAD_TIMES_OK);
                        return;
                    }
                    mHandler.sendEmptyMessage(ADD_DOWNLOAD_TIMES_FAIL);
                }
            }.start();
        }
    }

    /**
     * When the structure is not collected on leaving, a "not_collect" event is posted so that
     * subscribers can react before the activity is removed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isCollect) {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMsg("not_collect");
            EventBus.getDefault().post(messageEvent);
        }
        removeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reload:
                // Only reloads when connected. Otherwise the error layout stays and a message is
                // shown.
                if (NetUtils.isConnected(VRDetailActivity.this)){
                    loadDatas();
                }else {
                    T.shortToast(VRDetailActivity.this, "请检查您的网络~");
                }
                break;
            case R.id.iv_detail_back:
                if (!isCollect) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMsg("not_collect");
                    EventBus.getDefault().post(messageEvent);
                }
                removeActivity();
                break;
            case R.id.iv_collect:
                // The dialog stays up until the collect or delete result message dismisses it. The
                // current isCollect value decides which of the two calls is made.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialog.setMessage("操作中，请稍后~");
                if (isCollect) {
                    deleteCollect();
                } else {
                    collectPlugin();
                }
                break;
            case R.id.iv_share:
                showShare();
                break;
            case R.id.tv_detail_nav_introduce:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_detail_nav_resource:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_detail_nav_evaluate:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_start_use:
                // Acts only while the label reads one of the two idle texts, so clicks during a
                // download, which show progress text, do nothing. CheckIsHasNewUnityPlugin must
                // run first because checkIfDownload reads the isCallNewPlugin value it sets.
                if ("开始使用".equals(startUse.getText().toString()) || "打开".equals(startUse.getText().toString())) {
                    CheckIsHasNewUnityPlugin();
                    if (checkIfDownload()){
                        if (isCallNewPlugin){
                            startUse.setEnabled(true);
                            StartUnityActivity();
                        }else {
                            startUse.setEnabled(false);
                            // The button stays disabled while the struct id report runs.
                            // UPDATE_FAIL or onResume enables it again.
                            addStructIdToServer();
                        }
                    } else {
                        if (!NetUtils.isConnected(VRDetailActivity.this)) {
                            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
                            return;
                        }
                        // On mobile data the download starts only after the user confirms in the
                        // dialog. Cancelling leaves the button unchanged.
                        if (!NetUtils.isWifi(VRDetailActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VRDetailActivity.this);
                            builder.setMessage("当前网络未连接wifi，下载会耗费流量，确认继续下载")
                                    .setCancelable(false)
                                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (status > 0) {
                                                startUse.setText("正在下载...");
                                                startUse.setEnabled(false);
                                            }
                                            downLoad();
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                            return;
                        }
                        if (status > 0) {
                            startUse.setText("正在下载...");
                            startUse.setEnabled(false);
                        }
                            downLoad();
                    }
                }
                break;
            case R.id.btn_release_resource:
                Intent createResIntent = new Intent(VRDetailActivity.this, CreateResourceActivity.class);
                createResIntent.putExtra("struct_id_resource", content_type_id);
                // onActivityResult reacts to any RESULT_OK without checking the request code 110.
                startActivityForResult(createResIntent, 110);
                break;
            case R.id.btn_add_comment:
                // Users whose isEnable is "0" are sent back to the introduce page instead of
                // commenting. Everyone else triggers the comment flow through an "add_comment"
                // event.
                if ("0".equals(isEnable)) {
                    T.longToast(VRDetailActivity.this, "请购买之后发表评论~");
                    mViewPager.setCurrentItem(0);
                    return;
                }
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setMsg("add_comment");
                EventBus.getDefault().post(messageEvent);
                break;
        }
    }
    /**
     * Writes NewUnityPluginParsms, the matched JSON key, into the static Parms and also passes it
     * as the "Parms" extra.
     */
    public void StartUnityActivity() {
            Parms=NewUnityPluginParsms;
            Intent mIntent = new Intent(this, UnityPlayerActivity.class);
            Bundle mBundle = new Bundle();  //数据包
            mBundle.putString("Parms", Parms);  //压入数据
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
    }

    /**
     * Removes this structure from the member's collection. "88888" gives DELETE_OK, which clears
     * isCollect and the icon, and "-55555" gives EXIT_APP.
     */
    private void deleteCollect() {
        if (!NetUtils.isConnected(VRDetailActivity.this)) {
            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
            return;
        }
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        if ("".equals(memberId) || memberId == null) {
            memberId = mSPUtils.getString("MemberId");
        }
        if ("".equals(loginCode) || loginCode == null) {
            loginCode = mSPUtils.getString("loginCode");
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String response = mOtherWebService.Ry_Vip_MemberCollect_Del(content_type_id, memberId, loginCode);
                if ("error".equals(response)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    return;
                }
                if (mGson == null) {
                    mGson = new Gson();
                }
                ShortResEntity resEntity = mGson.fromJson(response, ShortResEntity.class);
                String ry_result = resEntity.getRy_result();
                if ("88888".equals(ry_result)) {
                    mHandler.sendEmptyMessage(DELETE_OK);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(DELETE_FAIL);
                }
            }
        }.start();
    }

    /**
     * Mirror of deleteCollect that adds this structure to the member's collection. COLLECT_OK sets
     * isCollect and the collected icon.
     */
    private void collectPlugin() {
        if (!NetUtils.isConnected(VRDetailActivity.this)) {
            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
            return;
        }
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null) {
            mSPUtils = mMyApplication.getSpUtils();
        }
        if ("".equals(memberId) || memberId == null) {
            memberId = mSPUtils.getString("MemberId");
        }
        if ("".equals(loginCode) || loginCode == null) {
            loginCode = mSPUtils.getString("loginCode");
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String response = mOtherWebService.Ry_Vip_MemberCollect_Add(content_type_id, memberId, loginCode);
                if ("error".equals(response)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    return;
                }
                if (mGson == null) {
                    mGson = new Gson();
                }
                ShortResEntity resEntity = mGson.fromJson(response, ShortResEntity.class);
                String ry_result = resEntity.getRy_result();
                if ("88888".equals(ry_result)) {
                    mHandler.sendEmptyMessage(COLLECT_OK);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(COLLECT_FAIL);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child activity posts "plugin_delete_res_ok" for subscribers.
        if (resultCode == RESULT_OK) {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMsg("plugin_delete_res_ok");
            EventBus.getDefault().post(messageEvent);
        }
    }


    /**
     * The Unity path ignores the file. Otherwise the plugin file at curPlugin is installed through
     * PluginManager with flag value 2, and pluginPackage is opened. A RemoteException only prints
     * its stack trace.
     */
    private void installPlugin(File curPlugin) {
        if (isCallNewPlugin){
            Log.d("VRDetailActivity","新插件集成在本地,直接打开");
            StartUnityActivity();
        }else {
            try {
                PluginManager.getInstance().installPackage(curPlugin.getAbsolutePath(), 2);
                Utils.openPlugin(pluginPackage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets up ShareSDK's one-key share dialog with a fixed title, text, image and links that do
     * not depend on the loaded structure.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("Vesal");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://downloads.anatomy-app.example/");
        // text是分享文本
        oks.setText("维萨里人体解剖");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://downloads.anatomy-app.example/logo.png");
        // url是分享的链接
        oks.setUrl("http://downloads.anatomy-app.example/");
        // comment是对这条分享的评论
        oks.setComment("维萨里人体解剖");
        // site是分享此内容的网站名称
        oks.setSite("维萨里人体解剖维萨里人体解剖维萨里人体解剖");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://downloads.anatomy-app.example/");

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Shows its own loading dialog and reads memberId and loginCode fresh from stored preferences.
     * The local names shadow the fields, which stay untouched. A result of "error" maps to
     * SERVICE_ERROR instead of SYSTEM_ERROR.
     */
    private void insertOrderCartList(final String structId, final String unitPrice) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setMessage("正在添加，请稍后");
        new Thread() {

            @Override
            public void run() {
                if (mMyApplication == null) {
                    mMyApplication = (MyApplication) getApplication();
                }
                if (spUtils == null) {
                    spUtils = mMyApplication.getSpUtils();
                }
                String memberId = spUtils.getString("MemberId");
                String loginCode = spUtils.getString("loginCode");
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String response = mOtherWebService.Ry_Store_OrderCart_Add(structId, unitPrice + "", "1", "1", memberId, loginCode);

                if ("error".equals(response)) {
                    mHandler.sendEmptyMessage(SERVICE_ERROR);
                    return;
                }

                L.e("tag", "run: " + response);
                Gson gson = new Gson();
                AddCartEntity resEntity = gson.fromJson(response, AddCartEntity.class);
                String ry_result = resEntity.getRy_result();

                if ("88888".equals(ry_result)) {
                    mHandler.sendEmptyMessage(INSERT_SUCCESS);
                } else if ("-55555".equals(ry_result)) {
                    mHandler.sendEmptyMessage(EXIT_APP);
                } else {
                    mHandler.sendEmptyMessage(INSERT_FAILED);
                }
            }
        }.start();
    }




    /**
     * Reads the whole response body into memory in 1024-byte chunks and decodes it with the
     * platform's default charset.
     */
    public static String readParse(String urlPath) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream inStream = conn.getInputStream();
        while ((len = inStream.read(data)) != -1) {
            outStream.write(data, 0, len);
        }
        inStream.close();
        return new String(outStream.toByteArray());//通过out.toByteArray()获取out里面写的全部数据
    }

    /**
     * Maps each object of a JSON array to a HashMap with six keys. A missing key, or an "id" that
     * is not an int, throws JSONException and loses the whole list.
     */
    private static ArrayList<HashMap<String, Object>> Analysis(String jsonStr) throws JSONException {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("logo", jsonObject.getString("logo"));
            map.put("logoLunbo", jsonObject.getString("logoLunbo"));
            map.put("biaoTi", jsonObject.getString("biaoTi"));
            map.put("yuanJia", jsonObject.getString("yuanJia"));
            map.put("xianJia", jsonObject.getString("xianJia"));
            map.put("id", jsonObject.getInt("id"));
            list.add(map);
        }
        return list;
    }

    /**
     * Reports the struct id being opened. Only a "88888" result leads to UPDATE_OK and the
     * install, and "-55555" leads to EXIT_APP.
     */
    private void addStructIdToServer() {
        if (!NetUtils.isConnected(VRDetailActivity.this)) {
            T.shortToast(VRDetailActivity.this, "请检查您的网络~");
        } else {
            if (mMyApplication == null) {
                mMyApplication = (MyApplication) getApplication();
            }
            if (mSPUtils == null) {
                mSPUtils = mMyApplication.getSpUtils();
            }
            if ("".equals(memberId) || memberId == null) {
                memberId = mSPUtils.getString("MemberId");
            }
            if ("".equals(loginCode) || loginCode == null) {
                loginCode = mSPUtils.getString("loginCode");
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String response = mOtherWebService
                            .Ry_Vip_MemberLogin_Edit_StructId(loginCode, memberId, content_type_id);
                    L.e("tag",response+"|"+content_type_id+"|"+memberId);
                    if ("error".equals(response)) {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                        return;
                    }
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity resEntity = mGson.fromJson(response, ShortResEntity.class);
                    String ry_result = resEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        mHandler.sendEmptyMessage(UPDATE_OK);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(UPDATE_FAIL);
                    }
                }
            }.start();
        }
    }


    /**
     * Removes everything up to and including the first "]". For example, "[A]Heart" gives index 2
     * and the key "Heart". With no "]", indexOf returns -1 and substring(0) keeps the whole name.
     */
    private void CheckIsHasNewUnityPlugin() {
        int index=structName.indexOf("]");
        String NoStucturePluginName=structName.substring(index+1,structName.length());
        try {
            // A null or malformed JsonResult throws here. The catch then leaves CurrentResual as
            // it was.
            JSONObject jsonObject = new JSONObject(JsonResult);
            Iterator<String> sIterator = jsonObject.keys();
            while (sIterator.hasNext()) {
                String keyName = sIterator.next();
                if (keyName != null && keyName.equals(NoStucturePluginName)) {
                    CurrentResual = jsonObject.getString(keyName);
                    NewUnityPluginParsms=keyName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the exact value "1" selects the bundled Unity plugin. Any other value, or no value,
        // returns to the local-file path.
        if(CurrentResual!=null){
            if(CurrentResual.equals("1")){
                isCallNewPlugin=true;
            }else {
                isCallNewPlugin=false;
            }
        }else {
            isCallNewPlugin=false;
        }
    }

    /**
     * Sends a GET with a five-second read timeout and stores the body only on HTTP 200. Any
     * exception is swallowed, so JsonResult keeps its previous value, which starts as null.
     */
    private void GetHttpURLJsonStr(){
        try {
            URL url = new URL(jsonpath);
            HttpURLConnection conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream is= conn.getInputStream();
                JsonResult=readInputStream(is);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects the stream into a byte array and decodes it with the platform's default charset. It
     * returns null if reading throws.
     */
    private static String readInputStream(InputStream is) {
        try {
            ByteArrayOutputStream baos= new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while((len=is.read(buffer))!=-1){
                baos.write(buffer,0,len);
            }
            baos.close();
            is.close();
            byte[] result=baos.toByteArray();
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
