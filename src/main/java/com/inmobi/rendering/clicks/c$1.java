package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

/**
 * Runs one click request on its own thread. Any Exception is caught in run, so it does not reach
 * the thread's uncaught handler.
 */
public final class c$1 extends Thread {
    final c val$c;
    final String val$a;
    final boolean val$b;

    public c$1(c pinger, String url, boolean followRedirects) {
        super();
        this.val$c = pinger;
        this.val$a = url;
        this.val$b = followRedirects;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                // The third argument is false here and true in c$3. The last argument is c.j.a +
                // 1, so 3 gives 4.
                a clickRequest = new a(this.val$a, this.val$b, false, c.j.a + 1);
                String tag = c.a_3;
                StringBuilder append = new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging over HTTP");
                c.access$3100(this.val$c, clickRequest);
            }
        } catch (Exception e) {
            String tag = c.a_3;
            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
        }
    }
}
