package com.fenvolin.videolib.upload;

/**
 * One upload request, run on the requester's worker; cancel() says whether there was a call to stop.
 */
public interface IUploadTask extends Runnable {

    boolean cancel();
}
