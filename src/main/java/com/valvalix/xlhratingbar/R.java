package com.valvalix.xlhratingbar;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int numStars = 2130903383;
        public static final int rating = 2130903420;
        public static final int ratingViewClass = 2130903424;
    }

    public static final class drawable {
        private drawable() {}
        public static final int icon_star_full = 2131165319;
        public static final int icon_star_half = 2131165320;
        public static final int icon_star_none = 2131165321;
    }

    public static final class id {
        private id() {}
        public static final int iv_star = 2131231093;
        public static final int tv_state = 2131231863;
    }

    public static final class layout {
        private layout() {}
        public static final int rating = 2131427541;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131623995;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] XlHRatingBar = { 0x7F030157, 0x7F03017C, 0x7F030180 };
        public static final int XlHRatingBar_numStars = 0;
        public static final int XlHRatingBar_rating = 1;
        public static final int XlHRatingBar_ratingViewClass = 2;
    }
}
