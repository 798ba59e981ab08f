/*
 * Builds one FormatObjectsRegistry per environment: each extension connected to the
 * FormatObjectsRegistryConfigurator point is created and configures the shared registry, then the
 * registry is registered and published.
 */
package com.evtavan.xtrip.common.format.object;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.Publisher;
import com.evtavan.xtrip.common.util.JpfUtil;

import org.java.plugin.registry.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatObjectsRegistryPublisher implements Publisher {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void publish() throws Exception {
        // Once a registry has been published, later publish calls do nothing.
        if (!Environment.isPublished(FormatObjectsRegistry.class)){
            FormatObjectsRegistry registry= new FormatObjectsRegistry();
            for (Extension e : JpfUtil.getConnectedExtensions("com.evtavan.xtrip.common", "FormatObjectsRegistryConfigurator")) {
                try {
                    // A configurator that cannot be created, or that throws, is logged and skipped
                    // so the remaining ones still run before register.
                    FormatObjectsRegistryConfigurator configurator= (FormatObjectsRegistryConfigurator)JpfUtil.getClass(e).newInstance();
                    configurator.configure(registry);
                } catch (Exception ex) {
                    log.error("failed handling configurator " + e, ex);
                }
            }
            registry.register();
            Environment.publish(registry);
        }
    }
}
