package com.zenbelix.vesal.vesal.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the structure detail screen: introduction, resources, comments.
 */
public class PluginDetailFragmentAdapter extends HomeFragmentAdapter {

    public PluginDetailFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
