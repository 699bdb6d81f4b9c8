// Stands in for the InMobi SDK's click pinger: it keeps the requests handed to it and sends nothing.
// (No anonymous classes here: their c$1.class would clash with the threads c$1..c$3.)
package com.inmobi.rendering.clicks;

import java.util.List;

public class c {
    static String a_3 = "c";
    public static Retries j = new Retries();
    final List<a> requests;

    public c(List<a> requests) {
        this.requests = requests;
    }

    static void access$3100(c pinger, a request) {
        pinger.requests.add(request);
    }

    public static class Retries {
        public int a;
    }
}
