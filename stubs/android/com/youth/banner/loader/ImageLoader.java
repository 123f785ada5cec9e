/*
 * Stand-in for com.youth.banner 1.4.x (no registry serves it): the image loader the app hands to Banner.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Puts the image at path into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
