// Stands in for the Five ad SDK's ad states (obfuscated name kept as the adapters import it).
package l7;

public enum l_2 {
    NOT_LOADED,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR
}
