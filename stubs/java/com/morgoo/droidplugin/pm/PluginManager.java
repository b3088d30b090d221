// Stand-in for DroidPlugin: com.morgoo.droidplugin.pm.PluginManager. The plug-in host is not rebuilt: an install
// only checks the file and records it in memory, so a later install of the same file sees it.
package com.morgoo.droidplugin.pm;

import android.os.RemoteException;

import com.morgoo.helper.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class PluginManager {
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int INSTALL_REPLACE_EXISTING = 2;
    private static final PluginManager sInstance = new PluginManager();

    private final Set<String> mInstalled = new HashSet<>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public synchronized int installPackage(String filepath, int flags) throws RemoteException {
        File file = new File(filepath);
        if (!file.isFile() || !file.canRead()) {
            Log.d("PluginManager", "install failed, no plug-in file: " + filepath);
            return INSTALL_FAILED_INVALID_APK;
        }
        String key = file.getAbsolutePath();
        if (mInstalled.contains(key) && (flags & INSTALL_REPLACE_EXISTING) == 0) {
            return INSTALL_FAILED_ALREADY_EXISTS;
        }
        mInstalled.add(key);
        Log.d("PluginManager", "plug-in recorded as installed: " + key);
        return INSTALL_SUCCEEDED;
    }
}
