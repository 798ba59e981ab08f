/*
 * Lets an object report and change whether it is a draft.
 */
package com.evtavan.xtrip.common.util;

public interface HasDraftState {

	public boolean isDraftState();

	public void setDraftState(boolean val);
}
