/*
 * Shows the detail page of one resource: it takes the resource id and an origin tag (from_where)
 * from the launching Intent, and the member id and login code from the app's SPUtils. It then
 * fetches the resource through OtherWebService on a background thread. Worker threads never touch
 * views. They post result codes to mHandler, which fills in the title, author and date, renders
 * the HTML content in the WebView, and offers a delete button when the logged-in member owns the
 * resource. A confirmed delete runs a second background call, posts an EventBus message chosen by
 * fromWhere, and closes the page.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ResourceDetailEntity;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：资源详细页面
 */

public class ResourceDetailActivity extends BaseActivity implements View.OnClickListener{
    private Gson mGson;
    private SPUtils mSPUtils;
    private ImageView goBack;
    private TextView pageTitle;
    private TextView authorName;
    private TextView releaseDate;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String resourceId;//公用的资源id
    private String auditor;//审核人
    private String auditTime;//审核时间
    private String fromWhere;//Search,PluginResource,SystemAna,RegionalAna,ResourceList,SecondType
    private String resourceTitle;//资源title
    private String memberId;//用户id
    private String loginCode;//登录码
    private String ownerMemberId;
    private String structId;
    private RelativeLayout deleteLayout; //删除的布局
    private Button btnDelete;
    private String resourceContent; //原创的数据

    private MyApplication mMyApplication;
    private OtherWebService mOtherWebService ;

