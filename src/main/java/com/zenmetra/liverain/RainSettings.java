package com.zenmetra.liverain;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's Settings screen, named by res/xml/rain1.xml; it stores into the preferences
 * that the engine reads.
 */
public class RainSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(RainLiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.rain_settings);
	}
}
