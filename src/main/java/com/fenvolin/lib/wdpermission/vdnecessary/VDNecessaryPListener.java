package com.fenvolin.lib.wdpermission.vdnecessary;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Told how the request of the app's necessary permissions goes.
 */
public interface VDNecessaryPListener {

    /** Every necessary permission is granted. */
    void granted();

    /** The user agreed to the explanation; the request goes on. */
    void rationaleCommit(VDNecessaryPManager manager, View view);

    /** The user declined the explanation. */
    void dialogDeny(VDNecessaryPManager manager, View view);

    /** The user chose a button of the "never ask again" notice. */
    void neverAskAgainCommit(Context context, DialogInterface dialog, int which);

    /** The user chose a button of the "denied" notice. */
    void deniedCommit(VDNecessaryPManager manager, DialogInterface dialog, int which);
}
