// Stands in for the InMobi SDK's config; f says clicks are off.
package com.inmobi.commons.core.configs;

public class h {
    public boolean f;
}
