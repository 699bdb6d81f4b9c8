// Stands in for the Five ad SDK's view event listener (obfuscated name kept as the adapters import it).
package l7;

public interface n_2 {
    void onFiveAdViewError(h_2 ad, f_2 errorCode);

    void onFiveAdClick(h_2 ad);

    void onFiveAdClose(h_2 ad);

    void onFiveAdStart(h_2 ad);

    void onFiveAdPause(h_2 ad);

    void onFiveAdResume(h_2 ad);

    void onFiveAdViewThrough(h_2 ad);

    void onFiveAdReplay(h_2 ad);

    void onFiveAdImpression(h_2 ad);

    void onFiveAdStall(h_2 ad);

    void onFiveAdRecover(h_2 ad);
}
