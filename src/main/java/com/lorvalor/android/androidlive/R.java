package com.lorvalor.android.androidlive;

public final class R {
    private R() {
    }

    public static final class color {
        public static int live_blog_item_date_color = 0x7f060198;
        public static int live_blog_item_date_color_night = 0x7f060199;
        public static int live_blog_item_title_color = 0x7f06019a;
        public static int live_blog_item_title_color_night = 0x7f06019b;

        private color() {
        }
    }

    public static final class id {
        public static int live_blog_headline = 0x7f0a0460;
        public static int live_blog_time = 0x7f0a0464;
        public static int view_cache_tag = 0x7f0a091b;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_live_blog_list_item = 0x7f0d0156;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f130137;

        private string() {
        }
    }
}
