/*
 * Watches network connectivity for activities and reports it both to a listener and on screen as a
 * snackbar. Each activity class has at most one registered receiver, kept in a static map keyed by
 * its simple class name. A connectivity broadcast runs checkConnectivity, which updates the single
 * static snackbar and passes the resulting state to the listener. registerReceiver and
 * unregisterReceiver are meant to be paired for the same activity instance.
 */
package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkUtils {

    private static final WhitelabelLogger log = WhitelabelLogger.forTag("WhitelabelUtils");

    /**
     * Keyed by getSimpleName, so two instances of one activity class share a slot, as would
     * different classes with the same simple name in different packages.
     */
    private static final Map<String, ConnectivityReceiver> receivers = new HashMap<>();

    /**
     * One snackbar is shared by every activity; checkConnectivity replaces it and
     * unregisterReceiver dismisses it.
     */
    private static Snackbar snackbar = null;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    /**
     * Keeps its activity so the snackbar shows there and so unregisterReceiver can match the exact
     * instance; listener is nulled on unregister, which onReceive checks.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {

        Activity activity;
        ConnectivityListener listener;

        ConnectivityReceiver(Activity activity, ConnectivityListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if (null != intent.getAction()) {
                    // Other actions are ignored; the filter in registerReceiver only asks for this
                    // one.
                    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        boolean connected = checkConnectivity(context, activity);
                        if (listener != null) {
                            listener.onConnectivityChanged(connected);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the active network and updates the snackbar as a side effect: a working link dismisses
     * the current one, a poor link shows a long one, and no link shows one that stays up. A
     * network that is still connecting returns false, yet shows no "no internet" snackbar.
     */
    public static boolean checkConnectivity(final Context context, final Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                // Connecting counts here so that a network still coming up is not reported as
                // missing.
                connected = netInfo.isConnectedOrConnecting();
                if (connected) {
                    if (snackbar != null) {
                        snackbar.dismiss();
                        snackbar = null;
                    }
                    // A link flagged as poor still counts as connected; the user only gets a
                    // warning with a shortcut to settings.
                    if (netInfo.getDetailedState() == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                        String networkMessage = activity.getString(R.string.error_poor_internet);
                        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), networkMessage, Snackbar.LENGTH_LONG).setAction("SETTINGS", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            }
                        });
                        snackbar.show();
                    }
                    return netInfo.isConnected();
                }
                // All other cases (such as IDLE) fall through to the "not connected" path
            }
        }
        // Reached when there is no connectivity service, no active network, or a network that is
        // neither connected nor connecting, so the method always returns false from here.
        String networkMessage = activity.getString(R.string.error_no_internet);
        // LENGTH_INDEFINITE keeps the warning up until a later connected check or
        // unregisterReceiver dismisses it.
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), networkMessage, Snackbar.LENGTH_INDEFINITE).setAction("SETTINGS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });
        snackbar.show();
        return connected;
    }

    /**
     * Same lookup as checkConnectivity but without any UI, and a network that is only connecting
     * counts as not connected.
     */
    public static boolean isConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo !=  null && netInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Replaces any receiver of the same activity class before registering the new one, so at most
     * one per class stays registered.
     */
    public static void registerReceiver(Activity activity, ConnectivityListener listener) {
        if (receivers.get(activity.getClass().getSimpleName()) != null) {
            // The old receiver is unregistered from the activity that registered it.
            unregisterReceiver(receivers.get(activity.getClass().getSimpleName()).activity);
        }
        ConnectivityReceiver receiver = new ConnectivityReceiver(activity, listener);
        // The map entry is stored before the system call, and an exception from registration is
        // ignored.
        receivers.put(activity.getClass().getSimpleName(), receiver);
        try {
            activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable tx) {
            // can't register receiver
        }
    }

    public static void unregisterReceiver(Activity activity) {
        try {
            // The shared snackbar is dismissed even when no receiver matches this activity.
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
            ConnectivityReceiver receiver = receivers.get(activity.getClass().getSimpleName());
            // A receiver of another instance of the same class is left registered.
            if (receiver != null && receiver.activity == activity) {
                // Cleared first so that a broadcast already delivered no longer reaches the
                // caller's listener.
                receiver.listener = null;
                receivers.remove(activity.getClass().getSimpleName());
                activity.unregisterReceiver(receiver);
            }
        } catch (Throwable tx) {
            // failures while unregistering are ignored
        }
    }
}
