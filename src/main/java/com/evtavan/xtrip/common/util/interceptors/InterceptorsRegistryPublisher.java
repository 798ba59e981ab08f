/*
 * Builds an interceptor registry from plugin extensions and publishes it. For each connected
 * Interceptor extension, its interface parameter gives the key and its class parameter is
 * instantiated through its no-arg constructor.
 */
package com.evtavan.xtrip.common.util.interceptors;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.Publisher;
import com.evtavan.xtrip.common.util.JpfUtil;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;

public class InterceptorsRegistryPublisher implements Publisher {

	@Override
	public void publish() throws Exception {
		final InterceptorsRegistry registry = new InterceptorsRegistry();
		final PluginManager pm = PluginManager.lookup(this);
		if (pm != null) {
			for(final Extension ext: JpfUtil.getConnectedExtensions("com.evtavan.xtrip.common", "Interceptor")) {
				@SuppressWarnings("unchecked")
				final Class<HasPriority> cls = (Class<HasPriority>) JpfUtil.getClass(ext, "interface");
				final HasPriority instance = (HasPriority) JpfUtil.getClass(ext, "class").newInstance();
				registry.registerInterceptor(cls, instance);
			}
		}
		// Also reached without a plugin manager, publishing an empty registry; an instantiation
		// failure exits before this line.
		Environment.publish(registry);
	}

}
