package com.fenvolin.videolib.upload;

import java.io.File;

/**
 * Uploads a file in one request.
 */
public class WholeRequester extends AbstractRequester {

    private final File file;

    public WholeRequester(File file) {
        this.file = file;
    }

    public void startUpload(IUploadCallback callback) {
        submit(new WholeUploadTask(file, callback));
    }
}
