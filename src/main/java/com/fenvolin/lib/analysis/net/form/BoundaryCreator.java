/*
 * Generates a random UUID boundary once per instance and precomputes, as bytes in the platform
 * default charset, the part delimiter line and the closing delimiter line, each ending in CRLF.
 */
package com.fenvolin.lib.analysis.net.form;

import java.util.UUID;

class BoundaryCreator {

    private String mBoundary;
    private byte[] mBoundaryLine;
    private byte[] mBoundaryEnd;

    public BoundaryCreator() {
        mBoundary = UUID.randomUUID().toString();
        mBoundaryLine = ("--" + mBoundary + "\r\n").getBytes();
        mBoundaryEnd = ("--" + mBoundary + "--\r\n").getBytes();
    }

    public String getBoundary() {
        return mBoundary;
    }

    public byte[] getBoundaryLine() {
        return mBoundaryLine;
    }

    public byte[] getBoundaryEnd() {
        return mBoundaryEnd;
    }

}
