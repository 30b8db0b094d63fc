package com.lantelor.xiaozaokjmain.config.model;

import com.lantelor.xiaozaokjmain.module.PayMarker;

import java.io.Serializable;

/**
 * An id and name pair, both read-only Strings; it is Serializable and implements PayMarker.
 */
public class Category implements Serializable, PayMarker {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
