package com.fenvolin.net.upload;

/**
 * The base that upload listeners extend.
 */
public abstract class BaseUploadListener implements UploadListener {
}
