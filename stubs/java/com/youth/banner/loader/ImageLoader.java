// Stand-in for youth Banner: com.youth.banner.loader.ImageLoader (the app supplies how a banner image is loaded).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
