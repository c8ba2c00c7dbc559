/*
 * Singleton that reads and writes integers in a named private SharedPreferences file, opening it
 * anew on each call.
 */
package com.evvevik.accountopen.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
	
	private static PrefsManager instance = new PrefsManager();
	
	private SharedPreferences getPrefs(Context context, @SuppressWarnings("hiding") String name) {
		
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static PrefsManager getInstance() {
		
		return instance;
	}
	
	public void putInt(Context context, String name, String key, Integer value) {
		
		SharedPreferences prefs = getPrefs(context, name);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(key, value);
		// commit writes synchronously; a null value throws when unboxed for putInt.
		editor.commit();
	}
	
	public Integer getInt(Context context, String name, String key, Integer defValue) {
		
		SharedPreferences prefs = getPrefs(context, name);
		// A null defValue throws on unboxing even when the key exists.
		return prefs.getInt(key, defValue);
	}
}
