package com.dorribex.lib.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.service.DorriBexService;
import com.dorribex.lib.storage.SessionStore;

/**
 * Counts activities that are started and not yet stopped. The 0 to 1 step marks the move to
 * foreground, and 1 to 0 the move to background.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
	private Context context;
	private SessionStore settings;
	private LocationManager2 locationManager;
	private int activityCount = 0;

	public ForegroundTracker(Context context, SessionStore settings, LocationManager2 locationManager) {
		this.context = context;
		this.settings = settings;
		this.locationManager = locationManager;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			// First visible activity: the app has moved to the foreground.
			if (activityCount == 0) {
				DeviceInfo.updateBattery(context);
				context.startService(new Intent(context, DorriBexService.class));

				settings.setAppContext("F");
				locationManager.restartTracking();
				locationManager.uploadDailyLocationCount();
			}
		} catch (WrappedException e) {
		} finally {
			// Incremented after the check, so only the first start sees 0, and also when the
			// block throws, so the matching stop brings the count back to 0.
			activityCount++;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			// Decremented before the check, so stopping the last visible activity reads 0 here.
			activityCount--;

			// No visible activity left: the app has moved to the background.
			if (activityCount == 0) {
				settings.setAppContext("B");
				locationManager.restartTracking();
			}
		} catch (WrappedException e) {
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
