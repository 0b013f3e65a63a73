/*
 * Callback receiving the bytes uploaded so far and the total bytes expected.
 */
package com.fenvolin.lib.analysis.net.form;

public interface IUploadProgressListener {

    void updateProgress(long uploadedBytes, final long totalBytes);

}
