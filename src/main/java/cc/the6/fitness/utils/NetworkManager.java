/*
 * Gives one lazily created shared instance whose isDataUp asks the system ConnectivityManager for
 * the active network. No state is kept, so every call reads the connection as it is now.
 */
package cc.the6.fitness.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.the6.fitness.ECPApplication;

/**
 * Answers whether a data connection is up, from the application context.
 */
public class NetworkManager {

    private static NetworkManager instance;

    public static NetworkManager instance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * True when the active network is connected; false without one.
     */
    public boolean isDataUp() {
        // The application context is used, so no Activity is held by the system service lookup.
        ConnectivityManager cm = (ConnectivityManager) ECPApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
