package com.jalnelix.android.wdb.business.common.network.rx;

import com.jalnelix.vap.android.Status;

/** A failed gateway call carried through an error stream, with the status the server gave. */
public class VapNetException extends Exception {
    private final Status status;

    public VapNetException(Status status) {
        super(status == null ? null : String.valueOf(status));
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
