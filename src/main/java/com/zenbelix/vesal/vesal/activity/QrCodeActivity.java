/*
 * Shows an invitation screen: a QR code for an invite link built from the "code" extra, the user's
 * avatar loaded from the "icon" extra, and the name from the "name" extra. onCreate sets
 * memberName and code first, because share() embeds both in the share link and text. createQRImage
 * turns the link into a ZXing bit matrix and then paints it pixel by pixel into a bitmap.
 */
package com.zenbelix.vesal.vesal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;

public class QrCodeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        MyApplication myApplication = (MyApplication) getApplication();
        // Read once from the application's preference helper; share() relies on this value already
        // being set when the share button is tapped.
        memberName = myApplication.getSpUtils().getString("MemberName");
        // String concatenation turns a missing extra into the text null, so the QR link and share
        // links still build, just without a usable invite code.
        code = getIntent().getStringExtra("code");
        ((ImageView) findViewById(R.id.image_qr)).setImageBitmap(createQRImage("http://invite.example/register.html?user_invite=" + code, 700, 700));
        // RGB_565 drops the alpha channel to use half the memory of ARGB_8888, and fit() waits
        // until the ImageView has a measured size before scaling into it.
        Picasso.with(this)
                .load(getIntent().getStringExtra("icon"))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit()
                .into((ImageView) findViewById(R.id.img_user_icon));
        ((TextView)findViewById(R.id.txt_name)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }
    private String memberName;
    private String code;

    private void share() {
        // The SDK is initialised on every share, before the OnekeyShare dialog is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("Vesal");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://invite.example/register.html?user_invite=" + code);
        // text是分享文本
        oks.setText("我是" + memberName + "，我正在使用维萨里人体解剖，邀请你一起使用。");
        // imageUrl分享图片
        oks.setImageUrl("http://down.example/logo.png");
        // url是分享链接
        oks.setUrl("http://invite.example/register.html?user_invite=" + code);
        // Comment是对这条分享的评论
        oks.setComment("我是" + memberName + "，我正在使用维萨里人体解剖，邀请你一起使用。");
        // site是分享此内容的网站名称
        oks.setSite("我是" + memberName + "，我正在使用维萨里人体解剖，邀请你一起使用。");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://invite.example/register.html?user_invite=" + code);
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }

    /**
     * 利用二维码插件生成二维码
     *
     * @param url    二维码的url地址
     * @param width  二维码图片的宽度
     * @param height 二维码图片的高度
     * @return Bitmap对象
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Sets UTF-8 as the character set so that any non-ASCII characters in the invite code
            // are encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // One ARGB int per pixel in row-major order: with 700 by 700 that is 490000 entries.
            int[] pixels = new int[width * height];
            // 逐个像素生成二维码图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A set module becomes opaque black and an unset one opaque white; pixel x=3,
                    // y=2 lands at index 2*700+3 = 1403.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A stride equal to width matches the row-major layout used to fill the array.
            image.setPixels(pixels, 0, width, 0, 0, width, height);
            return image;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
