/*
 * Supplies a key name and its secret through two accessors.
 */
package com.jalnelix.android.lib.protocol.thor;

interface ThorCredentials {
    String getKeyName();

    String getKeySecret();
}
