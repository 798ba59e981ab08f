/*
 * Enum holding the single constant NOW_DYNAMIC_VALUE_PARAMETERS and nothing else.
 */
package com.evtavan.xtrip.common.value.renderer;

public enum StandardDynamicValueRendererCategory {

	NOW_DYNAMIC_VALUE_PARAMETERS
	
}
