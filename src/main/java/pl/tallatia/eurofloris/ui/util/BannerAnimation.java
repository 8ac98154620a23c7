/*
 * Cycles a banner ImageView through the banners of a BannerJson from an AsyncTask worker thread.
 * Every three seconds, if there is more than one banner, the worker waits until the image at
 * startValue is cached. It then posts a fade to the UI thread for that index and advances
 * startValue, wrapping to 0 at the end. The fade lasts 300 ms, swaps in the cached bitmap, reports
 * the banner to FragmentMenu and fades back in. stopAnimate clears the shared mAnimate flag, which
 * ends the loop and blocks further image swaps.
 */
package pl.tallatia.eurofloris.ui.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import pl.tallatia.api.util.Log;
import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.type.BannerJson;
import pl.tallatia.eurofloris.ui.fragment.FragmentMenu;

public class BannerAnimation extends AsyncTask<Void, Void, Void> {

	ImageView mImageViewBanner;
	BannerJson mBannerJson;
	/**
	 * Index of the next banner to show. It must be below the banner count at construction, because
	 * the cache check indexes the list with it before any wrap.
	 */
	int startValue;
	/**
	 * Read on the worker thread and written from stopAnimate, hence volatile.
	 */
	volatile boolean mAnimate = true;
	Activity activity;

	public BannerAnimation(int startPosition, ImageView imageView, BannerJson bannerJson, Activity activity) {
		this.startValue = startPosition;
		this.mImageViewBanner = imageView;
		this.mBannerJson = bannerJson;
		this.activity = activity;
	}

	/**
	 * Leaves every field unset. With a null mBannerJson, the worker only sleeps in three-second
	 * steps until stopAnimate.
	 */
	public BannerAnimation() {
		super();
	}

	@Override
	protected Void doInBackground(Void... params) {

		while (mAnimate) {

			try {
				// An interrupt lands in the catch, is logged, and the loop goes on. Only
				// stopAnimate ends the task, at the latest once the current sleep is over.
				Thread.sleep(3000);
			} catch (Exception e) {
				Log.e("Exception", e.toString());
			}

			if (mBannerJson != null) {
				// With a single banner nothing rotates and the loop just keeps sleeping.
				if (mBannerJson.getBanners().size() > 1) {

					// wait until the next banner image is in the cache
					while (EuroflorisApplication.getImageFromCache(mBannerJson
							.getBanners().get(startValue).getUrl()) == null
							&& mAnimate) {
						try {
							Thread.sleep(400);
						} catch (Exception e) {
							Log.e("Exception", e.toString());
						}
					}

					if (mAnimate) {
						// The UI update gets the position awaited above; the worker may advance
						// startValue before it runs.
						final int position = startValue;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								BannerAnimation.this.setFadeOutAndInAnimation(position, 300);
							}
						});
						startValue++;
						// Example with three banners: after index 2 is posted, startValue becomes
						// 3 and wraps to 0.
						if (startValue >= mBannerJson.getBanners().size())
							startValue = 0;
					}
				}
			}
		}

		return null;
	}

	private void setFadeOutAndInAnimation(final int bannerListPositionToShow,
			int duration) {

		final Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(duration);

		final Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(duration);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Checked again because stopAnimate may run during the 300 ms fade-out. The scale
				// settings below are applied either way.
				if (mAnimate) {
					mImageViewBanner.setImageBitmap(EuroflorisApplication
							.getImageFromCache(mBannerJson.getBanners()
									.get(bannerListPositionToShow).getUrl()));
					FragmentMenu.setActualBanner(mBannerJson.getBanners().get(
							bannerListPositionToShow));

					mImageViewBanner.startAnimation(fadeIn);
				}
				mImageViewBanner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mImageViewBanner.setAdjustViewBounds(true);
			}
		});
		if (mAnimate)
			mImageViewBanner.startAnimation(fadeOut);
	}

	public void stopAnimate() {
		mAnimate = false;
	}
}
