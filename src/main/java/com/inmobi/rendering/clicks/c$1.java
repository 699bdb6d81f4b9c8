/*
 * Runs on its own thread. It loads a fresh h through b.a() and, unless h.f is set, builds an a
 * from the url, the stored boolean, false and c.j.a + 1, then passes it to the pinger through
 * c.access$3100.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

public final class c$1 extends Thread {
    final c pinger;
    final String url;
    final boolean followRedirects;

    public c$1(c pinger, String url, boolean followRedirects) {
        super();
        this.pinger = pinger;
        this.url = url;
        this.followRedirects = followRedirects;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a clickRequest = new a(this.url, this.followRedirects, false, c.j.a + 1);
                c.access$3100(this.pinger, clickRequest);
            }
        } catch (Exception e) {
        }
    }
}
