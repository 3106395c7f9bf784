package com.evrerel.text;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {
        }

        public static int fontFile = 2130969381;
        public static int fontFileBold = 2130969382;
        public static int fontFileBoldItalic = 2130969383;
        public static int fontFileItalic = 2130969384;
        public static int fontPath = 2130969385;
        public static int font_multiplier_extra_large = 2130969397;
        public static int font_multiplier_large = 2130969398;
        public static int font_multiplier_medium = 2130969399;
        public static int font_multiplier_small = 2130969400;
        public static int multiplier = 2130969925;
    }

    public static final class color {
        private color() {
        }

        public static int dialog_text_color = 2131099983;
        public static int dialog_title_color = 2131099984;
        public static int font_size_dialog_background_color = 2131100018;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int font_size_dialog_text_size = 2131165643;
        public static int seek_bar_hor_line_width = 2131166654;
        public static int seek_bar_ver_line_height = 2131166655;
        public static int seek_bar_ver_line_width = 2131166656;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int color_holo_blue_light = 2131231107;
        public static int color_transparent = 2131231109;
        public static int radio_button_off = 2131232083;
        public static int radio_button_on = 2131232084;
        public static int seek_bar_thumb = 2131232129;
        public static int transparent_selector = 2131232195;
    }

    public static final class id {
        private id() {
        }

        public static int dialog_title = 2131362456;
        public static int font_size_bar = 2131362672;
        public static int larger_font_label = 2131362867;
        public static int list = 2131362902;
        public static int selector_icon = 2131363707;
        public static int smaller_font_label = 2131363734;
        public static int text = 2131363863;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_font_size = 2131558577;
        public static int font_size_buttons = 2131558597;
        public static int font_size_row_item = 2131558598;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951927;
        public static int font_size = 2131952551;
        public static int font_size_bigger = 2131952552;
        public static int font_size_dialog_title = 2131952553;
        public static int font_size_multiplier_1 = 2131952554;
        public static int font_size_multiplier_2 = 2131952555;
        public static int font_size_multiplier_3 = 2131952556;
        public static int font_size_multiplier_4 = 2131952557;
        public static int font_size_smaller = 2131952558;
    }

    public static final class style {
        private style() {
        }

        public static int FontSizeDialogStyle = 2132017645;
        public static int FontSizeLabelStyle = 2132017646;
        public static int FontSizeLabelStyle_Large = 2132017647;
        public static int FontSizeLabelStyle_Small = 2132017648;
        public static int MultiplierStyle = 2132017719;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] FontSizeDialog = new int[] { attr.multiplier };
        public static int FontSizeDialog_multiplier = 0;

        public static int[] Multiplier = new int[] { attr.font_multiplier_extra_large, attr.font_multiplier_large, attr.font_multiplier_medium, attr.font_multiplier_small };
        public static int Multiplier_font_multiplier_large = 1;
        public static int Multiplier_font_multiplier_medium = 2;
        public static int Multiplier_font_multiplier_small = 3;
        public static int Multiplier_font_multiplier_extra_large = 0;

        public static int[] WPTextAppearance = new int[] { android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.letterSpacing, attr.fontFile, attr.fontFileBold, attr.fontFileBoldItalic, attr.fontFileItalic };
        public static int WPTextAppearance_android_textSize = 0;
        public static int WPTextAppearance_android_textStyle = 1;
        public static int WPTextAppearance_android_textColor = 2;
        public static int WPTextAppearance_android_letterSpacing = 3;
        public static int WPTextAppearance_fontFile = 4;
        public static int WPTextAppearance_fontFileBold = 5;
        public static int WPTextAppearance_fontFileBoldItalic = 6;
        public static int WPTextAppearance_fontFileItalic = 7;
    }
}
