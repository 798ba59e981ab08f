/*
 * Carries a service failure as a checked exception. When built from a cause, it looks for the
 * nearest Xeption in the cause chain and takes that Xeption's end-user message, or failing that
 * its admin message, as its own message. It records which of the two messages exist and keeps the
 * cause's stack trace as text in details. getMessage joins the message and details, and
 * getUserMessage exposes the message only when it came from an end-user text.
 */
package com.evtavan.xtrip.common.rpc;

import com.evtavan.xtrip.common.incidents.IncidentsHelper;
import com.evtavan.xtrip.common.incidents.IncidentsIgnorableException;
import com.evtavan.xtrip.common.incidents.IncidentsLog;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Date;
import java.util.Optional;

public class ServiceException extends Exception implements IncidentsIgnorableException {
    private static final long serialVersionUID = -4089375376786918196L;
    private String details;
    private final Date date = new Date();
    private final boolean ignoreIncidents;
    private final boolean forUser;
    private final boolean forAdmin;

    public ServiceException(final String message) {
        super(message);
        this.ignoreIncidents = false;
        this.forUser = false;
        this.forAdmin = false;
    }

    /**
     * The flag is stored as ignoreIncidents as it stands, and the user and admin flags stay false.
     */
    public ServiceException(final String message, final boolean server) {
        super(message);
        this.ignoreIncidents = server;
        this.forUser = false;
        this.forAdmin = false;
    }

    public ServiceException(String message, Throwable thr) {
        // Example: if the Xeption has only an admin message A, the message is A. If it has both
        // messages, the end-user one wins. If it has neither, or there is no Xeption, the caller's
        // message is used.
        super(Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getAdminMessage()!=null || xe.getEndUserMessage()!=null)
                .map(xe -> xe.getEndUserMessage()!=null ? xe.getEndUserMessage().toString() : xe.getAdminMessage().toString())
                .orElse(message));
        this.forUser = Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getEndUserMessage()!=null)
                .map(xe -> Boolean.TRUE)
                .orElse(Boolean.FALSE);
        this.forAdmin = Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getAdminMessage()!=null)
                .map(xe -> Boolean.TRUE)
                .orElse(Boolean.FALSE);
        // The cause survives only as this trace text, because super is never given the Throwable,
        // so getCause() returns null.
        this.details = TextUtil.getExceptionStackTrace(thr);
        ignoreIncidents = IncidentsLog.isIgnore(thr);
    }

    public ServiceException(Throwable thr) {
        // This works like the two-argument constructor, except that without a usable Xeption the
        // message is null, which getMessage renders as "message: [null]".
        super(Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getAdminMessage()!=null || xe.getEndUserMessage()!=null)
                .map(xe -> xe.getEndUserMessage()!=null ? xe.getEndUserMessage().toString() : xe.getAdminMessage().toString())
                .orElse(null));
        this.forUser = Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getEndUserMessage()!=null)
                .map(xe -> Boolean.TRUE)
                .orElse(Boolean.FALSE);
        this.forAdmin = Optional.ofNullable(IncidentsHelper.findCause(thr, Xeption.class))
                .filter(xe -> xe.getAdminMessage()!=null)
                .map(xe -> Boolean.TRUE)
                .orElse(Boolean.FALSE);
        this.details = TextUtil.getExceptionStackTrace(thr);
        ignoreIncidents = IncidentsLog.isIgnore(thr);
    }

    public String getDetails() {
        return details;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean isIgnoreIncidents() {
        return ignoreIncidents;
    }

    public boolean isForUser() {
        return forUser;
    }

    public boolean isForAdmin() {
        return forAdmin;
    }

    public String getUserMessage() {
        // This returns null when the message came from an admin text or from the caller's own
        // string.
        return forUser ? super.getMessage() : null;
    }

    @Override
    public String getMessage() {
        // The message-only constructors leave details null, so the plain message comes back.
        // Otherwise message A with trace T gives "message: A, details: T".
        if(details==null) {
            return super.getMessage();
        }
        if(super.getMessage()==null) {
            return TextUtil.concat("message: [null], details: ", details);
        }
        return TextUtil.concat("message: ", super.getMessage(), ", details: ", details);
    }

}
