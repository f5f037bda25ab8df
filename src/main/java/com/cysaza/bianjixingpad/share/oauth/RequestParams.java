package com.cysaza.bianjixingpad.share.oauth;

import java.util.ArrayList;

/**
 * Ordered key/value list of request parameters, sent as a URL query or a form body.
 * A null value is not added.
 */
public class RequestParams {

	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public RequestParams() {
	}

	public void add(String key, String value) {
		if (key != null && value != null) {
			keys.add(key);
			values.add(value);
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	/** The first value stored under key, or null. */
	public String get(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	/** Removes every value stored under key. */
	public void remove(String key) {
		int i;
		while ((i = keys.indexOf(key)) >= 0) {
			keys.remove(i);
			values.remove(i);
		}
	}

	public int size() {
		return keys.size();
	}

	public String keyAt(int index) {
		return keys.get(index);
	}

	public String valueAt(int index) {
		return values.get(index);
	}
}
