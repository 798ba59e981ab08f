/*
 * Declares a deprecated login call that takes the password as a char array and returns a
 * Serializable result.
 */
package com.evtavan.xtrip.common.rpc.service;

import com.evtavan.xtrip.common.rpc.ServiceException;
import com.evtavan.xtrip.common.rpc.ServiceInvocationContext;

import java.io.Serializable;

@Deprecated
public interface AuthService {

    Serializable login(ServiceInvocationContext ctx, String username, char[] password) throws ServiceException;

}
