/*
 * Lets an object register itself with a JMX MBean server.
 */
package com.evtavan.xtrip.common.jmx;

import javax.management.MBeanServer;

public interface JmxBean {
    void register(MBeanServer mBeanServer) throws Exception;
}
