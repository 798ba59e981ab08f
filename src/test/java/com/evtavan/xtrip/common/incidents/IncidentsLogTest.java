package com.evtavan.xtrip.common.incidents;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.IncidentsLogicPublisher;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.user.UserData;

import org.junit.Test;

public class IncidentsLogTest {

    @Test
    public void routesExceptionsRegisteredByThePublisher() throws Exception {
        Environment.initTest();
        if (!Environment.isPublished(UserData.class))
            Environment.publish(new UserData(() -> "tester"));
        new IncidentsLogicPublisher().publish();

        StorageException forAdmin = new StorageException("save failed", Xeption.forAdmin("disk full"));
        assertTrue(IncidentsLog.isAdmin(forAdmin));
        assertFalse(IncidentsLog.isIgnore(forAdmin));
        assertTrue(IncidentsLog.isIgnore(new StorageException("save failed", Xeption.forEndUser("bad input"))));
        assertFalse(IncidentsLog.isAdmin(new StorageException("save failed", new IllegalStateException())));

        IncidentsLog.reportException("save failed", forAdmin);
        assertEquals("<<Context>>", forAdmin.getStackTrace()[0].getClassName());
    }
}
