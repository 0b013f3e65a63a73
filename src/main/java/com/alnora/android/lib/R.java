package com.alnora.android.lib;

public final class R {
    private R() {
    }
    public static final class string {
        public static final int app_name = 2131886262;

        private string() {
        }
    }

    public static final class id {
        public static final int left = 2131362472;
        public static final int layDown = 2131362447;
        public static final int pullOut = 2131362758;
        public static final int right = 2131362813;

        private id() {
        }
    }

    public static final class attr {
        public static final int bga_sil_bottomMode = 2130968707;
        public static final int bga_sil_springDistance = 2130968708;
        public static final int bga_sil_swipeAble = 2130968709;
        public static final int bga_sil_swipeDirection = 2130968710;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] BGASwipeItemLayout = new int[]{2130968707, 2130968708, 2130968709, 2130968710};
        public static final int BGASwipeItemLayout_bga_sil_bottomMode = 0;
        public static final int BGASwipeItemLayout_bga_sil_springDistance = 1;
        public static final int BGASwipeItemLayout_bga_sil_swipeAble = 2;
        public static final int BGASwipeItemLayout_bga_sil_swipeDirection = 3;

        private styleable() {
        }
    }
}
