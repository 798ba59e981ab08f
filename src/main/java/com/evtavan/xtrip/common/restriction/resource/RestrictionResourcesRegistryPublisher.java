/*
 * Builds the resource registry once, lets each connected configurator extension fill it, then
 * links and publishes it for other code to fetch through the registry's get().
 */
package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.Publisher;
import com.evtavan.xtrip.common.util.JpfUtil;

import org.java.plugin.registry.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Публикатор реестра ресурсов
 */
public class RestrictionResourcesRegistryPublisher implements Publisher {
  private final Logger log = LoggerFactory.getLogger(this.getClass());

  @Override
  public void publish() throws Exception {
    // Skips all work when a registry is already published, so repeated calls keep the first
    // instance.
    if (!Environment.isPublished(RestrictionResourcesRegistry.class)) {
      RestrictionResourcesRegistry registry = new RestrictionResourcesRegistry();
      for (Extension extension : JpfUtil.getConnectedExtensions("com.evtavan.xtrip.common", "RestrictionResourcesRegistryConfigurator")) {
        try {
          RestrictionResourcesRegistryConfigurator configurator = (RestrictionResourcesRegistryConfigurator) JpfUtil.getClass(extension).newInstance();
          configurator.configure(registry);
        } catch (Exception e) {
          // A failing configurator is logged and skipped; the remaining ones still run.
          log.error("failed handling configurator " + extension, e);
        }
      }
      // Links are rebuilt and the real lock is switched on only here, before publishing; until
      // then configurators run on this thread under the do-nothing lock.
      registry.register();
      Environment.publish(registry);
    }
  }
}
