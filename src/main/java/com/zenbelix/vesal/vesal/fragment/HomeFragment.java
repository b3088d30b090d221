/*
 * Shows the home screen: a row of title TextViews above a ViewPager of three child fragments,
 * where the selected page's title is recolored and scaled up. The view and the child fragments are
 * created once in onCreate, using the context saved in onAttach, and onCreateView returns that
 * same view. onViewCreated then connects the pager to the fragment list, highlights the first
 * title and adds listeners both ways: pager swipes restyle the titles, and title taps move the
 * pager. mCurrentPos is the state they share, so the next selection can reset the old title.
 */
package com.zenbelix.vesal.vesal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zenbelix.vesal.vesal.BaseFragment;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.activity.SearchActivity;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.viewpageradapter.HomeFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private MessageEvent messageEvent;
    private View view;
    private Context context;
    private LinearLayout top_tab_container;
    private ViewPager home_viewpager;
    private List<Fragment> fragmentList;
    private RecommendFragment recommendFragment;
    private SystematicAnaFragment systematicAnaFragment;
    private RegionalAnaFragment regionalAnaFragment;
    /**
     * Index of the title currently styled as selected; set from the pager (page 0) in
     * onViewCreated and moved after each page change, so onPageSelected knows which title to
     * reset.
     */
    private int mCurrentPos;
    private ImageView iv_search;
    private ImageView iv_home_top_logo;
    private HorizontalScrollView hScrollView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.v("wjlwjlq","home-onAttach");
        // Kept for onCreate, which inflates the layout and decodes images with it, so onAttach
        // must have run before onCreate.
        this.context = activity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.v("wjlwjlq","home-onCreate");

        // Inflated here with no parent rather than in onCreateView, so a recreated view hands back
        // this same instance; init() fills the view fields that onViewCreated and the listeners
        // use later.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_home, null);
        init(view);

        // The null checks keep the list and the three child fragments from being replaced if
        // onCreate runs again on this instance.
        if(fragmentList == null){
            fragmentList = new ArrayList<Fragment>();
        }

        if(recommendFragment == null){
            recommendFragment = new RecommendFragment();
        }
        if(systematicAnaFragment == null){
            systematicAnaFragment = new SystematicAnaFragment();
        }
        if(regionalAnaFragment == null){
            regionalAnaFragment = new RegionalAnaFragment();
        }
        // Tapping the logo acts on no view here; it posts a MessageEvent with text
        // "drawerlayoutopen" on the default EventBus.
        if(iv_home_top_logo != null){
            iv_home_top_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMsg("drawerlayoutopen");
                    EventBus.getDefault().post(messageEvent);
                }
            });
        }
    }
    @Override
    protected void loadDatas() {

    }
    /**
     * Subscribed on the main thread, but it only logs, so no event message changes this screen.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        L.v("onMessageEvent");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.v("wjlwjl","home-onCreateView");

        // The order of these adds sets the page order: 0, 1, 2. It has to stay in step with the
        // title children in top_tab_container, so a recreated view does not add them again.
        if (fragmentList.isEmpty()) {
            fragmentList.add(recommendFragment);
            fragmentList.add(systematicAnaFragment);
            fragmentList.add(regionalAnaFragment);
        }
        return view;
    }

    private void init(View view) {
        RelativeLayout relative_home_bg = (RelativeLayout) view.findViewById(R.id.relative_home_bg);
        Drawable headBgDrawable = Utils.decodeLargeResourceImage(context.getResources(), R.mipmap.user_center_head_bg);
        relative_home_bg.setBackground(headBgDrawable);

        // This local shares the field's name; the same view is looked up again below and stored in
        // the field.
        ImageView iv_search = (ImageView) view.findViewById(R.id.iv_search);
        Drawable d_search = Utils.decodeLargeResourceImage(context.getResources(), R.mipmap.search_icon);
        iv_search.setImageDrawable(d_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,SearchActivity.class));
            }
        });

        top_tab_container = (LinearLayout) view.findViewById(R.id.top_tab_container);
        home_viewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
        this.iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_home_top_logo = (ImageView) view.findViewById(R.id.iv_home_top_logo);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.v("wjlwjl","home-onViewCreated");

        // The adapter reads fragmentList, which onCreateView has filled by now, and uses the child
        // fragment manager because the pages are nested in this fragment.
        home_viewpager.setAdapter(new HomeFragmentAdapter(getChildFragmentManager(),fragmentList));
        //初始化默认第一个页面
        home_viewpager.setCurrentItem(0);

        // Title 0 is styled by hand because the page-change listener is only attached further
        // down, so selecting page 0 fires no onPageSelected. Title index equals page index, so the
        // container needs a TextView child for each page.
        TextView textView = (TextView) top_tab_container.getChildAt(0);
        textView.setTextColor(getResources().getColor(R.color.topTxtSelected));
        scaleTitle(1.25f, textView);
        mCurrentPos = home_viewpager.getCurrentItem();

        pageListener();
        textClickListener();

    }

    private void textClickListener() {
        // Each title's index is captured in finalI, so tapping child i selects page i.
        final int childCount = top_tab_container.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            final int finalI = i;
            final TextView textView = (TextView) top_tab_container.getChildAt(i);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentItem = home_viewpager.getCurrentItem();

                    // For a jump of more than one page the pager is first set to the target's
                    // neighbour, then to the target. Example: current 0, tap 2: |0 - 2| = 2 and 0
                    // < 2, so setCurrentItem(1), then setCurrentItem(2). A tap on the same or an
                    // adjacent title makes only the last call.
                    if (Math.abs(currentItem - finalI) > 1) {
                        if (currentItem > finalI) {
                            home_viewpager.setCurrentItem(finalI + 1);
                        } else if (currentItem < finalI) {
                            home_viewpager.setCurrentItem(finalI - 1);
                        }
                    }
                    home_viewpager.setCurrentItem(finalI);
                }
            });
        }
    }

    private void pageListener() {
        home_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The old title, found through mCurrentPos, goes back to the normal color and
                // scale 1.0 before the new one is styled; mCurrentPos is moved last so it still
                // points at the old title here.
                TextView preTextView=(TextView) top_tab_container.getChildAt(mCurrentPos);
                preTextView.setTextColor(getResources().getColor(R.color.topTxtnormal));
                scaleTitle(1.0f, preTextView);
                TextView textView = (TextView) top_tab_container.getChildAt(position);

                int left = textView.getLeft();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int half = screenWidth / 2;
                int itemWidth = textView.getWidth();
                int scrollWidth = left - half + itemWidth / 2;
                textView.setTextColor(getResources().getColor(R.color.topTxtSelected));
                scaleTitle(1.25f, textView);
                mCurrentPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //title放大

    /**
     *
     * @param scale View缩放的大小
     * @param view 当前选择的view
     */
    private void scaleTitle(float scale, TextView view) {
        // Animates both axes to the given absolute factor from the view's current scale, so 1.0
        // undoes an earlier 1.25.
        ViewPropertyAnimator.animate(view).scaleX(scale).scaleY(scale);
    }
}
