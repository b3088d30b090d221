/*
 * Base for the app's screens. onCreate adds the activity to the application's activityList and
 * registers it on the default EventBus. onDestroy removes it from the list and, by default,
 * unregisters it. removeActivity drops the activity from the list and then finishes it.
 */
package com.zenbelix.vesal.vesal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every screen is registered on the EventBus from onCreate to onDestroy, so a screen that is
 * covered by another one still receives events (MainActivity must get int message 381).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).activityList.add(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    /**
     * Subclasses can override this to return false, which leaves the activity registered on
     * EventBus after onDestroy.
     */
    public boolean unregisterEventBusOnDestroy() {
        return true;
    }

    public void removeActivity() {
        ((MyApplication) getApplication()).activityList.remove(this);
        finish();
    }

    public void removeAllActivities() {
        ((MyApplication) getApplication()).removeAllActivities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).activityList.remove(this);
        if (unregisterEventBusOnDestroy()) {
            EventBus.getDefault().unregister(this);
        }
    }
}
