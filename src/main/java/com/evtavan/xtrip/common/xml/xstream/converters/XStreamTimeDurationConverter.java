/*
 * Converts Joda Duration values to and from "hours:minutes" text for XStream, rethrowing any parse
 * or cast failure as a developer Xeption.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.joda.time.Duration;

public class XStreamTimeDurationConverter implements SingleValueConverter {

	@Override
	public boolean canConvert(Class type) {
		return Duration.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		try {
			// expected format is "hours:minutes"
			String values[] = str.split(":");
			int hours = Integer.valueOf(values[0]);
			int minutes = Integer.valueOf(values[1]);

			// For example, "1:30" gives (60 + 30) * 60 * 1000 = 5400000 ms; any fields after the
			// minutes are ignored.
			return new Duration((hours * 60 + minutes) * 60 * 1000);

		} catch (Exception e) {
			throw Xeption.forDeveloper("fromString failed", e);
		}
	}

	@Override
	public String toString(Object obj) {
		try {
			Duration duration = (Duration) obj;
			long minutes = duration.getStandardMinutes();
			long hours = minutes / 60;
			// Seconds are dropped and minutes are not zero-padded, so 65 minutes is written as
			// "1:5".
			minutes = minutes % 60;

			return String.format("%s:%s", hours, minutes);
		} catch (Exception e) {
			throw Xeption.forDeveloper("toString failed", e);
		}
	}
}
