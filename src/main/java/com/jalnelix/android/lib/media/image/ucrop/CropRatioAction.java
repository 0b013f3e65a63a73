package com.jalnelix.android.lib.media.image.ucrop;

/**
 * The crop ratios of the ratio bar. The ordinal is what a saved crop keeps, so the order stays.
 * ORIGIN has ratio 0: the picture's own.
 */
public enum CropRatioAction {
    ORIGIN("origin", 0f),
    RATIO_1_1("1:1", 1f),
    RATIO_16_9("16:9", 16f / 9f),
    RATIO_9_16("9:16", 9f / 16f),
    RATIO_3_4("3:4", 3f / 4f),
    RATIO_4_3("4:3", 4f / 3f);

    private final String name;
    private final float ratio;

    CropRatioAction(String name, float ratio) {
        this.name = name;
        this.ratio = ratio;
    }

    public String getName() {
        return name;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The action saved under this ordinal; ORIGIN for an unknown one.
     */
    public static CropRatioAction getAction(int ordinal) {
        CropRatioAction[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ORIGIN;
    }
}
