/*
 * Process-wide setup. onCreate stores the application context in a static field for code that has
 * no Context of its own, initializes FileDownloader and creates the shared SPUtils. getContext
 * returns null until onCreate has run.
 */
package com.zenbelix.vesal.vesal.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.zenbelix.vesal.vesal.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static Context context;

    public List<Activity> activityList = new ArrayList<>();

    private SPUtils mSpUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FileDownloader.setup(this);
        mSpUtils = new SPUtils(this);
    }

    public static Context getContext() {
        return context;
    }

    public SPUtils getSpUtils() {
        return mSpUtils;
    }

    public void removeAllActivities() {
        // Looping over a copy keeps the iteration valid if activityList changes while the
        // activities finish.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