    /**
     * Codes used as msg.what between the worker threads and mHandler; each case below matches one
     * of them, so the values only need to be distinct.
     */
    private final int SERVICE_ERROR = 41 ;
    private final int EXIT_APP = 952 ;
    private final int DATA_OK = 827 ;
    private final int DATA_FAIL = 396 ;
    private final int DELETE_OK = 279 ;
    private final int DELETE_FAIL = 656 ;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SERVICE_ERROR :
                    T.shortToast(ResourceDetailActivity.this,"连接服务器出错，请稍后再试~");
                    // Both the load thread and the delete thread send SERVICE_ERROR. A failed
                    // delete connection therefore also hides the header, progress bar and WebView
                    // and shows the no-data layout.
                    RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_resource_detail_no_data);
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    RelativeLayout headTitle = (RelativeLayout) findViewById(R.id.relateive_name_date) ;
                    headTitle.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    break;
                case DATA_OK :
                    ResourceDetailEntity.DataBean dataBean = (ResourceDetailEntity.DataBean) msg.obj;
                    resourceTitle = dataBean.getResourceTitle();
                    auditor = dataBean.getMemberName();
                    auditTime = dataBean.getUpdateTime();
                    resourceContent =dataBean.getResourceContent();
                    ownerMemberId = dataBean.getMemberId();
                    structId = dataBean.getStructId();
                    // Compares the stored login member id with the owner returned by the server.
                    // Only the owner gets the delete layout shown and a listener on the delete
                    // button; otherwise the layout keeps whatever visibility the XML gives it.
                    if (memberId.equals(ownerMemberId)){
                        deleteLayout.setVisibility(View.VISIBLE);
                        btnDelete = (Button) findViewById(R.id.btn_delete_resource);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The negative button has a null listener, so "取消" only dismisses
                                // the dialog; deleteResource runs only from the positive button.
                                new AlertDialog.Builder(ResourceDetailActivity.this).setMessage("删除之后无法恢复，确定要删除吗？")
                                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                deleteResource();
                                            }
                                        }).setNegativeButton("取消",null).create().show();
                            }
                        });
                    }
                    // Must come after the field assignments above: setData reads resourceTitle,
                    // auditor and auditTime, and loadWebPage renders resourceContent.
                    setData();
                    loadWebPage();
                    break;
                case DATA_FAIL :
                    T.shortToast(ResourceDetailActivity.this,"未知错误，请稍后再试~");
                    // Cases of one switch share a scope, so the variable declared in SERVICE_ERROR
                    // is reused here and the header needs the different name headTitle1.
                    mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_resource_detail_no_data);
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    RelativeLayout headTitle1 = (RelativeLayout) findViewById(R.id.relateive_name_date) ;
                    headTitle1.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    break;
                case EXIT_APP :
                    MessageEvent messageEvent = new MessageEvent();
                    // Posts an integer-coded event for subscribers elsewhere; this activity does
                    // not close itself in this case.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DELETE_OK :
                    T.shortToast(ResourceDetailActivity.this,"删除成功~");
                    MessageEvent event = new MessageEvent();
                    // Each known origin maps to its own event text. An unknown or null fromWhere
                    // still posts the event, but with no message set.
                    if ("PluginResource".equals(fromWhere)){
                        event.setMsg("plugin_delete_res_ok");
                    }else if ("SystemAna".equals(fromWhere)){
                        event.setMsg("system_delete_res_ok");
                    }else if ("RegionalAna".equals(fromWhere)){
                        event.setMsg("regional_delete_res_ok");
                    }else if ("SecondType".equals(fromWhere)){
                        event.setMsg("second_type_delete_res_ok");
                    }else if ("ResourceList".equals(fromWhere)){
                        event.setMsg("resource_list_delete_res_ok");
                    }else if ("Search".equals(fromWhere)){
                        event.setMsg("resource_deleted");
                    }
                    EventBus.getDefault().post(event);
                    // Runs after the event is posted, so subscribers receive it before this page
                    // is removed.
                    removeActivity();
                    break;
                case DELETE_FAIL :
                    T.shortToast(ResourceDetailActivity.this,"数据异常，删除失败~");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_detail);
        // If resource_id or from_where is missing, the fields stay null. Either way, init and
        // loading still run.
        if (getIntent()!=null){
            Intent intent = getIntent();
            resourceId =intent.getStringExtra("resource_id");
            fromWhere = intent.getStringExtra("from_where");
        }else {
            T.shortToast(this,"加载数据出错~");
        }
        // Order matters: init binds the views and reads memberId and loginCode, initListener needs
        // goBack bound, and loadWebResource sends those credentials.
        init();
        initListener();
        loadWebResource();
    }

    private void loadWebResource() {
        L.v("jjiqqodfhybvx", "lll");
        // When offline, only a toast is shown; the page stays empty and nothing retries the load.
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
        }else{
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // The service and Gson are created lazily and kept in fields, so the load and
                    // delete threads reuse one instance of each.
                    if (mOtherWebService == null) {
                        mOtherWebService = new OtherWebService();
                    }
                    String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_Info(resourceId, memberId, loginCode);
                    L.v("jjiqqodfhybvx", jsonStr);
                    // The service result is compared with the literal "error" to detect a
                    // connection failure; any other string is parsed as a ResourceDetailEntity.
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        ResourceDetailEntity mEntity = mGson.fromJson(jsonStr, ResourceDetailEntity.class);
                        String ry_result = mEntity.getRy_result();
                        // Uses the same result codes as deleteResource. For example, "88888" sends
                        // DATA_OK carrying only the first DataBean, "-55555" sends EXIT_APP, and
                        // any other value, such as "0", sends DATA_FAIL.
                        if ("88888".equals(ry_result)) {
                            ResourceDetailEntity.DataBean dataBean = mEntity.getData().get(0);
                            Message msg = new Message();
                            msg.what = DATA_OK;
                            msg.obj = dataBean;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else {
                            mHandler.sendEmptyMessage(DATA_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    private void setData(){
        pageTitle.setText(resourceTitle);
        // Only an empty author string is replaced by "匿名"; any other value is shown as is.
        authorName.setText("".equals(auditor)?"匿名":auditor);
        releaseDate.setText(auditTime);
    }

    private void loadWebPage(){
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
        }else{
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript stays disabled, so the content renders as static HTML with zoom controls.
            webSettings.setJavaScriptEnabled(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar becomes GONE. Below 100 it is made visible only if it is
                    // INVISIBLE, so once it is GONE, later progress such as 40 updates its value
                    // but does not show it again.
                    if (newProgress==100){
                        mProgressBar.setVisibility(View.GONE);
                    }else {
                        if (View.INVISIBLE==mProgressBar.getVisibility()){
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // Renders the server's HTML string directly with an about:blank base URL, so relative
            // links in the content do not resolve against any server.
            mWebView.loadDataWithBaseURL("about:blank",resourceContent,"text/html","utf-8",null);
        }
    }

    private void initListener() {
        goBack.setOnClickListener(this);
    }

    private void init() {
        goBack = (ImageView) findViewById(R.id.iv_resource_detail_back);
        pageTitle = (TextView) findViewById(R.id.tv_resource_detail_head);
        authorName = (TextView) findViewById(R.id.tv_release_name);
        releaseDate = (TextView) findViewById(R.id.tv_release_date);
        mWebView = (WebView) findViewById(R.id.web_view_resource_detail);
        mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar_resource);
        deleteLayout = (RelativeLayout) findViewById(R.id.resource_detail_bottom_container);
        // The credentials come from the application's shared SPUtils under the keys "MemberId" and
        // "loginCode", and both network calls send them.
        if (mMyApplication == null){
            mMyApplication = (MyApplication) getApplication();
        }
        if (mSPUtils == null){
            mSPUtils = mMyApplication.getSpUtils();
        }
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; the delete button has its own
        // anonymous listener.
        switch (v.getId()){
            case R.id.iv_resource_detail_back:
                removeActivity();
                break;
        }
    }

    private void deleteResource(){
        if (!NetUtils.isConnected(this)){
            T.shortToast(this,"请检查您的网络~");
        }else{
            // structId is set only in DATA_OK, and the delete button is wired only there, so a
            // delete always follows a successful load.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if (mOtherWebService == null){
                        mOtherWebService = new OtherWebService();
                    }
                    String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_Del(resourceId, structId, memberId, loginCode);
                    L.v("jjiqqdshybvx", jsonStr);
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(SERVICE_ERROR);
                    } else {
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        // Parsed as ShortResEntity, since only ry_result is read from the delete
                        // response.
                        ShortResEntity mEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = mEntity.getRy_result();
                        if ("88888".equals(ry_result)) {  //删除成功
                            mHandler.sendEmptyMessage(DELETE_OK);
                        } else if ("-55555".equals(ry_result)) {  //需要重新登录
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else {  //服务器端返回其他结果，删除失败
                            mHandler.sendEmptyMessage(DELETE_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then removeActivity, the same call the back icon
        // makes.
        super.onBackPressed();
        removeActivity();
    }
}
