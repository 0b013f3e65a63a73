/*
 * Holds nothing but a private constructor, so it cannot be instantiated.
 */
package com.qualator.lib.imagehunter;

public final class ImageHunterUtils {

    private ImageHunterUtils() {
    }
}
