// Stands in for the Five ad SDK's common ad type (obfuscated name kept as the adapters import it),
// which its listeners receive.
package l7;

public interface h_2 {
}
