/*
 * Constant numeric ids for custom dynamic views, plus the attribute name strings those views read.
 */
package com.jalnelix.android.lib.vdynamic.config;

public class CustomViewID {

    /**
     * The view ids are not consecutive, so a new id has to be checked against all four existing
     * ones to avoid a clash.
     */
    public static final int VIEW_ID_VDPriceText = 1011;
    public static final int VIEW_ID_VDFormatNumText = 1012;
    public static final int VIEW_ID_VDPriorityLayout = 1018;
    public static final int VIEW_ID_VDText = 1019;

    /**
     * Each attribute value is spelled the same as the constant's suffix after ATTR_ID_.
     */
    public static final String ATTR_ID_priority = "priority";
    public static final String ATTR_ID_maxWidth = "maxWidth";
    public static final String ATTR_ID_maxEms = "maxEms";
    public static final String ATTR_ID_unitTag = "unitTag";
    public static final String ATTR_ID_failureImage = "failureImage";
    public static final String ATTR_ID_placeholderImage = "placeholderImage";
    public static final String ATTR_ID_resizeMode = "resizeMode";
    public static final String ATTR_ID_roundAsCircle = "roundAsCircle";
    public static final String ATTR_ID_showZero = "showZero";
    public static final String ATTR_ID_overlayImage = "overlayImage";
}
