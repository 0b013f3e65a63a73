package com.jalnelix.android.wdb.homepage.widget;

/**
 * Look of the banner dots of WDBannerIndicator. A size of -1 and a gravity of -1 leave the
 * indicator's defaults; resource ids of 0 mean none.
 */
public class IndicatorConfig {
    public int width = -1;
    public int height = -1;
    public int margin = -1;
    public int animatorId;
    public int reverseAnimatorId;
    public int drawableId;
    public int unselectedDrawableId;
    public int orientation;
    public int gravity = -1;

    public static class Builder {
        private final IndicatorConfig config = new IndicatorConfig();

        public Builder width(int width) {
            config.width = width;
            return this;
        }

        public Builder height(int height) {
            config.height = height;
            return this;
        }

        public Builder margin(int margin) {
            config.margin = margin;
            return this;
        }

        public Builder animator(int animatorId) {
            config.animatorId = animatorId;
            return this;
        }

        public Builder animatorReverse(int reverseAnimatorId) {
            config.reverseAnimatorId = reverseAnimatorId;
            return this;
        }

        public Builder drawable(int drawableId) {
            config.drawableId = drawableId;
            return this;
        }

        public Builder drawableUnselected(int unselectedDrawableId) {
            config.unselectedDrawableId = unselectedDrawableId;
            return this;
        }

        public Builder orientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder gravity(int gravity) {
            config.gravity = gravity;
            return this;
        }

        public IndicatorConfig build() {
            return config;
        }
    }
}
