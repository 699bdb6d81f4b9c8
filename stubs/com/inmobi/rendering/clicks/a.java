// Stands in for the InMobi SDK's click request: it keeps what it is built with.
package com.inmobi.rendering.clicks;

import java.util.Map;

public class a {
    final String b;
    final Boolean followRedirects;
    final Map params;
    final boolean flag;
    final int retries;

    a(String url, boolean followRedirects, boolean flag, int retries) {
        this(url, followRedirects, null, flag, retries);
    }

    a(String url, Map params, boolean flag, int retries) {
        this(url, null, params, flag, retries);
    }

    private a(String url, Boolean followRedirects, Map params, boolean flag, int retries) {
        this.b = url;
        this.followRedirects = followRedirects;
        this.params = params;
        this.flag = flag;
        this.retries = retries;
    }

    @Override
    public String toString() {
        return b + " followRedirects=" + followRedirects + " flag=" + flag + " params=" + params + " retries=" + retries;
    }
}
