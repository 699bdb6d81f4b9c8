// Stands in for the Five ad SDK's banner view (obfuscated names kept as the adapters call them): a()
// loads; once loaded, the banner shows while it is attached to a window and closes when detached.
package l7;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout implements h_2 {
    private final b_2.Ad ad;

    public e_2(Context context, String slotId, int widthPx) {
        super(context);
        ad = new b_2.Ad(this, slotId);
        setLayoutParams(new LayoutParams(widthPx, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadListener(j_2 listener) {
        ad.loadListener = listener;
    }

    public void setViewEventListener(n_2 listener) {
        ad.eventListener = listener;
    }

    public void a() {
        ad.load();
    }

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
}
