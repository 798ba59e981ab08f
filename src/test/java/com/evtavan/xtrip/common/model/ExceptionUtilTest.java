/*
 * Checks that ModelExceptionUtil.containsExceptionType finds an IllegalAccessException nested
 * inside an IllegalArgumentException, held by a MulticallException wrapped in an
 * IntegrationBusException.
 */
package com.evtavan.xtrip.common.model;

import org.junit.Assert;
import org.junit.Test;

public class ExceptionUtilTest {

	@Test
	public void containsExceptionTypeTest(){
		MulticallException me = new MulticallException(null, new IllegalArgumentException(new IllegalAccessException()));
		IntegrationBusException t = new IntegrationBusException(me);
		boolean contains = ModelExceptionUtil.containsExceptionType(t, IllegalAccessException.class);
		Assert.assertTrue(contains);
	}
}
