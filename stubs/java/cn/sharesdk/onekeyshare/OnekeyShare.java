// Stand-in for ShareSDK: cn.sharesdk.onekeyshare.OnekeyShare. No share platforms: show() logs the content and
// offers it in a dialog whose button copies the link to the clipboard.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class OnekeyShare {
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    /**
     * Here this only sets a flag that show() logs; in ShareSDK it changes how platforms authorize.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(final Context context) {
        Log.i("OnekeyShare", "share title=" + title + " titleUrl=" + titleUrl + " text=" + text + " imageUrl=" + imageUrl
                + " url=" + url + " comment=" + comment + " site=" + site + " siteUrl=" + siteUrl + " ssoDisabled=" + ssoDisabled);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text + "\n" + url)
                .setPositiveButton("复制链接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(title, url));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
