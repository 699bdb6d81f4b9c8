// Stands in for the Five ad SDK's load listener (obfuscated name kept as the adapters import it).
package l7;

public interface j_2 {
    void onFiveAdLoad(h_2 ad);

    void onFiveAdLoadError(h_2 ad, f_2 errorCode);
}
