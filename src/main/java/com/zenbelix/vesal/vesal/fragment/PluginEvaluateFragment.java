/*
 * Shows a paged list of comments for one plugin, lets the user add a rated comment through a
 * dialog and delete a comment after a confirmation prompt. Each server call runs on a new worker
 * thread through OtherWebService, parses the JSON reply with Gson and turns the result into one of
 * the integer codes below, posted to mHandler, which changes the views on the main thread. The
 * threads and the handler share beanList, page, isRefresh, commentId, memberId and loginCode. The
 * order matters: onAttach stores the context, onCreate inflates the view, onViewCreated reads the
 * arguments and starts the first load, and the first DATA_OK builds the adapter that refresh,
 * load-more and delete then update.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.EvaluateAdapter;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.EvaluateEntity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.MyRecyclerView;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the refresh listener so a pull on the refresh layout calls onRefresh, which reloads
 * the first page.
 */
public class PluginEvaluateFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Inflated once in onCreate and returned unchanged by onCreateView.
     */
    private View  mView;
    /**
     * Set in onAttach and used for every toast and dialog, and to reach the application object.
     */
    private Context mContext;
    private MyRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private EvaluateAdapter mAdapter;
    /**
     * The add-comment dialog. It is rebuilt on each add_comment event and dismissed only on
     * COMMENT_OK.
     */
    private Dialog dialog;

    /**
     * The next four helpers are created lazily, mostly on worker threads, and then reused by later
     * calls.
     */
    private MyApplication mMyApplication;
    private OtherWebService mOtherWebService;
    private SPUtils mSPUtils;
    private Gson mGson;

    /**
     * The views from here to commentExit belong to the current comment dialog and are looked up
     * again each time it is built. EditChangedListener reads content and availableTxtNum.
     */
    private EditText content;
    private TextView commentName;
    private TextView availableTxtNum;
    private AppCompatRatingBar mRatingBar;
    private Button commentConfirm;
    private Button commentExit;
    /**
     * Kept after the first delete event, so later delete prompts reuse this builder.
     */
    private AlertDialog.Builder mDialog;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout noData;
    /**
     * Message codes for mHandler. The switch only needs them to be distinct, since duplicate case
     * labels would not compile.
     */
    private final int SYSTEM_ERROR = 0x211;
    private final int EXIT_APP = 0x196;
    private final int DATA_OK = 0x35f;
    private final int DATA_FAIL = 0x167;
    private final int LOAD_MORE_OK = 0x4f;
    private final int LOAD_MORE_FAIL = 0x4e;
    private final int NO_MORE_DATA = 0x23;
    private final int EMPTY_DATA = 0x287;
    private final int DELETE_OK = 0x8a;
    private final int DELETE_FAIL = 0x2d4;
    private final int COMMENT_OK = 0x37e;
    private final int COMMENT_FAIL = 0x181;

    /**
     * Filled from preferences by getEvaluateData's thread and later read by deleteComment,
     * addMoreDatas and the adapter.
     */
    private String memberId;
    private String loginCode;
    private int page = 1;
    /**
     * The list handed to EvaluateAdapter. After the adapter is built it is changed in place and
     * followed by notifyDataSetChanged, so the adapter keeps seeing the same object.
     */
    private List<EvaluateEntity.DataBean> beanList;
    /**
     * False until the first DATA_OK builds the adapter. After that, each DATA_OK replaces the list
     * contents instead of building a new adapter.
     */
    private boolean isRefresh = false;
    /**
     * Id of the comment being deleted. It is set when the user confirms and read by DELETE_OK to
     * find the row to remove.
     */
    private String commentId;
    private String pluginName;
    private String structId;

    /**
     * Runs on the main thread, as the annotation asks. It handles two string messages, a delete
     * request carrying the comment id in getTypeId and a request to open the comment dialog; other
     * messages are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent msg)
    {
        if ("delete_my_evaluate".equals(msg.getMsg()))
        {
            if(mDialog == null){
                mDialog = new AlertDialog.Builder(mContext);
            }
            mDialog.setTitle("删除评论").setMessage("删除评论后无法恢复，确定删除吗？").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Stored in the field as well as passed on, because the DELETE_OK
                            // branch runs later on the handler and needs the id to find the row.
                            PluginEvaluateFragment.this.commentId = msg.getTypeId();
                            deleteComment(commentId);
                        }
                    }).setNegativeButton("取消", null).create().show();

        } else if ("add_comment".equals(msg.getMsg()))
        {
            // A new dialog is made for every event, and all the view fields below are re-pointed
            // at its views.
            dialog = new AlertDialog.Builder(mContext, R.style.CommentDialog).create();
            dialog.show();
            // The layout goes on the window after show(), and the findViewById calls below search
            // that layout.
            dialog.getWindow().setContentView(R.layout.item_comment_dialog);
            // Clearing these flags lets the EditText inside the AlertDialog take focus and bring
            // up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The keyboard stays hidden when the dialog opens, and the window resizes when the
            // keyboard appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            content = (EditText) dialog.findViewById(R.id.et_comment_content);
            availableTxtNum = (TextView) dialog.findViewById(R.id.tv_available_text_num);
            commentConfirm = (Button) dialog.findViewById(R.id.btn_comment_confirm);
            mRatingBar = (AppCompatRatingBar) dialog.findViewById(R.id.rating_bar);
            commentName = (TextView) dialog.findViewById(R.id.tv_comment_name);
            commentExit = (Button) dialog.findViewById(R.id.btn_comment_exit);

            commentName.setText(pluginName);
            starNums = (int) mRatingBar.getRating();
            content.addTextChangedListener(new EditChangedListener());
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    // The cast drops the fraction, so a rating of 3.5 is sent as 3.
                    starNums = (int) rating;
                }
            });
            commentExit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            commentConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Trimmed first, so input made only of spaces is treated as empty and nothing
                    // is sent.
                    String contentTxt = content.getText().toString().trim();
                    if (TextUtils.isEmpty(contentTxt))
                    {
                        T.shortToast(mContext, "输入不能为空内容~");
                    } else
                    {
                        if (!NetUtils.isConnected(mContext))
                        {
                            T.shortToast(mContext, "请检查您的网络~");
                        } else
                        {
                            // The star count goes to the server as text, for example "4".
                            updateComment(String.valueOf(starNums), contentTxt);
                        }
                    }
                }
            });
        }
    }

    // 添加评论
    private void updateComment(final String star, final String content)
    {
        L.v("startehfnuss", star);
        // Sends the new comment on a worker thread. The reply "error" maps to SYSTEM_ERROR.
        // Otherwise the result code maps "88888" to COMMENT_OK, "-55555" to EXIT_APP and any other
        // value to COMMENT_FAIL.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                if (mMyApplication == null)
                {
                    mMyApplication = (MyApplication) mContext.getApplicationContext();
                }
                if (mSPUtils == null)
                {
                    mSPUtils = mMyApplication.getSpUtils();
                }
                // Reads the login values into locals on each call instead of using the fields.
                String memberId = mSPUtils.getString("MemberId");
                String loginCode = mSPUtils.getString("loginCode");
                if (mOtherWebService == null)
                {
                    mOtherWebService = new OtherWebService();
                }
                String jsonStr = mOtherWebService.Ry_Total_StructComment_Add(structId, star, content,
                        memberId, loginCode);
                L.v("startehfnuss", star + "---" + jsonStr);
                if ("error".equals(jsonStr))
                {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else
                {
                    if (mGson == null)
                    {
                        mGson = new Gson();
                    }
                    // Parsed only when the reply is not the literal "error" string.
                    ShortResEntity shortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                    String ry_result = shortResEntity.getRy_result();
                    if ("88888".equals(ry_result))
                    {
                        mHandler.sendEmptyMessage(COMMENT_OK);
                    } else if ("-55555".equals(ry_result))
                    {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else
                    {
                        mHandler.sendEmptyMessage(COMMENT_FAIL);
                    }
                }

            }
        }.start();
    }

    // 删除评论
    private void deleteComment(final String commentId)
    {
        // Connectivity is checked on the calling thread. When offline, only a toast is shown and
        // no thread starts.
        if (!NetUtils.isConnected(mContext))
        {
            T.shortToast(mContext, "请检查您的网络~");
        } else
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    // Uses the memberId and loginCode fields that getEvaluateData stored. Results
                    // map the same way as in updateComment, with DELETE_OK and DELETE_FAIL.
                    String jsonStr = mOtherWebService.Ry_Total_StructComment_Del(commentId, memberId, loginCode);
                    L.v("ssdaaw3kk", jsonStr);
                    if ("error".equals(jsonStr))
                    {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    } else
                    {
                        ShortResEntity shortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                        String ry_result = shortResEntity.getRy_result();
                        if ("88888".equals(ry_result))
                        {
                            mHandler.sendEmptyMessage(DELETE_OK);
                        } else if ("-55555".equals(ry_result))
                        {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else
                        {
                            mHandler.sendEmptyMessage(DELETE_FAIL);
                        }
                    }


                }
            }.start();
        }
    }

    /**
     * Called from the first DATA_OK only. Because the refresh listener is set here,
     * pull-to-refresh does nothing until the first page has arrived.
     */
    private void setAdapter()
    {
        mAdapter = new EvaluateAdapter(mContext, beanList, memberId);
        // Allowed because list changes here never alter the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary,
                R.color.btnPressed);
        mRefreshLayout.setOnRefreshListener(this);
        // Stops any refresh spinner left running while the first page loaded.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * The bundle is expected to carry "struct_id" and "plugin_name_for_dialog", which
     * onViewCreated reads. Without a bundle, nothing loads.
     */
    public static PluginEvaluateFragment newInstance(Bundle bundle)
    {
        PluginEvaluateFragment fragment = new PluginEvaluateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // onCreate inflates with this context, so the inflation depends on attach running first,
        // which the fragment lifecycle guarantees.
        mContext = activity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Inflated with no parent in onCreate, so the views exist before onCreateView. Each later
        // onCreateView returns this same view.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_plugin_evaluate, null);

        initView(mView);


    }

    /**
     * Registered only when the first load starts while online, so an offline start leaves
     * load-more without a listener.
     */
    private void initListener()
    {
        mRecyclerView.setOnLoadMoreListener(new MyRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(int position)
            {
                // The position argument is not used. The next page number comes from the page
                // field.
                addMoreDatas();
            }
        });
    }

    /**
     * Ignores the inflater and container and returns the view built in onCreate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {


        return mView;
    }

    /**
     * Taken from the new dialog's rating bar when it opens, so its shown rating is sent when the
     * user submits without touching the bar.
     */
    int starNums = 5;

    /**
     * Reads the plugin id and dialog title from the arguments, then starts the first load and the
     * load-more hook if the device is online.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null)
        {
            Bundle bundle = getArguments();
            structId = bundle.getString("struct_id");
            pluginName = bundle.getString("plugin_name_for_dialog");
            if (!NetUtils.isConnected(mContext))
            {
                T.shortToast(mContext, "请检查您的网络~");
            } else
            {
                getEvaluateData();
                initListener();
            }
        }
    }


    /**
     * Fetches the page after page behind a loading dialog the user cannot cancel. Each code this
     * method can post leads to a handler branch that dismisses that dialog.
     */
    private void addMoreDatas()
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setMessage("加载中~");
        // page is the last page shown and goes up only when the next one arrives, so a failed
        // load-more asks for the same page again. Every page-1 reply sets it back to 1.
        if (!NetUtils.isConnected(mContext))
        {
            // Offline: closes the loading dialog and clears both spinners, so a later scroll can
            // try again.
            mLoadingDialog.dismiss();
            T.shortToast(mContext, "请检查您的网络~");
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.setLoadingMore(false);
        } else
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    if (mOtherWebService == null)
                    {
                        mOtherWebService = new OtherWebService();
                    }
                    // The page after the last one shown. For example, after one successful
                    // load-more since the last refresh it sends "3", with 10 rows per page.
                    String pageStr = String.valueOf(page + 1);
                    L.v("paggggeee",pageStr);
                    // Asks for 10 rows per page, the same size as the first-page request.
                    String jsonStr = mOtherWebService.Ry_Total_StructComment_List(structId, pageStr, "10", memberId, loginCode);
                    L.v("skmkkkk", jsonStr);
                    if ("error".equals(jsonStr))
                    {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    } else
                    {
                        if (mGson == null)
                        {
                            mGson = new Gson();
                        }
                        EvaluateEntity evaluateEntity = mGson.fromJson(jsonStr, EvaluateEntity.class);
                        String ry_result = evaluateEntity.getRy_result();
                        if ("88888".equals(ry_result))
                        {
                            // This local shadows the field. The new rows travel in msg.obj and are
                            // appended to the field on the main thread.
                            List<EvaluateEntity.DataBean> beanList = evaluateEntity.getData();
                            Message msg = new Message();
                            msg.what = LOAD_MORE_OK;
                            msg.obj = beanList;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result))
                        {
                            // "-55555" maps to EXIT_APP and "-77777" to NO_MORE_DATA. Neither one
                            // changes page.
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-77777".equals(ry_result))
                        {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else
                        {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }
                }
            }.start();
        }


    }

    /**
     * Always requests page "1" with 10 rows. It serves the first load, pull-to-refresh and the
     * reload after a new comment.
     */
    private void getEvaluateData()
    {
        if (!NetUtils.isConnected(mContext))
        {
            T.shortToast(mContext, "请检查您的网络~");
            mRefreshLayout.setRefreshing(false);
        } else
        {
            new Thread()
            {

                @Override
                public void run()
                {
                    super.run();
                    if (mOtherWebService == null)
                    {
                        mOtherWebService = new OtherWebService();
                    }
                    if (mMyApplication == null)
                    {
                        mMyApplication = (MyApplication) mContext.getApplicationContext();
                    }
                    if (mSPUtils == null)
                    {
                        mSPUtils = mMyApplication.getSpUtils();
                    }
                    // Written to the fields on this worker thread. Delete and load-more read them
                    // afterwards.
                    memberId = mSPUtils.getString("MemberId");
                    loginCode = mSPUtils.getString("loginCode");
                    String jsonStr = mOtherWebService.Ry_Total_StructComment_List(structId, "1", "10", memberId, loginCode);
                    L.v("jsoaapsunz", jsonStr);
                    if ("error".equals(jsonStr))
                    {
                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                    } else
                    {
                        if (mGson == null)
                        {
                            mGson = new Gson();
                        }
                        EvaluateEntity evaluateEntity = mGson.fromJson(jsonStr, EvaluateEntity.class);
                        String ry_result = evaluateEntity.getRy_result();
                        if ("88888".equals(ry_result))
                        {
                            List<EvaluateEntity.DataBean> dataBeen = evaluateEntity.getData();
                            Message msg = new Message();
                            msg.obj = dataBeen;
                            msg.what = DATA_OK;
                            mHandler.sendMessage(msg);
                        } else if ("-55555".equals(ry_result))
                        {
                            mHandler.sendEmptyMessage(EXIT_APP);
                        } else if ("-77777".equals(ry_result))
                        {
                            // Here "-77777" means page one has no rows, so the no-data view is
                            // shown instead of a toast.
                            mHandler.sendEmptyMessage(EMPTY_DATA);
                        } else
                        {
                            mHandler.sendEmptyMessage(DATA_FAIL);
                        }
                    }

                }
            }.start();
        }


    }


    /**
     * Runs in onCreate on the freshly inflated view, before it is attached to any parent.
     */
    private void initView(View view)
    {
        mRecyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_evaluate);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.evaluate_refresh_layout);
        noData = (RelativeLayout) view.findViewById(R.id.relative_evaluate_no_data);

    }

    /**
     * Left empty; loading starts from onViewCreated.
     */
    @Override
    protected void loadDatas()
    {

    }

    /**
     * Called by SwipeRefreshLayout and also after a comment is posted. Either way it reloads page
     * one.
     */
    @Override
    public void onRefresh()
    {
        mRefreshLayout.setRefreshing(true);
        // Reset here so the next load-more asks for page 2. DATA_OK sets it to 1 again.
        page = 1;
        // Makes the following DATA_OK clear and refill the list instead of building a second
        // adapter.
        isRefresh = true;
        getEvaluateData();

    }

    // 编辑文本框的内容改变监听
    class EditChangedListener implements TextWatcher
    {
        /**
         * Counts the input against a 60-character limit and shows the remaining count in
         * availableTxtNum.
         */
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 60;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Remaining count from the current length. For example, 45 characters show "您还可以输入
            // 15/60".
            availableTxtNum.setText("您还可以输入 " + (charMaxNum - s.length()) + "/" + charMaxNum);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            editStart = content.getSelectionStart();
            editEnd = content.getSelectionEnd();
            // Past the limit, it deletes the character before the cursor, sets the shortened text
            // back and restores the cursor position.
            if (temp.length() > charMaxNum)
            {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                content.setText(s);
                content.setSelection(tempSelection);
            }
        }
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * fragment. Worker threads only post codes here, and every view change happens in
     * handleMessage.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Clears the loading dialog and both spinners but keeps the list visible, so rows
                // already shown stay on screen.
                case SYSTEM_ERROR:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    noData.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    T.shortToast(mContext, "连接服务器出错~");
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.setLoadingMore(false);
                    break;
                // Closes the loading dialog and posts an EventBus event with int message 381 for
                // another subscriber to handle. Nothing else changes here.
                case EXIT_APP:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case DATA_OK:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    noData.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Page-one rows from getEvaluateData.
                    List<EvaluateEntity.DataBean> dataBeen = (List<EvaluateEntity.DataBean>) msg.obj;
                    page = 1;
                    // First success: creates the list if needed, fills it and builds the adapter
                    // through setAdapter.
                    if (!isRefresh)
                    {
                        isRefresh = true;
                        if (beanList == null)
                        {
                            beanList = new ArrayList<EvaluateEntity.DataBean>();
                        }
                        beanList.addAll(dataBeen);
                        setAdapter();

                    } else
                    {
                        // Refresh: the list is cleared and refilled in place, so the adapter keeps
                        // the same list reference.
                        if (beanList != null)
                        {
                            beanList.clear();
                        }
                        beanList.addAll(dataBeen);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setRefreshing(false);
                    }
                    break;
                case DATA_FAIL:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    noData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    T.shortToast(mContext, "数据异常~");
                    mRecyclerView.setLoadingMore(false);
                    mRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_MORE_OK:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    noData.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    List<EvaluateEntity.DataBean> list = (List<EvaluateEntity.DataBean>) msg.obj;
                    // The page counter moves only when a page actually arrives. For example, page
                    // 1 becomes 2 after the first successful load-more.
                    page++;
                    beanList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setLoadingMore(false);
                    break;
                // The page counter stays as it was, so the next scroll asks for the same page
                // again.
                case LOAD_MORE_FAIL:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    T.shortToast(mContext, "数据异常~");
                    mRecyclerView.setLoadingMore(false);
                    break;
                case NO_MORE_DATA:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    noData.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setLoadingMore(false);
                    T.shortToast(mContext, "没有更多了~");
                    break;
                // Page one came back empty. The refresh spinner stops and the no-data layout
                // replaces the list.
                case EMPTY_DATA:
                    if (mLoadingDialog != null)
                    {
                        mLoadingDialog.dismiss();
                    }
                    mRefreshLayout.setRefreshing(false);
                    noData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                // Removes the first row whose comment id matches commentId. The break after the
                // removal is needed because size was read before the list shrank.
                case DELETE_OK:
                    int size = beanList.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (beanList.get(i).getCommentId().equals(commentId))
                        {
                            beanList.remove(i);
                            break;
                        }
                    }
                    // If the last row was deleted, the list is hidden and the no-data layout is
                    // shown.
                    if (beanList.size() == 0)
                    {
                        noData.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case DELETE_FAIL:
                    T.shortToast(mContext, "未知错误，请稍后重试~");
                    break;
                // If no list exists yet, because page one never loaded, it creates one and loads
                // page one, and that DATA_OK then builds the adapter. Otherwise it refreshes the
                // existing list.
                case COMMENT_OK:
                    T.shortToast(mContext, "评论成功！");
                    if (beanList == null)
                    {
                        beanList = new ArrayList<EvaluateEntity.DataBean>();
                        getEvaluateData();
                    } else
                    {
                        onRefresh();
                    }

                    // The dialog closes only on success. On COMMENT_FAIL or SYSTEM_ERROR it stays
                    // open with the typed text.
                    dialog.dismiss();
                    break;
                case COMMENT_FAIL:
                    T.shortToast(mContext, "未知错误，请稍后重试~");
                    break;
                default:
                    break;

            }
        }
    };
}
