package com.evtavan.xtrip.common.format.object;

/**
 * Should be registered as JPF Extension with following definition:
 * <pre>
     {@literal <}extension
         plugin-id="com.evtavan.xtrip.common"
         id="&lt;some id here&gt;"
         point-id="FormatObjectsRegistryConfigurator"
         {@literal >}
         {@literal <}parameter id="class" value="&lt;fully qualified class name here&gt;"/{@literal >}
     {@literal </}extension{@literal >}
   </pre>
 *
 */
public interface FormatObjectsRegistryConfigurator {
    /**
     * Called at initialization of environment. It allow to register any FormatObject's
     * @param registry to configure on.
     */
    void configure(FormatObjectsRegistry registry);
}
