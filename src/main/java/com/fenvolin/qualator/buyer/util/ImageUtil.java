package com.fenvolin.qualator.buyer.util;

/**
 * Utility class for bitmap
 */
public class ImageUtil {

    public enum ScalingLogic {
        CROP, FIT
    }
}
