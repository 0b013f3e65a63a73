/*
 * Reports how one heartbeat ended: measured round-trip time, failure, or no network.
 */
package com.fenvolin.lib.link.network.heartbeat;

interface HeartBeatCallback {
	void onSuccess(long rtt);
	void onFailure();
	void onNetworkUnavailable();
}
