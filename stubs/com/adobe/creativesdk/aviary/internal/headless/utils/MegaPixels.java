// Stands in for the Adobe Creative SDK image editor's output sizes.
package com.adobe.creativesdk.aviary.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
