/*
 * Static helpers that share no state apart from two precompiled patterns; each method stands
 * alone. The methods that start activities add FLAG_ACTIVITY_NEW_TASK, which is required when the
 * Context is not an Activity. sendGet blocks and must run off the main thread.
 */
package com.zenbelix.vesal.vesal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenbelix.vesal.vesal.application.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly 11 digits, starting with 1 and with a second digit from 3 to 9. For example,
     * 13812345678 matches but 12812345678 does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private Utils() {
    }

    public static Drawable decodeLargeResourceImage(Resources resources, int resId) {
        // Decodes the resource with default options. The Resources-aware BitmapDrawable keeps the
        // resource's density so the image scales correctly.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        return new BitmapDrawable(resources, bitmap);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e("Utils", "getAppVersionName: " + e.getMessage());
            return "";
        }
    }

    public static String bytes2kb(long bytes) {
        // Sizes of 1 MiB or more are shown in MB, smaller ones in KB, with two decimals: 1536
        // gives 1.50KB and 3145728 gives 3.00MB. Locale.US keeps the decimal separator a dot.
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024f);
    }

    /** The reply parsed as type, or null when it is empty or not JSON. */
    public static <T> T fromJson(Gson gson, String json, Class<T> type) {
        try {
            // JsonSyntaxException is a subclass of JsonParseException, so malformed text falls
            // into the catch below.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Hands the downloaded APK to the system installer (through the app's FileProvider on N+).
     */
    public static void installNewVersion(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.zenbelix.vesal.vesal.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    public static boolean isMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme or with the file scheme already holds the path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content URIs the MediaStore DATA column is queried. A provider without that
            // column gives index -1, and the method then returns null, as it does for any other
            // scheme.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Blocking GET of url?params; returns the body, or "" when the request fails.
     */
    public static String sendGet(String url, String params) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            // params is appended after "?" without encoding, so the caller must URL-encode the
            // values. Connecting and reading each time out after 6 seconds.
            connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            // getInputStream throws an IOException for HTTP error codes such as 404, so those
            // replies also return "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line body comes back joined without
                // them.
                result.append(line);
            }
            reader.close();
        } catch (IOException e) {
            L.e("Utils", "sendGet: " + e.getMessage());
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Starts a plugin installed through DroidPlugin, whose hooks answer the launch intent.
     */
    public static void openPlugin(String packageName) {
        // Uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is added below. A
        // package with no launcher entry gives a null intent, and the call then only logs.
        Context context = MyApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            L.e("Utils", "openPlugin: no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
