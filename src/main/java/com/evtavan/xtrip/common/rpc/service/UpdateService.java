/*
 * Declares a deprecated API for fetching an update index file and file contents as byte arrays.
 * The getFile overloads pick a file by path, or by folder and id, and can read length bytes
 * starting at an offset.
 */
package com.evtavan.xtrip.common.rpc.service;

import com.evtavan.xtrip.common.rpc.ServiceException;
import com.evtavan.xtrip.common.rpc.ServiceInvocationContext;
import com.evtavan.xtrip.common.update.UpdateIndexFile;

@Deprecated
public interface UpdateService {

    UpdateIndexFile getUpdateIndexFile(ServiceInvocationContext ctx) throws ServiceException;

    byte[] getFile(ServiceInvocationContext ctx, String path) throws ServiceException;

    byte[] getFile(ServiceInvocationContext ctx, String path, int offsetFrom, int length) throws ServiceException;

    byte[] getFile(ServiceInvocationContext ctx, String folder, String id, int offsetFrom, int length) throws ServiceException;


}
