/*
 * Holds per-call data sent with each service request: user, locale, tokens, time-zone data,
 * current time, and an optional client stack trace for server logs. get() builds a fresh instance
 * from the one published in Environment, so a caller can change its copy without touching the
 * shared instance. actionSource is fixed at construction, and every other field is set through a
 * setter.
 */
package com.evtavan.xtrip.common.rpc;

import com.evtavan.xtrip.common.Environment;

import java.io.Serializable;
import java.util.Locale;

public class ServiceInvocationContext implements Serializable {

    private static final long serialVersionUID = 6677661058474777058L;

    /**
     * Fields are assigned rather than cloned, so the Locale and auth token objects are shared with
     * the published instance. clientStacktrace is not copied, so a context returned by get()
     * always starts with it null.
     */
    public static ServiceInvocationContext get() {
        ServiceInvocationContext sharedInstance = Environment.getPublished(ServiceInvocationContext.class);
        // actionSource is final and can only be set through the constructor, which is why it is
        // passed here instead of being assigned like the other fields.
        ServiceInvocationContext result = new ServiceInvocationContext(sharedInstance.getActionSource());
        result.user = sharedInstance.user;
        result.locale = sharedInstance.locale;
        result.authToken = sharedInstance.authToken;
        result.checkSumCommonPlugins = sharedInstance.checkSumCommonPlugins;
        result.sessionToken = sharedInstance.sessionToken;
        result.timezoneDataVersion = sharedInstance.timezoneDataVersion;
        result.timezone = sharedInstance.timezone;
        result.currentTime = sharedInstance.currentTime;
        return result;
    }


    private String user;
    private Locale locale;
    private Serializable authToken;
    private String checkSumCommonPlugins;
    private String sessionToken;
    private String timezoneDataVersion;
    private String timezone;
    private long currentTime;
    /**
     * This is null when the no-argument constructor was used.
     */
    private final Object actionSource;

    /**
     * Данное поле предназначено исключительно для передачи стектрейса клиента в лог сервера.
     * Значение этого поля в принципе не следует использовать в рантайме,
     * используйте для получения стектрейса ServiceInvocationLoggingHelper.getThreadLocalClientStacktrace().
     */
    private String clientStacktrace;

    public Object getActionSource() {
        return actionSource;
    }


    public ServiceInvocationContext(Object actionSource) {
        this.actionSource = actionSource;
    }

    /**
     * All other fields keep their Java defaults (null, and zero for currentTime) until a setter is
     * called.
     */
    public ServiceInvocationContext() {
        this.actionSource = null;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale value) {
        this.locale = value;
    }

    public Serializable getAuthToken() {
        return authToken;
    }

    public void setAuthToken(Serializable value) {
        this.authToken = value;
    }

    public String getCheckSumCommonPlugins() {
        return checkSumCommonPlugins;
    }

    public void setCheckSumCommonPlugins(String value) {
        this.checkSumCommonPlugins = value;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String value) {
        this.sessionToken = value;
    }

    public String getTimezoneDataVersion() {
        return timezoneDataVersion;
    }

    public void setTimezoneDataVersion(String value) {
        this.timezoneDataVersion = value;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String value) {
        this.timezone = value;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long value) {
        this.currentTime = value;
    }

    public String getClientStacktrace() {
        return clientStacktrace;
    }

    public void setClientStacktrace(String value) {
        this.clientStacktrace = value;
    }

}
