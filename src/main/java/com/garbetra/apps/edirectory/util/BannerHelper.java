/*
 * Shows an ad banner in a strip of the activity's window, unless the activity's class is in the
 * exclusion list. onStart finds the activity's own bannerPlace container or creates one and
 * attaches it to the window. It then calls showBanner, which pops one ad from a stack shared by
 * every helper instance. When the stack is empty, it requests BANNER_QTD ads, pushes them and
 * tries again. A BannerLoader task downloads each ad image, fills the cached frame and makes the
 * frame visible. onStop, or a tap on the closer image, removes the frame from the container; the
 * activity should call onStart and onStop in pairs from its own lifecycle.
 */
package com.garbetra.apps.edirectory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKAd;
import com.garbetra.apps.edirectory.ui.activities.AboutActivity;
import com.garbetra.apps.edirectory.ui.activities.BrowserActivity;
import com.garbetra.apps.edirectory.ui.activities.EventActivity;
import com.garbetra.apps.edirectory.ui.activities.GalleryActivity;
import com.garbetra.apps.edirectory.ui.activities.LoginActivity;
import com.garbetra.apps.edirectory.ui.activities.SettingsActivity;
import com.garbetra.apps.edirectory.ui.activities.SignUpActivity;
import com.zaltenix.R;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows banner ads at the bottom of an activity
 *
 */
public class BannerHelper {

	/**
	 * Number of ads asked for in each request, passed to setQtd.
	 */
	private static final int BANNER_QTD = 5;
	/**
	 * Static, so ads fetched on one screen are used by later screens and by any other helper
	 * instance. Each showBanner pops one ad, so each fetched ad is shown once. Pop returns the
	 * last pushed ad: for a result list [a, b, c], c is shown first.
	 */
	private static final Stack<AKAd> mAds = new Stack<AKAd>();

	/**
	 * Hosts the banner views, and its runtime class is checked against the exclusion list.
	 */
	private final Activity mActivity;
	
	/** Banner container added */
	private LinearLayout bannerPlace;
	/** Banner frame used to add the banner itself */
	private LinearLayout mBannerLayout;

	/** Activities which will not show a banner */
	private final Class<?>[] ACTIVITIES_EXCLUDED = {
			BrowserActivity.class,
			GalleryActivity.class,
			AboutActivity.class,
			EventActivity.class,
			LoginActivity.class,
			SignUpActivity.class,
			SettingsActivity.class
			};
	
	public BannerHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void onStart() {
		// Excluded activities get no container, no frame and no ad request.
		if (!isExcluded()) {
			int color = mActivity.getResources().getColor(R.color.grey_40);
			
			// A layout may declare its own container with the id bannerPlace; that container is
			// styled and used instead of a created one.
			ViewGroup view = (ViewGroup) mActivity.findViewById(R.id.bannerPlace);
			if (view != null) {
				bannerPlace = (LinearLayout) view;
				bannerPlace.setGravity(Gravity.CENTER);
				bannerPlace.setBackgroundColor(color);
			} else if (bannerPlace == null) {
				// context class hasn't configured banner layout
				// (the place added at the first start stays in the window for the later ones)
				bannerPlace = new LinearLayout(mActivity);
				bannerPlace.setGravity(Gravity.CENTER);
				bannerPlace.setBackgroundColor(color);
				
				// add banner place to window content
				ViewGroup contentParent = (ViewGroup) mActivity.getWindow().findViewById(android.R.id.content).getParent();
				contentParent.addView(bannerPlace);
			}
            // Runs on every start, so each start shows the next ad from the stack or starts a
            // download.
            showBanner();
		}
	}

	public void onStop() {
		if (!isExcluded()) {
			// Only the frame is removed; the container stays in the window for the next start.
			removeBanner();
		} 
	}
		
	private boolean isExcluded() {
		// Compares exact classes, so a subclass of an excluded activity still shows banners.
		return Arrays.asList(ACTIVITIES_EXCLUDED).contains(mActivity.getClass());
	}

	private void showBanner() {
		// For example, with three ads on the stack, three starts show three ads, and the fourth
		// start triggers a new request.
		if (!mAds.isEmpty()) {
			ViewGroup bannerView = getBannerView();
			// The download starts before the frame is attached. The frame stays GONE until a
			// bitmap arrives, so a failed download leaves an invisible, empty frame.
			new BannerLoader(bannerView).execute(mAds.pop());
			// Banners that arrived while the screen was stopped are already in place.
			if (bannerView.getParent() == null) {
				bannerPlace.addView(bannerView);
			}
		} else {
			// The request's completion pushes the ads and re-enters showBanner, which then pops
			// one. An error or an empty result shows nothing, and nothing is retried until the
			// next start.
			dawnloadBanners();
		}
	}
	
