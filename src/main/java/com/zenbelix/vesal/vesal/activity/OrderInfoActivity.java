/*
 * Hosts a two-page pager of order lists with two tab labels and a back button. When the device is
 * offline, it shows the network-error view and re-runs init from the reload button. Once
 * connected, it builds the two order fragments and attaches the pager adapter. Tab clicks select a
 * page, and each page change restyles both tabs so the current one stands out.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.fragment.OrderPayFinishedFragment;
import com.zenbelix.vesal.vesal.fragment.OrderPayWaitFragment;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.viewpageradapter.OrderInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView payWait, payFinished;
    private List<Fragment> mFragments;
    private ViewPager mViewPager;
    private ImageView goBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        init();
        initListener();
    }

    private void setFragmentAdapter() {
        mViewPager.setAdapter(new OrderInfoAdapter(getSupportFragmentManager(), mFragments));
        // Page 0 is selected before the listener is attached, so the initial tab styling comes
        // from the layout rather than from onPageSelected.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first tab, and any other position, here only 1,
                // highlights the second; each branch restyles both tabs so the unselected one is
                // reset.
                if (position == 0) {
                    payWait.setTextColor(getResources().getColor(R.color.topTxtSelected));
                    payWait.setBackground(getResources().getDrawable(R.drawable.btn_add_shoppingcart_pressed));
                    payFinished.setTextColor(getResources().getColor(R.color.order_nav_select));
                    payFinished.setBackground(getResources().getDrawable(R.drawable.btn_buy_now_pressed));
                } else {
                    payFinished.setTextColor(getResources().getColor(R.color.topTxtSelected));
                    payFinished.setBackground(getResources().getDrawable(R.drawable.btn_buy_now_normal));
                    payWait.setTextColor(getResources().getColor(R.color.order_nav_select));
                    payWait.setBackground(getResources().getDrawable(R.drawable.btn_add_shoppingcart_normal));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        goBack.setOnClickListener(this);
        payWait.setOnClickListener(this);
        payFinished.setOnClickListener(this);
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager_order);
        payWait = (TextView) findViewById(R.id.tv_order_nav_pay_wait);
        payFinished = (TextView) findViewById(R.id.tv_order_nav_pay_finished);
        goBack = (ImageView) findViewById(R.id.iv_order_info_back);

        // While offline, only the reload button gets a listener; its click calls init again, which
        // finds the views again and retries this check.
        if (!NetUtils.isConnected(this)) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    init();
                }
            });
        } else {
            findViewById(R.id.net_error).setVisibility(View.GONE);
            // The order of this list sets the page index: the first fragment is page 0 and the
            // second is page 1, matching the tab clicks in onClick.
            mFragments = new ArrayList<>(2);
            final Bundle payWaitBundle = new Bundle();
            Bundle payFinishedBundle = new Bundle();
            // Both fragments are created from empty bundles.
            OrderPayWaitFragment payWaitFragment = OrderPayWaitFragment.newInstance(payWaitBundle);
            OrderPayFinishedFragment payFinishedFragment = OrderPayFinishedFragment.newInstance(payFinishedBundle);
            mFragments.add(payWaitFragment);
            mFragments.add(payFinishedFragment);
            setFragmentAdapter();

        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the restyling happens in onPageSelected.
        switch (v.getId()) {
            case R.id.iv_order_info_back:
                removeActivity();
                break;
            case R.id.tv_order_nav_pay_wait:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_order_nav_pay_finished:
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
