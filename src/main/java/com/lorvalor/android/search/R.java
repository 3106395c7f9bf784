package com.lorvalor.android.search;

public final class R {
    private R() {}

    public static final class attr {
        public static int search_loading_curtain=2130970118;

        private attr() {}
    }

    public static final class bool {
        public static int search_results_timestamp_all_cap=2131034156;

        private bool() {}
    }

    public static final class color {
        public static int black=2131099792;
        public static int search_background=2131100894;
        public static int search_background_black=2131100895;
        public static int search_divider_color=2131100896;
        public static int search_label=2131100897;
        public static int search_section_front_background=2131100898;
        public static int sf_module_blurb=2131100920;
        public static int sf_module_blurb_night=2131100921;
        public static int sf_module_byline=2131100923;
        public static int sf_module_byline_night=2131100924;
        public static int sf_module_headline=2131100926;
        public static int sf_module_headline_night=2131100927;
        public static int sf_module_headline_white=2131100928;
        public static int sf_module_timestamp=2131100931;
        public static int sf_module_timestamp_night=2131100932;

        private color() {}
    }

    public static final class dimen {
        public static int search_results_padding=2131166635;
        public static int search_results_padding_bottom=2131166636;
        public static int thumb_height=2131166744;
        public static int thumb_width=2131166745;

        private dimen() {}
    }

    public static final class id {
        public static int headline_image_layout=2131362756;
        public static int loading_curtain=2131362928;
        public static int message=2131363006;
        public static int progress=2131363350;
        public static int search_headline=2131363663;
        public static int search_image=2131363664;
        public static int search_image_frame=2131363665;
        public static int search_label=2131363667;
        public static int search_menu_item=2131363670;
        public static int search_panel=2131363671;
        public static int search_results=2131363674;

        private id() {}
    }

    public static final class layout {
        public static int activity_search=2131558439;
        public static int loading_curtain=2131558754;
        public static int search_result_item=2131558982;
        public static int search_result_item_label=2131558983;
        public static int search_result_item_loading=2131558984;
        public static int search_result_item_menu=2131558985;

        private layout() {}
    }

    public static final class string {
        public static int app_name=2131951927;
        public static int search_key=2131953307;
        public static int search_network_error_msg=2131953310;
        public static int search_no_results_msg=2131953312;
        public static int search_results_blurb_font=2131953317;
        public static int search_results_bold_font=2131953318;
        public static int search_results_headline_font=2131953320;
        public static int search_results_light_font=2131953322;
        public static int search_results_time_font=2131953326;

        private string() {}
    }

    public static final class style {
        public static int SearchResultList_Footer=2132017862;
        public static int searchResult_blurb=2132018821;
        public static int searchResult_headline=2132018822;
        public static int searchResult_metadata=2132018823;
        public static int searchResult_timestamp=2132018824;
        public static int search_label=2132018825;
        public static int search_menu_item=2132018826;

        private style() {}
    }
}
