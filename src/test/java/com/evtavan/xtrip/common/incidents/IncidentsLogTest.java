/*
 * Checks how IncidentsLog classifies and reports exceptions once the incidents logic is published,
 * and what its private message enrichment produces. Each test starts from a fresh test environment
 * with a UserData entry.
 */
package com.evtavan.xtrip.common.incidents;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.IncidentsLogicPublisher;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.user.UserData;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

public class IncidentsLogTest {

    @Before
    public void publishUserData() {
        Environment.initTest();
        // Guarded because UserData may already be published; the supplier gives the fixed user
        // name "tester".
        if (!Environment.isPublished(UserData.class))
            Environment.publish(new UserData(() -> "tester"));
    }

    @Test
    public void routesExceptionsRegisteredByThePublisher() throws Exception {
        new IncidentsLogicPublisher().publish();

        // Classification follows the cause: an admin Xeption makes an admin incident, an end-user
        // Xeption makes it ignored, and any other cause is not admin.
        StorageException forAdmin = new StorageException("save failed", Xeption.forAdmin("disk full"));
        assertTrue(IncidentsLog.isAdmin(forAdmin));
        assertFalse(IncidentsLog.isIgnore(forAdmin));
        assertTrue(IncidentsLog.isIgnore(new StorageException("save failed", Xeption.forEndUser("bad input"))));
        assertFalse(IncidentsLog.isAdmin(new StorageException("save failed", new IllegalStateException())));

        IncidentsLog.reportException("save failed", forAdmin);
        // Reporting rewrites the exception's own stack trace so its first frame is the <<Context>>
        // marker.
        assertEquals("<<Context>>", forAdmin.getStackTrace()[0].getClassName());
    }

    @Test
    public void stackTraceReportStartsWithContextFrames() throws Exception {
        // enrichMessage is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method enrich = IncidentsLog.class.getDeclaredMethod("enrichMessage", String.class);
        enrich.setAccessible(true);
        String report = (String) enrich.invoke(null, "report");
        assertTrue(report, report.startsWith("report\n\tat <<Context>>.ApplicationId("));
        assertFalse(report, report.contains("enrichMessage") || report.contains("getStackTrace"));
    }
}
