package com.jalnelix.android.lib.wdaccount.core.network;

/**
 * The network manager ACCoreConfig starts with: account requests go through the Thor gateway client.
 */
public class DefaultNetworkAdapter extends ThorNetworkAdapter {
}