	private void dawnloadBanners() {
		AKRequester.Callback<AKAd> callback = new AKRequester.Callback<AKAd>() {

			@Override
			public void onRequestStarted() {
			}

			@Override
			public void onRequestError(Throwable t) {
				// Errors are only printed; no banner is shown for this start.
				t.printStackTrace();
			}

			@Override
			public void onRequestCompleted(AKResult<AKAd> result) {
				List<AKAd> ads = result.getObjects();
				if (ads != null && !ads.isEmpty()) {
					mAds.addAll(ads);
					showBanner();
				}
			}

			@Override
			public void onRequestCancelled() {
			}
		};
		
		// Requests BANNER_QTD ads of type AKAd using this activity as the context; results are
		// handled by the callback above.
		new AKRequester.Builder<AKAd>(mActivity, AKAd.class).setQtd(BANNER_QTD).create().run(callback);
	}
	
	private void removeBanner() {
		// Uses the cached frame, so a later showBanner re-adds the same frame with a new ad.
		bannerPlace.removeView(getBannerView());
	}

	/**
	 * Builds the frame once per helper and caches it in mBannerLayout. It reuses a bannerFrame
	 * view from the layout when there is one, otherwise it creates one. In both cases it sets the
	 * size from the banner dimens and adds an image child and a closer child.
	 */
	private ViewGroup getBannerView() {
		if (mBannerLayout != null) {
			return mBannerLayout;
		} else {
			mBannerLayout = (LinearLayout) mActivity.findViewById(R.id.bannerFrame);
			if(mBannerLayout == null) {
				mBannerLayout = new LinearLayout(mActivity);
				mBannerLayout.setId(R.id.bannerFrame);
			}
			

			Resources res = mActivity.getResources();
			// getDimension returns pixels as a float; the cast drops the fraction.
			int width = (int) res.getDimension(R.dimen.banner_width);
			int height = (int) res.getDimension(R.dimen.banner_height);

			LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(width, height);
			containerLayoutParams.gravity = Gravity.CENTER;
			
			mBannerLayout.setLayoutParams(containerLayoutParams);
			// Kept hidden until BannerLoader has a bitmap to show.
			mBannerLayout.setVisibility(View.GONE);
						
			// Width 0 with weight 1 lets the image take all the width the closer icon leaves free.
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
					0, 
					ViewGroup.LayoutParams.MATCH_PARENT,
					1);
			
			ImageView bannerImage = new ImageView(mActivity);
			bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerImage.setId(R.id.bannerImage);
			mBannerLayout.addView(bannerImage, imageLayoutParams);
			
			ImageView imageCloser = new ImageView(mActivity);
			imageCloser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the banner only for this screen; the next onStart shows another ad.
					removeBanner();
				}
			});
			imageCloser.setImageResource(R.drawable.banner_closer);
			mBannerLayout.addView(imageCloser);
			
			return mBannerLayout;
		}
	}
	
	/**
	 * Static nested class, so it holds no reference to the helper, only to the frame and the ad.
	 */
	private static class BannerLoader extends AsyncTask<AKAd, Void, Bitmap> {

		private final ViewGroup mBannerView;
		private AKAd mAd;
		
		public BannerLoader(ViewGroup bannerView) {
			mBannerView = bannerView;
		}
		
		@Override
		protected Bitmap doInBackground(AKAd... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				mAd = params[0];
				
				String url = mAd.getImageUrl();
				HttpResponse response = client.execute(new HttpGet(url));
				HttpEntity entity = response.getEntity();

				// decodeStream returns null when the content is not a decodable image, which
				// leaves the frame hidden.
				return BitmapFactory.decodeStream(entity.getContent());
			} catch (Exception e) {
				// Any failure makes the task return null, so nothing is shown.
				e.printStackTrace();
			} finally {
				// closes the response stream and its connection, whatever the download gave
				client.getConnectionManager().shutdown();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves the frame GONE.
			if (result != null) {
				ImageView bannerImage = (ImageView) mBannerView.findViewById(R.id.bannerImage);
				final Context context = bannerImage.getContext();
				
				bannerImage.setImageBitmap(result);
				bannerImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Tapping the image opens the ad's URL in BrowserActivity, which is itself
						// excluded from showing banners.
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.setData(Uri.parse(mAd.getUrl()));
						context.startActivity(intent);
						
					}
				});
				
				mBannerView.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
