// Stands in for the InMobi SDK's config store: it fills a config from the one it holds.
package com.inmobi.commons.core.configs;

public class b {
    private static final b INSTANCE = new b();
    public final h stored = new h();

    public static b a() {
        return INSTANCE;
    }

    public void a(h config, Object listener) {
        config.f = stored.f;
    }
}
