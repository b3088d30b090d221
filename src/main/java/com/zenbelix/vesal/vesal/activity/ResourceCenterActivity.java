/*
 * Shows a paged, pull-to-refresh list of resources fetched from a web service for the category
 * passed in the launching Intent. onCreate reads the extras, init binds the views, and setDatas
 * fetches page 1 on a worker thread. The worker posts a Message whose what code the main-thread
 * mHandler switches on to fill or update the list, show the empty or error layout, or post an exit
 * event. Load-more from MyRecyclerView calls addMoreDatas, which advances the shared page counter
 * before fetching; pull-to-refresh resets page to 1 and sets isRefresh so later page-1 results
 * refill the existing list. EventBus messages open a detail screen on item click and, after a
 * delete, refresh and forward a delete notice keyed by from_where.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.ResourceCenterAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ResourceCenterEnity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both listener interfaces so one instance serves the back and reload buttons through
 * onClick and swipe-to-refresh through onRefresh.
 */
public class ResourceCenterActivity extends BaseActivity implements View.OnClickListener
        ,SwipeRefreshLayout.OnRefreshListener
        {
    //资源中心
    private ImageView goBack;
    private TextView pageTitle;
    private MyRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RelativeLayout head;
    private RelativeLayout noDataImg;
    private LinearLayout netErrorLyout;
    private LinearLayout normalLayout;
    private ImageView reload;

    //从哪里来
    private String fromWhere;
    //大类
    private String queryType;
    //小类
    private String queryId;
    private boolean isShowHead;
    private LoadingDialog mLoadingDialog;
    private String typeName;
    /**
     * Holds every loaded item across pages; it is created on the first DATA_OK and afterwards
     * changed only in place (clear, addAll), each change followed by notifyDataSetChanged.
     */
    private List<ResourceCenterEnity.DataBean> beanList;
    private ResourceCenterAdapter mAdapter;
    private Gson mGson;
    private OtherWebService mOtherWebService;
    //解析情况码
    private final int SYSTEM_ERROR = 529;
    private final int EXIT_APP = 406;
    private final int DATA_OK = 863;
    private final int DATA_FAIL = 359;
    private final int LOAD_MORE_OK = 79;
    private final int EMPTY_DATA = 788;
    private final int NO_MORE_DATA = 35;
    private MyApplication mMyApplication;
    private SPUtils mSPUtils;
    //用户id
    private String memberId;
    private String loginCode;

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so this method may start
     * activities and touch views directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg){
        if("lists_resource_item_click".equals(msg.getMsg())){
            // For an item click the resource id travels in typeId and is handed to the detail
            // screen under "resource_id", tagged as coming from "ResourceList".
            String resourceId = msg.getTypeId();
            Intent intent = new Intent(this,ResourceDetailActivity.class);
            intent.putExtra("resource_id",resourceId);
            intent.putExtra("from_where","ResourceList");
            startActivity(intent);
        }else if("resource_list_delete_res_ok".equals(msg.getMsg())){
            // After a delete, page 1 is reloaded, then the notice is re-posted under a name
            // matching the screen given in from_where; for any other from_where, including null,
            // nothing is forwarded.
            onRefresh();
            if("SystemAna".equals(fromWhere)){
                MessageEvent event = new MessageEvent();
                event.setMsg("system_delete_res_ok");
                EventBus.getDefault().post(event);
            }else if("RegionalAna".equals(fromWhere)){
                MessageEvent event = new MessageEvent();
                event.setMsg("regional_delete_res_ok");
                EventBus.getDefault().post(event);
            }else if("SecondType".equals(fromWhere)){
                MessageEvent event = new MessageEvent();
                event.setMsg("second_type_delete_res_ok");
                EventBus.getDefault().post(event);
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_center);
        // If getIntent returned null, isShowHead would keep its field default of false and the
        // header would be hidden; with an Intent lacking the extra, showHead defaults to true and
        // missing strings are null.
        if(getIntent()!=null){
            Intent intent = getIntent();
            //从哪里来
            fromWhere = intent.getStringExtra("from_where");
            //大类
            queryType = intent.getStringExtra("queryType");
            //小类
            queryId = intent.getStringExtra("queryId");
            //是否显示头部
            isShowHead = intent.getBooleanExtra("showHead",true);
            //小类名字
            typeName = intent.getStringExtra("typeName");
        }
        // init must run first because setDatas and initClickListener use the views it binds, and
        // init itself reads isShowHead and typeName set just above.
        init();
    setDatas();
    initClickListener();
}

/**
 * Loads page 1 only; it is called from onCreate, the reload button and onRefresh, and always
 * requests "1" whatever the page field holds.
 */
private void setDatas() {
    //填充数据
    mRefreshLayout.setRefreshing(true);

    // Offline, no request is made: the network-error layout replaces the list, the reload button
    // is armed, and the spinner is stopped here since no handler message will stop it.
    if(!NetUtils.isConnected(this)){
        T.shortToast(this, "请检查您的网络~");
        netErrorLyout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        noDataImg.setVisibility(View.GONE);
        reload.setOnClickListener(this);
        mRefreshLayout.setRefreshing(false);
    }else{
        noDataImg.setVisibility(View.GONE);
        netErrorLyout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        if(mMyApplication==null){
            mMyApplication = (MyApplication) getApplication();
        }
        if(mSPUtils==null){
            mSPUtils = mMyApplication.getSpUtils();
        }
        //用户id
         memberId = mSPUtils.getString("MemberId");
         loginCode = mSPUtils.getString("loginCode");
        // The request blocks, so it runs off the main thread; results reach the views only through
        // mHandler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                if(mOtherWebService==null){
                    mOtherWebService = new OtherWebService();
                }
                // Page "1" with a page size of "20"; the service answers with the literal string
                // "error" when the call itself fails, which is checked next.
                String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_List(queryType,queryId,"1","20",memberId,loginCode);
                L.v("kaosoqkdoqqa",jsonStr);
                if("error".equals(jsonStr)){
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                }else{
                    if(mGson==null){
                        mGson = new Gson();
                    }
                    ResourceCenterEnity resourceCenterEnity = Utils.fromJson(mGson, jsonStr, ResourceCenterEnity.class);
                    // An empty or malformed body has no result code and counts as a data failure.
                    String ry_result = resourceCenterEnity==null?null:resourceCenterEnity.getRy_result();
                    // Result codes map to handler cases: "88888" to DATA_OK carrying the item
                    // list, "-55555" to EXIT_APP, "-10206" to EMPTY_DATA, and any other code or
                    // null to DATA_FAIL.
                    if("88888".equals(ry_result)){
                        //解析成功
                        List<ResourceCenterEnity.DataBean> mDataBeanList = resourceCenterEnity.getData();
                        Message msg = new Message();
                        msg.what = DATA_OK;
                        msg.obj = mDataBeanList;
                        mHandler.sendMessage(msg);
                    }else if("-55555".equals(ry_result)){
                        mHandler.sendEmptyMessage(EXIT_APP);
                    }else if("-10206".equals(ry_result)){
                        mHandler.sendEmptyMessage(EMPTY_DATA);
                    }else{
                        mHandler.sendEmptyMessage(DATA_FAIL);
                    }
                }
            }
        }.start();
    }

}


    /**
     * Builds a fresh adapter over beanList each time it runs, which mHandler does on every DATA_OK
     * while isRefresh is false. The refresh listener is registered only here, so swipe-to-refresh
     * starts working only after a first successful load.
     */
    private void setAdapter() {
        mAdapter = new ResourceCenterAdapter(beanList,this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorPrimary,R.color.btnPressed);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshing(false);
    }
    /**
     * isRefresh is never reset once onRefresh sets it; page is the number of the last page
     * requested, starting at 1.
     */
    private boolean isRefresh = false;
    private int page = 1;
    private void addMoreDatas() {
        // The dialog is shown before the network check, so the offline branch must dismiss it at
        // once, and every handler case reached from this method except EXIT_APP dismisses it as
        // well.
        if(mLoadingDialog==null){
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        if(!NetUtils.isConnected(this)){
            mLoadingDialog.dismiss();
            T.shortToast(this, "请检查您的网络~");
            reload.setOnClickListener(this);
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.setLoadingMore(false);
        }else{
            // Incremented on the main thread before the worker reads it: from page 1 the worker
            // asks for "2". On "error" or an unknown code it goes back to 1, so the next load-more
            // asks for "2" again; on "-10206" it keeps the new value.
            page++;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    if(mOtherWebService==null){
                        mOtherWebService = new OtherWebService();
                    }
                    String pageStr = String.valueOf(page);
                    L.v("paggggeee",page+"");
                    String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_List(queryType,queryId,pageStr,"20",memberId,loginCode);
                    L.v("skmkkkk",jsonStr);
                    if("error".equals(jsonStr)){
                        page--;
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    }else{
                        if(mGson==null){
                            mGson = new Gson();
                        }
                        ResourceCenterEnity resourceCenterEnity = Utils.fromJson(mGson, jsonStr, ResourceCenterEnity.class);
                        String ry_result = resourceCenterEnity==null?null:resourceCenterEnity.getRy_result();
                        if("88888".equals(ry_result)){
                            //解析成功
                            List<ResourceCenterEnity.DataBean> beanList = resourceCenterEnity.getData();
                            Message msg = new Message();
                            msg.what = LOAD_MORE_OK;
                            msg.obj = beanList;
                            mHandler.sendMessage(msg);
                        }else if("-55555".equals(ry_result)){
                            mHandler.sendEmptyMessage(EXIT_APP);
                        }else if("-10206".equals(ry_result)){
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }else{
                            // The failed page is asked for again by the next load-more.
                            page--;
                            mHandler.sendEmptyMessage(DATA_FAIL);
                        }
                    }
                }
            }.start();
        }
    }
    /**
     * A Handler built without a Looper binds to the thread constructing it; this field initializer
     * runs while the activity is constructed on the main thread, so every case below runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.v("osijsjjsjsjsj",page+"");
            switch (msg.what){
                // SYSTEM_ERROR and DATA_FAIL can come from either loader, so both cases stop the
                // swipe spinner and the load-more state together.
                case SYSTEM_ERROR:
                    //服务器异常
                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(ResourceCenterActivity.this,"连接服务器出错~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);

                    break;
                case EXIT_APP:
                    //通知退出
                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    // Broadcasts an int message for other subscribers; this activity's own
                    // onMessageEvent only compares string messages, so it ignores it.
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DATA_OK:
                    //解析成功，填充数据
                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    List<ResourceCenterEnity.DataBean> dataBeanList = (List<ResourceCenterEnity.DataBean>) msg.obj;
                    // Before any refresh, results are appended and a new adapter is built; after
                    // onRefresh, the list is cleared and refilled in place. Example: three pages
                    // give 60 items; a pull-to-refresh clears them and leaves the 20 items of the
                    // new page 1.
                    if(!isRefresh){
                        if(beanList==null){
                            beanList = new ArrayList<>();
                        }
                        beanList.addAll(dataBeanList);
                        setAdapter();
                    }else{
                        if(beanList!=null){
                            beanList.clear();
                        }
                        beanList.addAll(dataBeanList);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setRefreshing(false);
                    }
                    break;
                case DATA_FAIL:
                    //数据异常
                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(ResourceCenterActivity.this,"数据异常~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                case LOAD_MORE_OK:
                    //加载更多成功
                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    List<ResourceCenterEnity.DataBean> list = (List<ResourceCenterEnity.DataBean>) msg.obj;
                    // Appends the new page after the items already shown and clears the load-more
                    // state on MyRecyclerView.
                    beanList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                // Only setDatas sends this code, since load-more maps the same server code to
                // NO_MORE_DATA; the list area is swapped for the no-data layout.
                case EMPTY_DATA:
                    //数据为空
                    mRefreshLayout.setRefreshing(false);
                    noDataImg.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    netErrorLyout.setVisibility(View.GONE);
                    break;
                case NO_MORE_DATA:

                    if(mLoadingDialog!=null){
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(ResourceCenterActivity.this,"没有更多了~");
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * Binds the views, hides the header when showHead was false or otherwise shows typeName in it,
     * and starts the spinner before the first request.
     */
    private void init(){
        goBack = (ImageView) findViewById(R.id.iv_resource_center_back);
        pageTitle = (TextView) findViewById(R.id.tv_resource_center_page_title);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recycler_resource_center);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_resource_center);
        head = (RelativeLayout) findViewById(R.id.relateive_resource_center_head);
        netErrorLyout = (LinearLayout) findViewById(R.id.resource_net_error);
        normalLayout = (LinearLayout) findViewById(R.id.linear_resource_center_normal);
        reload = (ImageView)findViewById(R.id.iv_reload);
        noDataImg = (RelativeLayout) findViewById(R.id.relative_resource_center_no_data);

        if(!isShowHead){
            head.setVisibility(View.GONE);
        }else{
            TextView secondName = (TextView)findViewById(R.id.tv_name_resource_second);
            secondName.setText(typeName);
        }
        mRefreshLayout.setRefreshing(true);
    }
    private void initClickListener(){
        goBack.setOnClickListener(this);
        // lastPosition is ignored; the page to fetch comes from the page field kept by
        // addMoreDatas and onRefresh.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int lastPosition) {
                addMoreDatas();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_resource_center_back:
                //左上返回键
                removeActivity();
                break;
            case R.id.iv_reload:
                //重新加载
                if(NetUtils.isConnected(this)){
                    setDatas();
                }else{
                    T.shortToast(this,"请检查您的网络~");
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        // Resetting page to 1 makes the next load-more ask for page 2 again, and isRefresh makes
        // DATA_OK refill the existing list instead of building a new adapter.
        page=1;
        isRefresh = true;
        setDatas();
    }

    @Override
    public void onBackPressed() {
        // removeActivity runs after the default back handling, the same call the header back
        // button makes.
        super.onBackPressed();
        removeActivity();
    }




}
