/*
 * Shows a swipeable gallery of image paths passed in the launching Intent, opening at a given
 * index and keeping an "n / total" counter in step with the selected page. onCreate reads the
 * extras, init binds the views and the back button, and setImages wires the adapter and the page
 * listener.
 */
package com.zenbelix.vesal.vesal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.ViewPagerFix;
import com.zenbelix.vesal.vesal.viewpageradapter.GalleryImgAdapter;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private ViewPagerFix mViewPager;
    private ImageView goBack;
    private TextView pageCount;
    private ArrayList<String> pathList;

    private int curPosition;
    private int totalCount;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Reads galley_path_list, curPosition (default 0) and totalCount (default 6); the counter
        // uses totalCount as given, not the size of the list.
        if(getIntent() != null){
            Intent intent = getIntent();
            pathList = intent.getStringArrayListExtra("galley_path_list");
            curPosition = intent.getIntExtra("curPosition", 0);
            totalCount = intent.getIntExtra("totalCount", 6);
        }else{
            T.shortToast(this, "数据异常~");
            // finish only schedules closing, so init and setImages still run after this branch.
            finish();
        }
        init();
        setImages();
    }

    private void setImages() {
        mViewPager.setAdapter(new GalleryImgAdapter(this, pathList));
        mViewPager.setCurrentItem(curPosition);
        // Positions are zero-based, so the label adds one: opening at index 2 with totalCount 6
        // shows "3 / 6".
        pageCount.setText((curPosition + 1) + " / " + totalCount);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection updates the counter; the scroll callbacks are left empty.
                pageCount.setText((position + 1) + " / " + totalCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void init() {
        mViewPager = (ViewPagerFix) findViewById(R.id.viewPager_gallery);
        goBack = (ImageView) findViewById(R.id.iv_gallery_back);
        pageCount = (TextView) findViewById(R.id.tv_page_count);

        goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_gallery_back:
                finish();
                break;
        }
    }
}
