package com.fenvolin.videolib.upload;

/**
 * One chunk of a chunked upload: its part number (from 1), where it starts in the file, the md5 of the bytes sent,
 * and the upload's id and key from the init answer.
 */
public class FileChunk {
    public int index;
    public long offset;
    public String md5;
    public String uploadId;
    public String uploadKey;
}
