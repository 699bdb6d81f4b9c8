package jp.co.pelmetro.squaready;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION; on each broadcast it looks at the active
 * network and tells the observer whether it is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface Observer {
        void onConnect();

        void onDisconnect();
    }

    private final Observer mObserver;

    public ConnectivityReceiver(Observer observer) {
        mObserver = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            mObserver.onConnect();
        } else {
            mObserver.onDisconnect();
        }
    }
}
