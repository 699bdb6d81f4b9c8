// Stands in for the Five ad SDK's entry class (obfuscated name kept as the adapters import it): a()
// initializes the SDK for a non-empty app id, b() tells whether it is. No ad server is asked: an ad
// loads for any non-empty slot id once the SDK is initialized, and a shown ad reports start,
// impression and close. Every result and event reaches its listener on the main thread.
package l7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static boolean initialized;

    public static void a(Context context, String appId) {
        if (!appId.isEmpty()) {
            initialized = true;
        }
    }

    public static boolean b() {
        return initialized;
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** One ad's slot, listeners and state; the ad classes hand their calls to it. */
    static final class Ad {
        private final h_2 owner;
        private final String slotId;
        j_2 loadListener;
        n_2 eventListener;
        l_2 state = l_2.NOT_LOADED;

        Ad(h_2 owner, String slotId) {
            this.owner = owner;
            this.slotId = slotId;
        }

        void load() {
            f_2 error = !initialized ? f_2.INVALID_STATE
                    : slotId == null || slotId.isEmpty() ? f_2.BAD_SLOT_ID : null;
            post(() -> {
                state = error == null ? l_2.LOADED : l_2.ERROR;
                if (loadListener == null) {
                    return;
                }
                if (error == null) {
                    loadListener.onFiveAdLoad(owner);
                } else {
                    loadListener.onFiveAdLoadError(owner, error);
                }
            });
        }

        /**
         * Shows a loaded ad: start and impression, and for a full-screen ad then close. A view's
         * ad shows again after a close. False when there is nothing to show.
         */
        boolean show(boolean fullScreen) {
            if (state != l_2.LOADED && (fullScreen || state != l_2.CLOSED)) {
                return false;
            }
            state = l_2.SHOWING;
            post(() -> {
                if (eventListener != null) {
                    eventListener.onFiveAdStart(owner);
                    eventListener.onFiveAdImpression(owner);
                }
                if (fullScreen) {
                    close();
                }
            });
            return true;
        }

        void close() {
            if (state != l_2.SHOWING) {
                return;
            }
            state = l_2.CLOSED;
            post(() -> {
                if (eventListener != null) {
                    eventListener.onFiveAdClose(owner);
                }
            });
        }
    }
}
