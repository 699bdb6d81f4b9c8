/*
 * On its own thread, reads the current h settings through b.a(). While h.f is clear, it builds an
 * a request from the stored url and boolean and c.j.a + 1, then hands it to the pinger via
 * c.access$3100.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

/**
 * Same as c$1 except that the third argument to a is true.
 */
public final class c$3 extends Thread {
    final c pinger;
    final String url;
    final boolean followRedirects;

    public c$3(c pinger, String url, boolean followRedirects) {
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
                a clickRequest = new a(this.url, this.followRedirects, true, c.j.a + 1);
                c.access$3100(this.pinger, clickRequest);
            }
        } catch (Exception e) {
        }
    }
}
