// Stands in for the Five ad SDK's error codes (obfuscated name kept as the adapters import it).
package l7;

public enum f_2 {
    NETWORK_ERROR,
    NO_CACHED_AD,
    NO_FILL,
    BAD_APP_ID,
    BAD_SLOT_ID,
    INVALID_STATE,
    UNSUPPORTED_OS_VERSION,
    SUPPRESSED,
    CONTENT_UNAVAILABLE,
    STORAGE_ERROR,
    PLAYER_ERROR,
    INTERNAL_ERROR
}
