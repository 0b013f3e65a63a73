/*
 * Memberless marker annotation; without @Retention it uses the default class-file retention.
 */
package com.jalnelix.android.lib.media.image.gpuimage;

public @interface GLThread {
}
