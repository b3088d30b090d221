/*
 * Plugs into the banner library. displayImage casts each banner path to a String URL and loads it
 * with Picasso, using RGB_565, a loading placeholder, an error image and fit() scaling.
 */
package com.zenbelix.vesal.vesal.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;
import com.zenbelix.vesal.vesal.R;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load((String) path)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_error)
                .fit().into(imageView);
    }
}
