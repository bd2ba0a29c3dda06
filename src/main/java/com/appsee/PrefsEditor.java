/*
 * Edits a FilePreferences map in place: each put, remove or clear changes store.values at once,
 * before any commit, and a null string or set removes the key. commit and apply both serialize the
 * whole map to JSON, hex-encode it and save it under FilePreferences.FILE_NAME while holding the
 * map's lock. apply does this on the calling thread and discards the result.
 */
package com.appsee;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Set;

import org.json.JSONObject;

class PrefsEditor implements SharedPreferences.Editor {
	final FilePreferences store;

	@Override
	public android.content.SharedPreferences.Editor putBoolean(String key, boolean value) {
		store.values.put(key, value);
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putLong(String key, long value) {
		store.values.put(key, value);
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor remove(String key) {
		store.values.remove(key);
		return this;
	}

	PrefsEditor(FilePreferences prefs) {
		store = prefs;
	}

	@Override
	public android.content.SharedPreferences.Editor putString(String key, String value) {
		if (value == null) {
			remove(key);
		}
		else {
			store.values.put(key, value);
		}
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putStringSet(String key, Set<String> values) {
		if (values == null) {
			remove(key);
		}
		else {
			store.values.put(key, values);
		}
		return this;
	}
	
	/**
	 * Returns false only when saving throws IOException, which is logged; other exceptions from
	 * building the JSON or saving propagate.
	 */
	private boolean writeToDisk() {
		boolean res = false;
		try {
			synchronized (store.values) {
				ErrorReporter.save(FilePreferences.FILE_NAME, Hex.encode((new JSONObject(store.values)).toString()));
				res = true;
			}
			
		} catch (IOException e) {
			ErrorLogger.logException(e, HandlerTaskScheduler.decodeString(""));
		}
		return res;
	} 

	@Override
	public android.content.SharedPreferences.Editor clear() {
		store.values.clear();
		return this;
	}

	@Override
	public void apply() {
		writeToDisk();
		
	}

	@Override
	public android.content.SharedPreferences.Editor putInt(String key, int value) {
		store.values.put(key, value);
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putFloat(String key, float value) {
		store.values.put(key, value);
		return this;
	}

	@Override
	public boolean commit() {
		return writeToDisk();
	}
	
	
	

}
