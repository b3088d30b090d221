package com.zenbelix.vesal.vesal.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the order screen: awaiting payment, paid.
 */
public class OrderInfoAdapter extends HomeFragmentAdapter {

    public OrderInfoAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
