/*
 * Checked exception for a lock that could not be taken, carrying the user and operation reported
 * as busy.
 */
package com.evtavan.xtrip.common.lockmanager;

import com.evtavan.xtrip.common.util.TextUtil;

public class OperationInProgressException extends Exception {

	private static final long serialVersionUID = 3738450918044641603L;

	private final String user;
	private final String operation;

	public OperationInProgressException(String user, String operation) {
		// With both blank the message is just the base sentence; with user blank and operation "x"
		// it adds " В данный момент выполняется операция x".
		super("Не удалось получить блокировку." 
				+ (TextUtil.isBlank(user) && TextUtil.isBlank(operation) 
						? ""
								: (" В данный момент" + (!TextUtil.isBlank(user) ? (" пользователем " + user) : "") 
										+ (!TextUtil.isBlank(operation) ? (" выполняется операция " + operation) : ""))));
		this.user = user;
		this.operation = operation;
	}

	public String getUser() {
		return user;
	}

	public String getOperation() {
		return operation;
	}

}
