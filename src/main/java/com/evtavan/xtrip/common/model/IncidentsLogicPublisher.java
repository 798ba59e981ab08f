/*
 * Registers with IncidentsLog, each time publish runs, how the model's exception types are broken
 * down and which Xeption instances match the ignore rule and the admin rule.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.Publisher;
import com.evtavan.xtrip.common.incidents.IncidentsLog;

public class IncidentsLogicPublisher implements Publisher {

    @Override
    public void publish() throws Exception {
        IncidentsLog.registerExceptionDecomposer(IntegrationBusException.class, IncidentsLog.STANDARD_EXCEPTION_DECOMPOSER);

        IncidentsLog.registerExceptionDecomposer(StorageException.class, IncidentsLog.STANDARD_EXCEPTION_DECOMPOSER);
        // A MulticallException breaks down into a stream of its subroute exceptions. When none are
        // recorded, the function returns null, not an empty stream.
        IncidentsLog.registerExceptionDecomposer(MulticallException.class, t -> {
            MulticallException me = (MulticallException) t;
            return !me.<Throwable>getSubrouteExceptions().isEmpty()
                    ? me.<Throwable>getSubrouteExceptions().values().stream() : null;
        });

        IncidentsLog.registerExceptionIgnoreRule(Xeption.class, t -> ((Xeption) t).getEndUserMessage() != null);
        IncidentsLog.registerExceptionAdminRule(Xeption.class, t -> ((Xeption) t).getAdminMessage() != null);
    }

}
