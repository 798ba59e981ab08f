/*
 * Starts timing under a method name and stops it, returning itself for chaining.
 */
package com.evtavan.xtrip.common.util;

public interface IStopwatch{

	public IStopwatch start(String methodName);

	public IStopwatch stop();
}
