/*
 * Adapts a stream to CollectionUtil's single-element check through its iterator, which is a
 * terminal operation, so the stream can't be reused afterwards.
 */
package com.evtavan.xtrip.common.util;

import java.util.stream.Stream;

/**
 * Stream helpers.
 */
public final class Streams {

	private Streams() {
	}

	/**
	 * @return the only element, null for an empty stream; IllegalArgumentException for more than one
	 */
	public static <T> T singleOrNull(Stream<T> stream) {
		return CollectionUtil.singleOrNull(stream.iterator());
	}
}
