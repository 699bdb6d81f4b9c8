// Stands in for the Five ad SDK's interstitial (obfuscated names kept as the adapters call them): a()
// loads, b() and c() set the load and event listeners, d() shows a loaded ad, which opens nothing.
package l7;

import android.app.Activity;

public class i_2 implements h_2 {
    private final b_2.Ad ad;

    public i_2(Activity activity, String slotId) {
        ad = new b_2.Ad(this, slotId);
    }

    public void a() {
        ad.load();
    }

    public void b(j_2 listener) {
        ad.loadListener = listener;
    }

    public void c(n_2 listener) {
        ad.eventListener = listener;
    }

    public void d() {
        ad.show(true);
    }
}
