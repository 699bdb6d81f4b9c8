package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

/**
 * Same as c$1 except that the third argument to a is true and the messages mention WebView.
 */
public final class c$3 extends Thread {
    final c val$c;
    final String val$a;
    final boolean val$b;

    public c$3(c pinger, String url, boolean followRedirects) {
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
            // Nothing is sent while config.f is true. It is read only after config has been passed
            // to b.a().a.
            if (!config.f) {
                a clickRequest = new a(this.val$a, this.val$b, true, c.j.a + 1);
                String tag = c.a_3;
                StringBuilder append = new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging in WebView");
                c.access$3100(this.val$c, clickRequest);
            }
        } catch (Exception e) {
            String tag = c.a_3;
            StringBuilder append2 = new StringBuilder("SDK encountered unexpected error in pinging click over WebView; ").append(e.getMessage());
        }
    }
}
