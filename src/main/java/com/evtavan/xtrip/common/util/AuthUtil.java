package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for the server session authorising    
 */
public final class AuthUtil {

	/** The system property that holds the token key; tokens are neither built nor read without it. */
	private static final String SKEY_PROPERTY = AuthUtil.class.getName() + ".key";
	private final static Logger log = LoggerFactory.getLogger(AuthUtil.class);

	/**
	 * Retrieve user name and password from the encrypted token object
	 * 
	 * @param tokenObj - an encrypted token object
	 * @return an array consisted of 2 strings (a user name and a password) 
	 * 		or null if the input token is invalid (user name and/or password is blank) 
	 */
	public static String[] decryptToken(Serializable tokenObj) {
		if(Objects.isNull(tokenObj)) return null;
		String token = (String)tokenObj;
		if(TextUtil.isBlank(token)) {
			if(log.isErrorEnabled()) log.error("auth token is blank");
			return null;
		}
		String[] arr;
		try {
			String decrypted = DesUtil.decrypt(getKey(), token); // username|password
			arr = decrypted.split("\\|", 2);
		} catch (Exception e) {
			if(log.isErrorEnabled()) log.error("token decrypting failed", e);
			return null;
		} 
		if(arr != null && arr.length == 2 && !TextUtil.isBlank(arr[0]) && !TextUtil.isBlank(arr[1]))
			return arr;
		if(log.isErrorEnabled()) log.error("auth token has invalid format");
		return null;
	} //-------------------------------------------------------------------------------------
	
	/**
	 * Build an encrypted token from the user name and password
	 * 
	 * @param userName - a user name
	 * @param password - a password
	 * @return the encrypted token
	 */
	public static String buildAuthToken(String userName, char[] password) throws Exception {
		return DesUtil.encrypt(getKey(), userName + '|' + String.valueOf(password));
	} //-------------------------------------------------------------------------------------	
	
	private static char[] getKey() {
		String key = System.getProperty(SKEY_PROPERTY);
		if (TextUtil.isBlank(key)) throw new IllegalStateException("no auth token key: system property " + SKEY_PROPERTY + " is not set");
		return key.toCharArray();
	}

}
