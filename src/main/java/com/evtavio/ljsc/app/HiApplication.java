/*
 * At startup it sets up preferences, config, the image loader, ActiveAndroid and activity
 * tracking. It then keeps the shared AppConfig and a reference to the main screen, which goHome
 * uses to queue a tab change.
 */
package com.evtavio.ljsc.app;

import android.app.Application;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.evtavio.ljsc.entities.AppConfig;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

public class HiApplication extends Application {
	private AppConfig appConfig;
	private MainActivity main;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because Preferences.sp stays null until init, and every Preferences accessor
		// and getVID read it.
		Preferences.init(this);
		appConfig = new AppConfig(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ActiveAndroid.initialize(this);
		registerActivityLifecycleCallbacks(ExitApplication.getInstance());
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public void setMain(MainActivity main) {
		this.main = main;
	}

	public MainActivity getMain() {
		return main;
	}

	/**
	 * Brings MainActivity forward (closing the screens above it) and opens the given tab in its
	 * onResume.
	 */
	public void goHome(int tab) {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and finishes the screens above
		// it. NEW_TASK is needed because this starts from an Application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// When no MainActivity has been set, the tab change is skipped but the intent is still
		// sent.
		if (main != null)
			main.preChangeTabs(tab);
		startActivity(intent);
	}

	/**
	 * This install's id, made once and kept in the preferences.
	 */
	public String getVID() {
		// The first call stores a random UUID and later calls return that stored value, so the id
		// holds until the app data is cleared.
		String vid = Preferences.sp.getString("VID", null);
		if (vid == null) {
			vid = UUID.randomUUID().toString();
			Preferences.sp.edit().putString("VID", vid).apply();
		}
		return vid;
	}
}
