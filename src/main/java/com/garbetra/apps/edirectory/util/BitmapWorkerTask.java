package com.garbetra.apps.edirectory.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task that decodes a drawable resource into an ImageView
 *
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private final Resources res;
	private int data;

	/**
	 * Only the view is held weakly, so a view dropped before decoding ends is skipped and not kept
	 * alive. The Resources are taken up front.
	 */
	public BitmapWorkerTask(ImageView imageView) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		imageViewReference = new WeakReference<ImageView>(imageView);
		res = imageView.getResources();
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// params[0] is the drawable resource id to decode.
		data = params[0];
		// decode bitmap as purgeable
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Lets the system reclaim the pixel memory and decode it again when needed.
		opts.inPurgeable = true;
		return BitmapFactory.decodeResource(res, data, opts);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {				
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
