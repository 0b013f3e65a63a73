// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk;

public enum WindMillConsentStatus {
    UNKNOWN, ACCEPT, DENIED
}
