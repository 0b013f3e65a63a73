package com.jalnelix.android.lib.protocol.upload;

/**
 * Batch results by file, in upload order. Files are told apart by instance, so the same path
 * uploaded twice keeps both results.
 */
class FileResultMap<K, V> extends EquivalenceKeyMap<K, V> {
}
