/*
 * Holds app-wide settings as strings: a WeChat app id, the version string, a sharing SDK key, and
 * MSG_COUNT, a static field any class can overwrite.
 */
package com.zenbelix.vesal.vesal;

public class Constants {
    public final String APP_ID = "YOUR_WECHAT_APP_ID"; //应用微信id
    public static final String CURRENT_VERSION_CODE="1.0.0";//应用版本信息
    public static final String SHARE_SDK_APP_KEY="YOUR_SHARE_SDK_APP_KEY";//分享SDK appkey
    public static String MSG_COUNT="";//未读消息数量

}
