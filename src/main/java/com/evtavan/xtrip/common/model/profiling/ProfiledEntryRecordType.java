/*
 * Bucket granularities; ProfiledEntry keeps a separate record list for each.
 */
package com.evtavan.xtrip.common.model.profiling;

public enum ProfiledEntryRecordType {
    MINUTE, HOUR, DAY
}
