/*
 * Shows a plugin's introduction text and a horizontal strip of its pictures, both taken from the
 * fragment arguments. The view is inflated once in onCreate, which needs mContext from onAttach,
 * and filled in onViewCreated. Two text views hold the same indented text, and the expand and
 * up-arrow icons switch which text view and which icon is visible. A "gallery_click" event opens
 * GalleryActivity on the full picture list at the position carried by the event.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.GalleryActivity;
import com.zenbelix.vesal.vesal.adapter.IntroduceImgsAdapter;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PluginIntroduceFragment extends BaseFragment {

    private Context mContext;
    private View mView;
    private RecyclerView mRecyclerView;
    private TextView introduceText;
    private TextView introduceAll;
    private Transformation transformation;
    private LoadingDialog mLoadingDialog;
    private ImageView expendMoreTxt;
    private ImageView upArrow;

    /**
     * Read from the "introducePicture" argument and used both by the image adapter and as the list
     * sent to GalleryActivity.
     */
    private ArrayList<String> introducePicture;
    private ArrayList<String> galleryBitmaps;
    /**
     * Index of the tapped picture, taken from the event's int value and sent as "curPosition".
     */
    private int curPos;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // GalleryActivity gets the whole picture list, the tapped index and the list size, so it
        // can open at that picture.
        if ("gallery_click".equals(msg.getMsg())) {

            galleryBitmaps = new ArrayList<>();
            curPos = msg.getIntMsg();
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putStringArrayListExtra("galley_path_list", introducePicture);
            intent.putExtra("curPosition", curPos);
            intent.putExtra("totalCount", introducePicture.size());
            startActivity(intent);

        }
    }

    /**
     * @return A new instance of fragment PluginIntroduceFragment.
     */
    public static PluginIntroduceFragment newInstance(Bundle bundle) {
        PluginIntroduceFragment fragment = new PluginIntroduceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PluginIntroduceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and returned as is from onCreateView; mContext must already
        // have been set by onAttach.
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_plugin_introduce, null);
        initView(mView);

    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_horizontal_introduce);
        introduceText = (TextView) view.findViewById(R.id.tv_introduce_txt);
        introduceAll = (TextView) view.findViewById(R.id.tv_introduce_txt_all);

        expendMoreTxt = (ImageView) view.findViewById(R.id.iv_expend_more_txt);
        upArrow = (ImageView) view.findViewById(R.id.iv_up_arrow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments nothing is bound: the strip has no adapter and the two icons have no
        // click listeners.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String introduceTxt = bundle.getString("introduceTxt");
            // Four leading spaces indent the first line; both views get the same text, and the
            // icon listeners below choose which one is visible.
            introduceText.setText("    " + introduceTxt);
            introduceAll.setText("    " + introduceTxt);
            introducePicture = bundle.getStringArrayList("introducePicture");
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // Horizontal orientation lays the pictures out side by side in one scrolling row.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // Built once and reused: 2dp rounded corners, not oval, applied by the adapter to each
            // picture.
            if (transformation == null) {
                transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(2)
                        .oval(false)
                        .build();
            }

            mRecyclerView.setAdapter(new IntroduceImgsAdapter(mContext, introducePicture, transformation));
            expendMoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding hides the short view and the expand icon and shows the full view
                    // and the up arrow.
                    introduceText.setVisibility(View.GONE);
                    introduceAll.setVisibility(View.VISIBLE);
                    expendMoreTxt.setVisibility(View.GONE);
                    upArrow.setVisibility(View.VISIBLE);
                }
            });
            upArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing reverses the expand step, so exactly one text view and one icon
                    // are visible at a time.
                    introduceText.setVisibility(View.VISIBLE);
                    introduceAll.setVisibility(View.GONE);
                    expendMoreTxt.setVisibility(View.VISIBLE);
                    upArrow.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    protected void loadDatas() {

    }

}
