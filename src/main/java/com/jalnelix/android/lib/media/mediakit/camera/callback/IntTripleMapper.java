/*
 * Function interface that maps three int values to one int.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

public interface IntTripleMapper {

    int map(int first, int second, int third);
}
