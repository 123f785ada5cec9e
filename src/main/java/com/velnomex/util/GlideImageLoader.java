/*
 * Adapts the banner library's ImageLoader to ImageUtils.loadImage; each path must be a String URL,
 * or the cast throws.
 */
package com.velnomex.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		String url = (String) path;
		ImageUtils.loadImage(context,url,imageView);
	}
}
