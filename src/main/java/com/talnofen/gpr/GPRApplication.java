/*
 * Runs once per process before any screen starts, so every later ImageLoader.getInstance() call
 * finds the loader ready with the default configuration.
 */
package com.talnofen.gpr;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises Universal Image Loader, which throws until it is initialised.
 */
public class GPRApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
