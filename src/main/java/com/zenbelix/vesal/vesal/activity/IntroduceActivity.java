/*
 * Shows three full-screen intro images in a ViewPager and moves on to LoginActivity when the user
 * tries to swipe past the last page. The page listener tracks scroll states in misScrolled to tell
 * a drag that goes nowhere at the end from simply settling onto the last page, and back presses
 * are ignored.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.adapter.IntroduceAdapter;
import com.zenbelix.vesal.vesal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<View> mList;
    /**
     * False only while a drag is in progress; set true on settling and on each idle state, so an
     * idle that follows settling onto the last page does not trigger navigation.
     */
    private boolean misScrolled;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_introduce);
        if(mList == null){
            // Sized for the three pages added below.
            mList = new ArrayList<>(3);
        }
        mViewPager = (ViewPager) findViewById(R.id.introduce_viewpager);


        ImageView one = new ImageView(this);
        ImageView two = new ImageView(this);
        ImageView three = new ImageView(this);
        Drawable drawable1 = Utils.decodeLargeResourceImage(getResources(), R.mipmap.first);
        Drawable drawable2 = Utils.decodeLargeResourceImage(getResources(), R.mipmap.second);
        Drawable drawable3 = Utils.decodeLargeResourceImage(getResources(), R.mipmap.third);
        one.setImageDrawable(drawable1);
        // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
        one.setScaleType(ImageView.ScaleType.FIT_XY);
        two.setImageDrawable(drawable2);
        two.setScaleType(ImageView.ScaleType.FIT_XY);
        three.setImageDrawable(drawable3);
        three.setScaleType(ImageView.ScaleType.FIT_XY);

        mList.add(one);
        mList.add(two);
        mList.add(three);
        mViewPager.setAdapter(new IntroduceAdapter(mList));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://空闲状态
                        // Navigates only when idle on the last page straight after a drag. Trace:
                        // a drag sets false; if the page moves, SETTLING sets true before IDLE and
                        // nothing happens, but a drag on the last page that ends in IDLE without
                        // settling still sees false and opens LoginActivity.
                        if(mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1
                                && !misScrolled){
                            startActivity(new Intent(IntroduceActivity.this, LoginActivity.class));
                            // The login screen is started before removeActivity is called on this
                            // one.
                            removeActivity();
                        }
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 页面切换中
                        misScrolled = true;
                        break;
                }
            }
        });
    }
    @Override
    public void onBackPressed() {

    }
}
