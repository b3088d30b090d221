package com.zenbelix.vesal.vesal.adapter;

import android.view.View;

import java.util.List;

/**
 * First-run guide pages: one full-screen view per page.
 */
public class IntroduceAdapter extends MyViewPagerAdapter {

    public IntroduceAdapter(List<View> list) {
        super(list);
    }
}
