/*
 * Callback pair a banner calls when shown and when dismissed.
 */
package com.jalnelix.android.wdb.push.notify;

import com.jalnelix.android.wdb.push.PushData;

interface PushNotifyListener {

    void onShown(PushData pushData);

    void onDismissed(PushData pushData);
}
