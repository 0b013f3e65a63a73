/*
 * Subclass of androidx FileProvider that adds no behavior; all file sharing comes from
 * FileProvider itself.
 */
package com.fenvolin.lib.im.db;

import androidx.core.content.FileProvider;

public class IMFileContentProvider extends FileProvider {
}
