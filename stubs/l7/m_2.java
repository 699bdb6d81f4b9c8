// Stands in for the Five ad SDK's rewarded video (obfuscated names kept as the adapters call them):
// a() gives the state, b() loads, c() and d() set the load and event listeners, e() shows a loaded ad
// (opening nothing) and tells whether it did.
package l7;

import android.app.Activity;

public class m_2 implements h_2 {
    private final b_2.Ad ad;

    public m_2(Activity activity, String slotId) {
        ad = new b_2.Ad(this, slotId);
    }

    public l_2 a() {
        return ad.state;
    }

    public void b() {
        ad.load();
    }

    public void c(j_2 listener) {
        ad.loadListener = listener;
    }

    public void d(n_2 listener) {
        ad.eventListener = listener;
    }

    public boolean e(Activity activity) {
        return ad.show(true);
    }
}
