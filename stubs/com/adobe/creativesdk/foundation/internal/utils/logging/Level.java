// Stands in for the Adobe SDK's log level.
package com.adobe.creativesdk.foundation.internal.utils.logging;

public enum Level {
    ERROR
}
