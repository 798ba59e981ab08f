/*
 * Exports a subclass instance as an annotation-described MBean on a given server, under the name
 * the subclass supplies.
 */
package com.evtavan.xtrip.common.jmx;

import javax.management.MBeanServer;

import org.weakref.jmx.MBeanExporter;

public abstract class AbstractAnnotatedJmxBean implements JmxBean {
    @Override
    public void register(MBeanServer mBeanServer) throws Exception {
        if (doRegister()) {
            MBeanExporter exporter = new MBeanExporter(mBeanServer);
            exporter.export(getOname(), this);
        }
    }

    protected abstract String getOname();

    /**
     * Subclasses override this to return false and skip export entirely.
     */
    protected boolean doRegister() {
        return true;
    }
}
