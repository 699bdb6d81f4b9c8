// Stands in for the InMobi SDK's error reporter: it keeps the events reported to it.
package com.inmobi.commons.core.d;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final c INSTANCE = new c();
    public final List<b> reported = new ArrayList<>();

    public static c a() {
        return INSTANCE;
    }

    public void a(b event) {
        reported.add(event);
    }
}
