/*
 * Loads remote images into ImageViews through one shared ImageLoader and callback. Invalid URLs
 * and failed loads fall back to the no_image drawable.
 */
package com.garbetra.apps.edirectory.util;

import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zaltenix.R;
import com.google.android.imageloader.ImageLoader;

public class ImageViewUtil {
	
	private static final ImageLoader mImageLoader;

	private static final ImageLoader.Callback mCallback;
	
	static {
		mImageLoader = new ImageLoader();
		mCallback = new ImageLoader.Callback() {
			
			@Override
			public void onImageLoaded(ImageView imageView, String url) {
				int w = imageView.getWidth();
				// The width is 0 before layout, and then the height is left unchanged.
				if (w != 0) {
					Drawable d = imageView.getDrawable();
					// Keeps the drawable's aspect ratio at the view's width: for example, w = 300
					// with a 200×100 drawable gives h = 150.
					int h = w * d.getMinimumHeight() / d.getMinimumWidth();
					imageView.setMinimumHeight(h);
					imageView.refreshDrawableState();
				}
			}
			
			@Override
			public void onImageError(ImageView imageView, String url, Throwable t) {
				showNoImage(imageView);
			}
		};
	}
	
	public static void bind(ImageView imageView, String url) {
		if (imageView != null) {
			imageView.setAdjustViewBounds(true);
			// only valid urls are loaded
			if (URLUtil.isValidUrl(url)) {
				mImageLoader.bind(imageView, url, mCallback);
			} else {
				showNoImage(imageView);
			}
		}
	}
	
	private final static void showNoImage(ImageView imageView) {
		imageView.setImageResource(R.drawable.no_image);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	

}
