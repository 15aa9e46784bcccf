/*
 * Singleton wrapper over a string-only preferences file named after the app_name resource.
 * getInstance must be called before getString or putString, because it sets the static context and
 * file name that both methods read. Each call to getInstance replaces the stored context with the
 * latest caller's.
 */
package velmetix.fingerprintscreenlock.parser;

import android.content.Context;
import android.content.SharedPreferences;

import velmetix.fingerprintscreenlock.R;

public class PrefsStore {
	
	private static PrefsStore store;
    private static Context context;
    public static String appName;
    public static PrefsStore getInstance(Context context) {
		PrefsStore.context = context;
		appName = PrefsStore.context.getString(R.string.app_name);
		if (store == null) {
			store = new PrefsStore();
		}
		return store;
	}

	/**
	 * Returns "" both for a missing key and when no context has been set.
	 */
	public  String getString(String key) {
        
		SharedPreferences mPrefs;
		if (context != null) {
			mPrefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
			return mPrefs.getString(key, "");
		} else
			return "";
	}

	public  void putString(String key, String value) {

		SharedPreferences mPrefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, unlike apply.
		editor.commit();

	}
}
