/*
 * Application subclass that stores itself in a static field in onCreate. It sets up the global
 * ImageLoader with memory and disk caching by default and initialises DemoHelper. It also keeps a
 * list of the activities registered through addactivity.
 */
package com.valnefen.dashixiong.utils;

import android.app.Activity;
import android.app.Application;

import com.example.talklaw.DemoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application class: sets up the image loader and the chat helper, and keeps the list of opened
 * activities.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public MyApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// The loader must be set up before any displayImage call, such as the one in
		// LiulanAdapter.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(options).build());
		DemoHelper.getInstance().init(this);
	}

	/**
	 * Returns the object stored by onCreate, or, when none is stored yet, a newly constructed one
	 * that is then kept.
	 */
	public static MyApplication getIntance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addactivity(Activity activity) {
		// Each activity object is listed at most once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}
}
