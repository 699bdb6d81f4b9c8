// Stands in for the Five ad SDK's native ad (obfuscated names kept as the adapters call them): f()
// loads, h() and i() set the load and event listeners. The ad's texts name its slot (no ad server is
// asked); its main view, as wide as asked, shows the loaded ad while attached to a window.
package l7;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class k_2 implements h_2 {
    private final b_2.Ad ad;
    private final String slotId;
    private final View mainView;

    public k_2(Context context, String slotId, int videoViewWidth) {
        ad = new b_2.Ad(this, slotId);
        this.slotId = slotId;
        mainView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                ad.show(false);
            }

            @Override
            protected void onDetachedFromWindow() {
                ad.close();
                super.onDetachedFromWindow();
            }
        };
        mainView.setLayoutParams(new ViewGroup.LayoutParams(videoViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void f() {
        ad.load();
    }

    public void h(j_2 listener) {
        ad.loadListener = listener;
    }

    public void i(n_2 listener) {
        ad.eventListener = listener;
    }

    public String getAdTitle() {
        return "Five ad for slot " + slotId;
    }

    public String getDescriptionText() {
        return "A native ad of slot " + slotId;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getAdvertiserName() {
        return "Five";
    }

    public View getAdMainView() {
        return mainView;
    }
}
