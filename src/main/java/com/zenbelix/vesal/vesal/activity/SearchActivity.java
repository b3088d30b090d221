/*
 * Runs a search screen that keeps recent queries in shared preferences as one string joined by
 * "eNdtagEnD", shows them as tappable tags, and sends keyword queries to a web service on a worker
 * thread. The search button, the keyboard search action, a tag tap, the reload image and a
 * resource-deleted event all go through search(), which resets paging and shows a loading dialog.
 * Worker threads parse the JSON and post an outcome code to mHandler, which updates the views on
 * the main thread. Reaching the list's end calls loadMoreData(), which uses the shared page and
 * finalSearchContent fields to fetch the next page of the same query and append it.
 */
package com.zenbelix.vesal.vesal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.SearchResultAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.SearchEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Transformation;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bus events arrive on the main thread. Two message kinds open a detail screen with the
     * event's type id, and "resource_deleted" reruns the last query so the list is fetched again
     * from page 1.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent msg) {
        if ("search_resource".equals(msg.getMsg())) {
            String resourceId = msg.getTypeId();
            Intent intent = new Intent(this, ResourceDetailActivity.class);
            intent.putExtra("resource_id", resourceId);
            intent.putExtra("from_where", "Search");
            startActivity(intent);
        } else if ("search_struct".equals(msg.getMsg())) {
            String structId = msg.getTypeId();
            Intent intent = new Intent(this, VRDetailActivity.class);
            intent.putExtra("content_type_id", structId);
            startActivity(intent);
        } else if ("resource_deleted".equals(msg.getMsg())) {
            search(finalSearchContent);
        }
    }

    /**
     * The current result rows. setData hands this same list object to the adapter and LOAD_MORE_OK
     * appends into it, so the adapter sees the appended rows once notifyDataSetChanged runs.
     */
    private List<SearchEntity.DataBean> data;

    private SearchResultAdapter mAdapter;
    private EditText searchEt;
    private Button goSearch;
    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    private ImageView goBack;
    private ImageView deleteRecord;
    private ImageView deleteTxt;
    private TextView noSeach;
    private MyApplication mMyApplication;
    private RelativeLayout noDataLayout;
    private LinearLayout netErrorLayout;
    private RelativeLayout recentSearch;
    private MyRecyclerView mRecyclerView;
    private OtherWebService mOtherWebService;
    private Gson mGson;

    private List<String> tagList;

    private SPUtils mSPUtils;
    private LoadingDialog mLoadingDialog;
    /**
     * The search history as stored: entries joined by "eNdtagEnD" in the order they were added, or
     * "" when there are none. It is read again from preferences at the start of each search.
     */
    private String tagArray;
    private String memberId;
    private String loginCode;
    private Transformation transformation;
    /**
     * The page last requested. It is set to 1 by each new search, raised before each load-more
     * request, and lowered again when that request fails.
     */
    private int page = 1;

    /**
     * The query text of the latest search. Load-more, the reload image and the resource-deleted
     * event reuse it.
     */
    private String finalSearchContent;

    /**
     * Builds a new adapter over data each time a first page arrives, so the earlier result list is
     * replaced rather than extended. The rounded-corner transformation (8dp corners, not oval) is
     * built once and reused.
     */
    private void setData() {
        if (transformation == null) {
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(8)
                    .oval(false)
                    .build();
        }
        mAdapter = new SearchResultAdapter(this, data, transformation);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        initListener();
    }

    private void initListener() {
        goBack.setOnClickListener(this);
        deleteTxt.setOnClickListener(this);
        deleteRecord.setOnClickListener(this);
        goSearch.setOnClickListener(this);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    boolean isSame = false;
                    // A non-empty trimmed query is added to the stored history unless it is
                    // already there. For example, stored "aeNdtagEnDb" with query "c" becomes
                    // "aeNdtagEnDbeNdtagEnDc", while query "b" leaves the history unchanged.
                    String searchRes = searchEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchRes)) {
                        // With no history yet, the query becomes the whole stored value, with no
                        // delimiter.
                        if ("".equals(tagArray)) {
                            mSPUtils.put("searchTagArray", searchRes);
                        } else {
                            // With several entries, each split piece is checked for an exact match
                            // before the query is appended.
                            if (tagArray.contains("eNdtagEnD")) {
                                String[] tags = tagArray.split("eNdtagEnD");
                                for (String s : tags) {
                                    if (s.equals(searchRes)) {
                                        isSame = true;
                                        break;
                                    }
                                }
                                if (!isSame) {
                                    mSPUtils.put("searchTagArray", tagArray + "eNdtagEnD" + searchRes);
                                }
                            } else {
                                // With exactly one stored entry there is no delimiter to split on,
                                // so the entry is compared directly.
                                if (!tagArray.equals(searchRes)) {
                                    mSPUtils.put("searchTagArray", tagArray + "eNdtagEnD" + searchRes);
                                }
                            }
                        }
                        search(searchRes);
                    } else {
                        // When the field is empty, the hint text is searched instead. After init,
                        // that hint is the newest history entry.
                        String hint = searchEt.getHint().toString();
                        search(hint);
                    }
                }
                return false;
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // tagList is in display order (newest first), so the position maps straight to the
                // tapped entry's text.
                String text = tagList.get(position);
                searchEt.setText(text);
                search(text);
                return true;
            }
        });
    }

    /**
     * Looks up the views, reads the member id, login code and history from the application's
     * preferences, and builds the history tags. It then sets the search button's state from the
     * hint.
     */
    private void init() {
        mInflater = LayoutInflater.from(this);
        ImageView imageView = (ImageView) findViewById(R.id.iv_front_search_icon);
        imageView.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.search_txt_icon));
        searchEt = (EditText) findViewById(R.id.et_search);
        goSearch = (Button) findViewById(R.id.btn_search);
        noSeach = (TextView) findViewById(R.id.tv_no_search_record);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        goBack = (ImageView) findViewById(R.id.iv_search_back);
        deleteRecord = (ImageView) findViewById(R.id.iv_delete_search_record);
        deleteTxt = (ImageView) findViewById(R.id.iv_delete_search_txt);
        deleteTxt.setImageDrawable(Utils.decodeLargeResourceImage(getResources(), R.mipmap.delete_search_txt_icon));
        noDataLayout = (RelativeLayout) findViewById(R.id.relative_search_res_no_data);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recycler_search);
        recentSearch = (RelativeLayout) findViewById(R.id.relative_recent_search);
        netErrorLayout = (LinearLayout) findViewById(R.id.search_net_error);
        ImageView reload = (ImageView) findViewById(R.id.iv_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(finalSearchContent);
            }
        });
        // The page number passed in is ignored, because loadMoreData tracks paging in the page
        // field.
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {
                loadMoreData();
            }
        });

        mOtherWebService = new OtherWebService();
        mGson = new Gson();
        mMyApplication = (MyApplication) getApplication();
        mSPUtils = mMyApplication.getSpUtils();
        tagArray = mSPUtils.getString("searchTagArray", "");
        memberId = mSPUtils.getString("MemberId");
        loginCode = mSPUtils.getString("loginCode");
        // With no history, the empty-history text is shown and the tags and the clear-history icon
        // are hidden.
        if ("".equals(tagArray)) {
            noSeach.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);
            deleteRecord.setVisibility(View.GONE);
        } else {
            noSeach.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.VISIBLE);
            deleteRecord.setVisibility(View.VISIBLE);
            // A single entry with no delimiter becomes a one-tag list. For example, "a" gives tags
            // ["a"] and hint "a".
            if (!tagArray.contains("eNdtagEnD")) {
                searchEt.setHint(tagArray);
                String[] tags = {tagArray};
                List<String> list = Arrays.asList(tags);
                setTag(list);
                tagList = list;
            } else {
                // Several entries are split and reversed so the newest comes first. For example,
                // "aeNdtagEnDbeNdtagEnDc" gives tags ["c","b","a"] and hint "c".
                String[] tags = tagArray.split("eNdtagEnD");
                List<String> list = Arrays.asList(tags);
                Collections.reverse(list);
                searchEt.setHint(list.get(0));
                setTag(list);
                tagList = list;
            }
        }
        searchEt.addTextChangedListener(new EditChangedListener());
        // The button starts disabled only when the hint equals the placeholder text. Clearing the
        // history and a successful first page also set that same placeholder.
        String hint = searchEt.getHint().toString();
        if ("输入搜索内容".equals(hint)) {
            goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_unable_bg));
            goSearch.setEnabled(false);
        } else {
            goSearch.setEnabled(true);
            goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_bg));
        }
    }

    /**
     * Inflates one item_search_tags TextView per entry. It is inflated against mFlowLayout only
     * for its layout parameters (attachToRoot is false), because the flow layout adds the view
     * itself.
     */
    private void setTag(List list) {
        mFlowLayout.setAdapter(new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_search_tags, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * Dispatches by view id to the back icon, the clear-text icon, the search button and the
     * clear-history icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                removeActivity();
                break;
            case R.id.iv_delete_search_txt:
                searchEt.setText(null);
                break;
            // Applies the same history update and empty-field hint fallback as the keyboard search
            // action.
            case R.id.btn_search:
                L.d("inininin", "sousuo");
                boolean isSame = false;
                String searchRes = searchEt.getText().toString().trim();
                if (!TextUtils.isEmpty(searchRes)) {
                    if ("".equals(tagArray)) {
                        mSPUtils.put("searchTagArray", searchRes);
                    } else {
                        if (tagArray.contains("eNdtagEnD")) {
                            String[] tags = tagArray.split("eNdtagEnD");
                            for (String s : tags) {
                                if (s.equals(searchRes)) {
                                    isSame = true;
                                    break;
                                }
                            }
                            if (!isSame) {
                                mSPUtils.put("searchTagArray", tagArray + "eNdtagEnD" + searchRes);
                            }
                        } else {
                            if (!tagArray.equals(searchRes)) {
                                mSPUtils.put("searchTagArray", tagArray + "eNdtagEnD" + searchRes);
                            }
                        }
                    }
                    search(searchRes);
                } else {
                    String hint = searchEt.getHint().toString();
                    search(hint);
                }
                break;
            case R.id.iv_delete_search_record:
                // Asks for confirmation before wiping the history. The confirming action is on the
                // negative button, and the positive button only closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("确定清空搜索记录吗？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears both the stored history and the local copy, so the next
                                // search's re-read also gets "".
                                mSPUtils.put("searchTagArray", "");
                                tagArray = "";
                                searchEt.setHint("输入搜索内容");
                                // With the hint back to the placeholder, the button stays usable
                                // only if text is still typed in the field.
                                if (!TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                                    goSearch.setEnabled(true);
                                    goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_bg));
                                } else {
                                    goSearch.setEnabled(false);
                                    goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_unable_bg));
                                }
                                // Only the visibility of the tags changes; the flow layout's
                                // adapter is not reset here.
                                noSeach.setVisibility(View.VISIBLE);
                                mFlowLayout.setVisibility(View.GONE);
                                deleteRecord.setVisibility(View.GONE);
                            }
                        })
                        .setPositiveButton("取消", null).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first and then removeActivity, the same call the back
        // icon makes.
        super.onBackPressed();
        removeActivity();
    }

    /**
     * Hides the history views, shows the list and a loading dialog, then either shows the
     * network-error layout or starts a worker thread. The response string "error" maps to
     * SYSTEM_ERROR. Result code "88888" maps to DATA_OK with the rows, "-55555" to EXIT_APP,
     * "-77777" to EMPTY_DATA, and any other code or a null entity to DATA_FAIL.
     */
    private void search(final String searchContent) {
        finalSearchContent = searchContent;
        // Callers save a new query to preferences without updating tagArray, so it is re-read here
        // to include that entry.
        tagArray = mSPUtils.getString("searchTagArray", "");
        // a new search starts paging again from the first page
        page = 1;
        mRecyclerView.setVisibility(View.VISIBLE);
        recentSearch.setVisibility(View.GONE);
        mFlowLayout.setVisibility(View.GONE);
        noSeach.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // The dialog cannot be cancelled, so it closes only through the offline branch below or a
        // handler outcome, each of which dismisses it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        if (!NetUtils.isConnected(SearchActivity.this)) {
            T.shortToast(SearchActivity.this, "请检查您的网络~");
            netErrorLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The request blocks, so it runs off the main thread, and views are touched
                    // only through mHandler. It always asks for page "1" with 10 rows, matching
                    // the reset of page above.
                    String jsonStr = mOtherWebService.Ry_Total_Common_VagueQuery(searchContent, "1", "10", memberId, loginCode);
                    L.d("fnhfjfsdssqj", jsonStr);
                    if ("error".equals(jsonStr)) {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    } else {
                        SearchEntity entity = Utils.fromJson(mGson, jsonStr, SearchEntity.class);
                        // An empty or malformed body has no result code and counts as a failure.
                        String ry_result = entity == null ? null : entity.getRy_result();
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        if ("88888".equals(ry_result)) {
                            List<SearchEntity.DataBean> data = entity.getData();
                            Message msg = new Message();
                            msg.what = DATA_OK;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-77777".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EMPTY_DATA);
                        } else {
                            mHandler.sendEmptyMessage(DATA_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Fetches the next page of finalSearchContent and appends it to the rows already shown. Here
     * "-77777" maps to NO_MORE_DATA instead of EMPTY_DATA, and every failure path lowers page
     * again.
     */
    private void loadMoreData() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        if (!NetUtils.isConnected(SearchActivity.this)) {
            T.shortToast(SearchActivity.this, "请检查您的网络~");
            netErrorLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            // Every outcome clears the list's loading-more flag; this offline branch does it
            // directly, the others through mHandler.
            mRecyclerView.setLoadingMore(false);
        } else {
            // page is raised on the main thread before the worker starts. For example, after a
            // search page is 1, so the first load-more requests "2", and a failure sets it back to
            // 1.
            page++;
            new Thread() {
                @Override
                public void run() {
                    // The worker reads page after the increment, so the request string matches the
                    // page being fetched.
                    String pageStr = String.valueOf(page);
                    String jsonStr = mOtherWebService.Ry_Total_Common_VagueQuery(finalSearchContent, pageStr, "10", memberId, loginCode);
                    L.d("fndsszzqj", jsonStr);
                    // A failed page is asked for again by the next load-more, and the rows
                    // already shown stay.
                    if ("error".equals(jsonStr)) {
                        page--;
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    } else {
                        SearchEntity entity = Utils.fromJson(mGson, jsonStr, SearchEntity.class);
                        // An empty or malformed body has no result code and counts as a failure.
                        String ry_result = entity == null ? null : entity.getRy_result();
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        if ("88888".equals(ry_result)) {
                            List<SearchEntity.DataBean> data = entity.getData();
                            Message msg = new Message();
                            msg.what = LOAD_MORE_OK;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result)) {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-77777".equals(ry_result)) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            page--;
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Outcome codes sent from the worker threads to mHandler. They are only compared against each
     * other in the switch.
     */
    private final int SYSTEM_ERROR = 0x2df;
    private final int EXIT_APP = 0x0b2;
    private final int DATA_OK = 0x109;
    private final int DATA_FAIL = 0x25f;
    private final int EMPTY_DATA = 0x295;
    private final int LOAD_MORE_OK = 0x0bf;
    private final int LOAD_MORE_FAIL = 0x0ef;
    private final int NO_MORE_DATA = 0x31c;
    /**
     * Built with no looper argument during construction on the main thread, so handleMessage runs
     * on the main thread and may touch views. Every case dismisses the loading dialog first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces the list with the no-data layout after a toast, and also clears the
                // loading-more flag.
                case SYSTEM_ERROR:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(SearchActivity.this, "连接异常~");
                    noDataLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // Posts a MessageEvent with int code 381 on the default EventBus; no view on this
                // screen changes.
                case EXIT_APP:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                // Clears the field and restores the placeholder hint, which also disables the
                // button. The rows then replace data, and a new adapter is built over them.
                case DATA_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    searchEt.setText(null);
                    searchEt.setHint("输入搜索内容");
                    goSearch.setEnabled(false);
                    goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_unable_bg));
                    data = (List<SearchEntity.DataBean>) msg.obj;
                    setData();
                    break;
                case DATA_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    T.longToast(SearchActivity.this, "数据异常~");
                    noDataLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                case EMPTY_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // Appends the new rows into data, the list the adapter holds, then refreshes the
                // adapter. When data is null, the rows are dropped but the refresh still runs.
                case LOAD_MORE_OK:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    List<SearchEntity.DataBean> dataBeen = (List<SearchEntity.DataBean>) msg.obj;
                    if (data != null) {
                        data.addAll(dataBeen);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // The rows already shown stay visible; only a toast reports the failure.
                case LOAD_MORE_FAIL:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(SearchActivity.this, "数据异常~");
                    break;
                case NO_MORE_DATA:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(SearchActivity.this, "没有更多了~");
                    break;
            }
        }
    };

    /**
     * Shows the clear-text icon and enables search while the field has text. When the field is
     * empty, it enables search only if the hint is a history entry rather than the placeholder.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                deleteTxt.setVisibility(View.VISIBLE);
                goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_bg));
                goSearch.setEnabled(true);
            } else {
                String hint = searchEt.getHint().toString();
                if ("输入搜索内容".equals(hint)) {
                    goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_unable_bg));
                    goSearch.setEnabled(false);

                } else {
                    goSearch.setEnabled(true);
                    goSearch.setBackground(getResources().getDrawable(R.drawable.btn_search_bg));
                }
                deleteTxt.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
