/*
 * Reports to the job queue whether the network can be used, optionally requiring Wi-Fi. It watches
 * connectivity broadcasts and pushes each new status to the one listener the queue sets.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.path.android.jobqueue.network.NetworkEventProvider;
import com.path.android.jobqueue.network.NetworkUtil;

/**
 * A wifi specific {@link NetworkUtil} implementation which also provides {@link NetworkEventProvider} interface
 * to notify the listener about network state changes.
 *
 */
public class WifiNetworkUtil implements NetworkUtil, NetworkEventProvider {
    private Listener listener;
    public WifiNetworkUtil(Context context) {
        // On each connectivity broadcast, the status is recomputed with isConnected. Broadcasts
        // that arrive before setListener is called are dropped.
        BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onNetworkChange(isConnected(context));
                }
            }
        };
        // Registers on the application context, so the receiver is tied to the app rather than to
        // the context passed in.
        context.getApplicationContext().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isWifiRequired = AppSettings.shouldAutoSendOnWifiOnly();
        boolean isWifi = true;
        // With the Wi-Fi-only setting on, any active network that is not Wi-Fi makes the result
        // false. Otherwise any network type is accepted.
        if (isWifiRequired) {
            if (netInfo != null&&
                    netInfo.getType()==ConnectivityManager.TYPE_WIFI)
                isWifi = true;
            else{
                isWifi = false;
            }
        }
        // Returns true only when there is an active network, it is connected or connecting, and it
        // meets the Wi-Fi rule.
        return !(netInfo == null || !netInfo.isConnectedOrConnecting()||!isWifi);
    }
}
