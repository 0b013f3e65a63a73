package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

/**
 * The environment features reported with gateway calls: E emulator, H hooked, P an HTTP proxy is
 * set, R rooted, W the traffic goes through a VPN.
 */
final class PreviewHost {
    private PreviewHost() {
    }

    static boolean hasFeatureE(Context context) {
        return ThorDetector.isEmulator(context);
    }

    static boolean hasFeatureH(Context context) {
        return ThorDetector.isHook(context);
    }

    static boolean hasFeatureP(Context context) {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }

    static boolean hasFeatureR(Context context) {
        return ThorDetector.isRoot(context);
    }

    static boolean hasFeatureW(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
