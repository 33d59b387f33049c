/*
 * Shows a picture from a URL in an ImageView through the single universal-image-loader instance,
 * configuring that instance on first use. Default display options enable memory and disk caching,
 * so every later displayImage call uses both.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads pictures by URL through universal-image-loader, with memory and disk cache. The disk cache
 * is UIL's default: plain files in the external cache folder, which the clear-cache of SettingActivity empties.
 */
public class UilLoadPicture {

	/**
	 * type is not read, so every caller gets the same loading behaviour.
	 */
	public void loadPicture(int type, String url, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The application context is used because the configuration lives as long as the
		// process-wide loader, which must not hold the view's activity.
		init(imageLoader, imageView.getContext().getApplicationContext());
		imageLoader.displayImage(url, imageView);
	}

	/**
	 * Static and synchronized so that two threads loading at once cannot both configure the
	 * loader; after the first call, isInited returns early.
	 */
	private static synchronized void init(ImageLoader imageLoader, Context context) {
		if (imageLoader.isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
		imageLoader.init(config);
	}

}
