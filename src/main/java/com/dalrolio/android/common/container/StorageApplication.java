/*
 * Application-wide holder for shared objects keyed by string, one registered database helper, and
 * a Volley request queue made on first use.
 */
package com.dalrolio.android.common.container;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalrolio.android.common.database.DatabaseHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StorageApplication extends Application {
	private ConcurrentMap<String, Object> values = new ConcurrentHashMap<String, Object>();
	private RequestQueue requestQueue;

	public void put(String key, Object value) {
		// ConcurrentHashMap rejects null values, so putting null is ignored and any earlier value
		// stays in place.
		if (value != null) {
			values.put(key, value);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
		// assigns the result.
		return (T) values.get(key);
	}
	
	public <T> T getOrDefault(String key, T defaultValue) {
		T value = get(key);
		if (value != null) return value;
		else return defaultValue;
	}

	@SuppressWarnings("unchecked")
	public <T extends DatabaseHelper> T registerDao(T dao) {
		// The first helper stored under "dao" wins, and later calls get that helper back instead
		// of their argument.
		T previous = (T) values.putIfAbsent("dao", dao);

		return previous != null ? previous : dao;
	}

	/**
	 * The app's one request queue, started on first use, so that no request starts worker threads
	 * of its own.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

}
