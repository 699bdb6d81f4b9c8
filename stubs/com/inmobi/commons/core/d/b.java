// Stands in for the InMobi SDK's error event: it wraps the exception caught.
package com.inmobi.commons.core.d;

public class b {
    public final Exception error;

    public b(Exception error) {
        this.error = error;
    }
}
