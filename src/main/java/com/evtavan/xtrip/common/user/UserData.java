/*
 * Answers who the current user is by delegating to the DataSource given at construction. get()
 * returns the published instance, cached once outside tests and looked up anew on each call in
 * tests.
 */
package com.evtavan.xtrip.common.user;

import com.evtavan.xtrip.common.Environment;

public class UserData {

	private final DataSource dataSource;
	
	private static class Holder {
		public static final UserData INSTANCE =  Environment.getPublished(UserData.class);
	}
	
	public static UserData get() {
		if (!Environment.isTest()) {
			return Holder.INSTANCE;
		}
		return Environment.getPublished(UserData.class);
	}

	public interface DataSource {
		
		String getCurrentUser();
	}
	
	public UserData(DataSource dataSource) {
		super();
		this.dataSource = dataSource;
	}
	
	public String getCurrentUser() {
		return dataSource.getCurrentUser();
	}
	
}
