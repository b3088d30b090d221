/*
 * Builds one full-size ImageView per URL, in list order. Picasso fills each view asynchronously.
 * The object handed back for each page is the view itself, which is why isViewFromObject can
 * compare by identity and destroyItem can remove it directly.
 */
package com.zenbelix.vesal.vesal.viewpageradapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenbelix.vesal.vesal.R;

import java.util.ArrayList;

/**
 * Full-screen pictures of a structure's introduction, one URL per page.
 */
public class GalleryImgAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mUrls;

    public GalleryImgAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem never indexes into it.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The MATCH_PARENT size matters: fit() waits until the view has a measured size before it
        // decodes.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shows img_loading until the download finishes and img_error if it fails. centerInside
        // scales the bitmap down to the view so the whole picture stays visible.
        Picasso.with(mContext).load(mUrls.get(position)).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().centerInside().into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
