/*
 * Serializable holder of a cache's last-check time and version string. Both fields are volatile,
 * so a value set in one thread is seen by readers in others.
 */
package com.evtavan.xtrip.common.model.dict;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

final class CacheConfig implements Serializable {
	private static final long serialVersionUID = 7279822362405949884L;

	private volatile Date lastCheck;

	Date getLastCheck() {
		return lastCheck;
	}

	void setLastCheck(Date value) {
		lastCheck = value;
	}

	private volatile String version;

	String getVersion() {
		return version;
	}

	void setVersion(String value) {
		version = value;
	}

	@Override
	public String toString() {
	     SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ssz");
	     // Reads the volatile field once so the null check and the formatting see the same value.
	     Date checked = lastCheck;
		return String.format("CacheConfig [lastCheck = %s, version = %s]", checked != null ? DATE_FORMAT.format(checked) : null, version);
	}
}
