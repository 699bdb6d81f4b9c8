package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

/**
 * Works like c$1 but passes a Map instead of a boolean. The constructor always sets flag to true.
 */
final class c$2 extends Thread {
    final c pinger;
    final String url;
    final Map params;
    final boolean flag;

    c$2(c pinger, String url, Map params) {
        super();
        this.pinger = pinger;
        this.url = url;
        this.params = params;
        this.flag = true;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                // The last argument is c.j.a + 1, so 0 gives 1.
                a clickRequest = new a(this.url, this.params, this.flag, c.j.a + 1);
                c.access$3100(this.pinger, clickRequest);
            }
        } catch (Exception e) {
            // Unlike c$1 and c$3, the caught exception is wrapped in com.inmobi.commons.core.d.b
            // and handed on.
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
