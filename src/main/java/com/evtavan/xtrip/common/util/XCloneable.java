/*
 * Contract for objects that copy themselves, sharing one uid map.
 */
package com.evtavan.xtrip.common.util;

import java.util.Map;

public interface XCloneable {
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception;
}
