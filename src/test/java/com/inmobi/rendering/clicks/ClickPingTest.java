/*
 * Checks the same three click-ping threads with assertions: the exact requests they hand to the
 * pinger, that nothing is handed over while the config flag f is set, and that of the three only
 * c$2 reports the exception thrown by the pinger's list.
 */
package com.inmobi.rendering.clicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ClickPingTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    final List<a> pinged = new ArrayList<>();

    @Before
    public void reset() {
        // Singleton state survives between tests, so the flag, the reported errors and c.j.a are
        // reset before each one.
        com.inmobi.commons.core.configs.b.a().stored.f = false;
        com.inmobi.commons.core.d.c.a().reported.clear();
        c.j.a = 0;
    }

    @Test
    public void eachThreadHandsItsRequestToThePinger() throws Exception {
        c.j.a = 3;
        ClickPingExample.runAll(new c(pinged));
        // Compares the list's toString, so the order of the three entries and the text of every
        // field must match exactly.
        assertEquals("[http://127.0.0.1/click1 followRedirects=true flag=false params=null retries=4,"
                + " http://127.0.0.1/click2 followRedirects=null flag=true params={impressionId=42} retries=4,"
                + " http://127.0.0.1/click3 followRedirects=false flag=true params=null retries=4]", pinged.toString());
    }

    @Test
    public void clicksOffInTheConfigHandOverNothing() throws Exception {
        com.inmobi.commons.core.configs.b.a().stored.f = true;
        ClickPingExample.runAll(new c(pinged));
        assertTrue(pinged.isEmpty());
    }

    @Test
    public void onlyC2ReportsAFailedHandOver() throws Exception {
        IllegalStateException failure = new IllegalStateException("pinger stopped");
        ClickPingExample.runAll(new c(new ArrayList<a>() {
            @Override
            public boolean add(a request) {
                throw failure;
            }
        }));
        assertEquals(1, com.inmobi.commons.core.d.c.a().reported.size());
        // AssertionError's equals here falls back to identity, so the very object thrown from add
        // must be the one reported.
        assertEquals(failure, com.inmobi.commons.core.d.c.a().reported.get(0).error);
    }
}
