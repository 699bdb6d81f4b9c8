package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

/**
 * Works like c$1 but passes a Map instead of a boolean. The constructor always sets val$c to true.
 */
final class c$2 extends Thread {
    final c this$0;
    final String val$a;
    final Map val$b;
    final boolean val$c;

    c$2(c pinger, String url, Map params) {
        super();
        this.this$0 = pinger;
        this.val$a = url;
        this.val$b = params;
        this.val$c = true;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                // The last argument is c.j.a + 1, so 0 gives 1.
                a clickRequest = new a(this.val$a, this.val$b, this.val$c, c.j.a + 1);
                String tag = c.a_3;
                StringBuilder append = new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging over HTTP");
                c.access$3100(this.this$0, clickRequest);
            }
        } catch (Exception e) {
            String tag = c.a_3;
            StringBuilder append2 = new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
            // Unlike c$1 and c$3, the caught exception is wrapped in com.inmobi.commons.core.d.b
            // and handed on.
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
