/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.jalnelix.android.lib.media.materialbox.manager;

public class DownloadPlaceholder {
}
