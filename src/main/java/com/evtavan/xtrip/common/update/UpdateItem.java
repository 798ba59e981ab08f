/*
 * A common view of a file's or entry's name, checksum, size and modification time.
 */
package com.evtavan.xtrip.common.update;

import java.util.Date;

public interface UpdateItem {
	public String getName();
	public String getCheckSum();
	public long getSize();
	public Date getModified();
}
