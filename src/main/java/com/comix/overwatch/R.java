package com.comix.overwatch;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int hive_animDuration = 2130837713;
        public static final int hive_color = 2130837714;
        public static final int hive_cornerRadius = 2130837715;
        public static final int hive_image = 2130837716;
        public static final int hive_maxAlpha = 2130837717;
        public static final int hive_rainbow = 2130837718;
        public static final int hive_shrink = 2130837719;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623974;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] HiveProgressView = new int[]{R.attr.hive_animDuration, R.attr.hive_color, R.attr.hive_cornerRadius, R.attr.hive_image, R.attr.hive_maxAlpha, R.attr.hive_rainbow, R.attr.hive_shrink};
        public static final int HiveProgressView_hive_animDuration = 0;
        public static final int HiveProgressView_hive_color = 1;
        public static final int HiveProgressView_hive_cornerRadius = 2;
        public static final int HiveProgressView_hive_image = 3;
        public static final int HiveProgressView_hive_maxAlpha = 4;
        public static final int HiveProgressView_hive_rainbow = 5;
        public static final int HiveProgressView_hive_shrink = 6;

        private styleable() {
        }
    }
}
