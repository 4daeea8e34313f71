/*
 * Holds one shared instance whose list gains each activity in onActivityCreated and loses it in
 * onActivityDestroyed. The other lifecycle callbacks do nothing, and exit() only asks each listed
 * activity to finish.
 */
package com.evtavio.ljsc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open activity (registered as lifecycle callbacks by HiApplication) so that exit()
 * can finish them all.
 */
public class ExitApplication implements Application.ActivityLifecycleCallbacks {
	private static final ExitApplication instance = new ExitApplication();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void exit() {
		// Iterates over a copy, so removals that onActivityDestroyed makes to the live list cannot
		// disturb this loop.
		for (Activity activity : new ArrayList<Activity>(activities))
			activity.finish();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
