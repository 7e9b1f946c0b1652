/*
 * Image-loader listener that fades an image in the first time a given URI finishes loading into an
 * ImageView. Later loads of the same URI show it without animation.
 */
package com.sydador.maigoo.imgcache;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片第一次显示时淡入，之后再显示同一张图不再有动画
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static and synchronized, so every listener instance and loader thread share one record of
	 * URIs already faded in. Entries are never removed, so the set lasts for the life of the
	 * process.
	 */
	static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Failed loads and non-ImageView targets get no animation and are not recorded, so a later
		// successful load still fades in.
		if (loadedImage != null && view instanceof ImageView) {
			// add returns false for a URI already present, so only the first completed load of
			// each URI animates, over 500 ms.
			if (displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
