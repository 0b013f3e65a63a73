package com.jalnelix.android.wdb.business.ui.indicator;

import android.widget.LinearLayout;

/**
 * Sizes, drawables and animators of a banner's page indicator. A negative size or gravity means
 * "use the indicator's default"; a 0 resource id means "none".
 */
public class IndicatorConfig {
    public int width = -1;
    public int height = -1;
    public int margin = -1;
    public int animatorResId;
    public int animatorReverseResId;
    public int drawableResId;
    public int drawableUnselectedResId;
    public int orientation = LinearLayout.HORIZONTAL;
    public int gravity = -1;

    public static class ConfigBuilder {
        private final IndicatorConfig config = new IndicatorConfig();

        public ConfigBuilder width(int width) {
            config.width = width;
            return this;
        }

        public ConfigBuilder height(int height) {
            config.height = height;
            return this;
        }

        public ConfigBuilder margin(int margin) {
            config.margin = margin;
            return this;
        }

        public ConfigBuilder animatorResId(int animatorResId) {
            config.animatorResId = animatorResId;
            return this;
        }

        public ConfigBuilder animatorReverseResId(int animatorReverseResId) {
            config.animatorReverseResId = animatorReverseResId;
            return this;
        }

        public ConfigBuilder drawableResId(int drawableResId) {
            config.drawableResId = drawableResId;
            return this;
        }




        public IndicatorConfig build() {
            return config;
        }
    }
}
