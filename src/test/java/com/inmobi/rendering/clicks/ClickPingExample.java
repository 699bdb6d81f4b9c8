/*
 * Drives three click-ping thread classes against a pinger built on a caller-supplied list and
 * prints what gets handed over in three setups: clicks enabled with c.j.a at 3, clicks turned off
 * through the stored config flag f, and a list whose add throws. The threads run one at a time, so
 * the printed order follows the argument order. The reported list and the stored config are shared
 * singletons, so this code sets and clears them by hand.
 */
package com.inmobi.rendering.clicks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Plays the SDK's part: runs each click-ping thread and prints what reached the pinger. */
public class ClickPingExample {
    static final Map<String, String> PARAMS = Collections.singletonMap("impressionId", "42");

    /**
     * Each thread is started and then joined before the next one starts, so runs never overlap and
     * the list sees requests in argument order.
     */
    static void ping(Thread... threads) throws InterruptedException {
        for (Thread t : threads) {
            t.start();
            t.join();
        }
    }

    static void runAll(c pinger) throws InterruptedException {
        ping(new c$1(pinger, "http://127.0.0.1/click1", true),
                new c$2(pinger, "http://127.0.0.1/click2", PARAMS),
                new c$3(pinger, "http://127.0.0.1/click3", false));
    }

    @Test
    public void run() throws Exception {
        // Errors from earlier runs live on in the singleton, so they are cleared first.
        com.inmobi.commons.core.d.c.a().reported.clear();
        c.j.a = 3;
        List<a> pinged = new ArrayList<>();
        runAll(new c(pinged));
        System.out.println("clicks on, c.j.a = 3: c$1, c$2, c$3 hand over");
        for (a request : pinged) {
            System.out.println("  " + request);
        }

        pinged.clear();
        com.inmobi.commons.core.configs.b.a().stored.f = true;
        runAll(new c(pinged));
        System.out.println("clicks off in the config: " + pinged.size() + " requests reached the pinger");
        // Reset so that the failing run below reaches the pinger instead of being stopped by the
        // config.
        com.inmobi.commons.core.configs.b.a().stored.f = false;

        // Every add throws, so each hand-over fails at the list.
        c failing = new c(new ArrayList<a>() {
            @Override
            public boolean add(a request) {
                throw new IllegalStateException("pinger stopped");
            }
        });
        List<com.inmobi.commons.core.d.b> reported = com.inmobi.commons.core.d.c.a().reported;
        ping(new c$1(failing, "http://127.0.0.1/click1", true), new c$3(failing, "http://127.0.0.1/click3", false));
        System.out.println("handing over throws: c$1 and c$3 report " + reported.size() + " errors");
        ping(new c$2(failing, "http://127.0.0.1/click2", PARAMS));
        // Index 0 is c$2's entry only while c$1 and c$3 add nothing, which ClickPingTest asserts.
        System.out.println("  c$2 reports " + reported.get(0).error);
    }
}
