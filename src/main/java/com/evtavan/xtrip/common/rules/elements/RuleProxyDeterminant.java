/*
 * Exposes a proxy type string and a proxy date.
 */
package com.evtavan.xtrip.common.rules.elements;

import java.util.Date;

public interface RuleProxyDeterminant {

    String getProxyType();

    Date getProxyDate();
}
