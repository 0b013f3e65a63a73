package com.fenvolin.lib.im.db;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass; all file-sharing behaviour comes from FileProvider.
 */
public class IMFileContentProvider extends FileProvider {
}
