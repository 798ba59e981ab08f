/*
 * Unchecked exception that logs itself, stack trace included, at error level on construction,
 * whether or not it is thrown.
 */
package com.evtavan.xtrip.common.xml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DOMFallbackException extends RuntimeException {

	private static final long serialVersionUID = 5788544319190519548L;

	private static final Logger LOG = LoggerFactory.getLogger(DOMFallbackException.class);

	public DOMFallbackException() {
		LOG.error("", this);
	}

}
