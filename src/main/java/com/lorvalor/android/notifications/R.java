package com.lorvalor.android.notifications;

public final class R {
    private R() {}

    public static final class color {
        public static int alert_btn_color=2131099756;
        public static int black=2131099792;
        public static int cancel_btn_color=2131099840;
        public static int gray=2131100026;
        public static int notification_bottom_bar_background=2131100752;
        public static int notification_item_new=2131100754;
        public static int notification_item_new_night=2131100755;
        public static int notification_item_shown=2131100756;
        public static int notification_item_shown_night=2131100757;
        public static int notifications_background=2131100759;
        public static int notifications_background_night=2131100760;
        public static int notifications_text_color=2131100761;
        public static int notifications_text_color_night=2131100762;
        public static int sf_module_byline=2131100923;
        public static int sf_module_caption=2131100925;
        public static int sf_module_headline=2131100926;
        public static int sf_module_label=2131100929;
        public static int sf_module_time=2131100930;
        public static int white=2131101053;

        private color() {}
    }

    public static final class dimen {
        public static int customize_button_padding=2131165469;
        public static int notification_bottom_bar_height=2131166430;
        public static int notification_divider_height=2131166432;
        public static int notification_footer_height=2131166433;
        public static int notification_item_height=2131166434;
        public static int sf_module_stream_notification_image_left_margin=2131166699;
        public static int sf_module_stream_notification_image_right_margin=2131166700;
        public static int tabs_text_size=2131166735;

        private dimen() {}
    }

    public static final class drawable {
        public static int alert_selector=2131230860;

        private drawable() {}
    }

    public static final class id {
        public static int alertTitle=2131361957;
        public static int byline=2131362109;
        public static int customizeButton=2131362412;
        public static int headline=2131362755;
        public static int image=2131362789;
        public static int image_frame=2131362799;
        public static int kicker=2131362862;
        public static int message=2131363006;
        public static int new_topics_message=2131363132;
        public static int notification_footer_text=2131363143;
        public static int notification_header=2131363144;
        public static int notification_view=2131363147;
        public static int sf_module_phone_panel=2131363714;
        public static int sf_module_text_panel=2131363715;
        public static int spareTextView=2131363743;
        public static int text=2131363863;
        public static int time_and_blurb=2131363912;

        private id() {}
    }

    public static final class layout {
        public static int fragment_notifications=2131558647;
        public static int notification_bottom_bar=2131558844;
        public static int notification_footer=2131558845;
        public static int notification_item=2131558847;
        public static int notification_item_image=2131558848;
        public static int notification_nothing=2131558851;
        public static int view_image_model_notification=2131559057;

        private layout() {}
    }

    public static final class string {
        public static int alert_settings_status_off=2131951864;
        public static int alert_settings_status_on=2131951865;
        public static int alerts_24=2131951866;
        public static int alerts_48=2131951867;
        public static int alerts_72=2131951868;
        public static int alerts_enable=2131951869;
        public static int alerts_title=2131951870;
        public static int app_name=2131951927;
        public static int cancelLabel=2131952018;
        public static int customize=2131952228;
        public static int edit_your_settings=2131952414;
        public static int go_settings_message=2131952593;
        public static int new_topics_available=2131952851;
        public static int no_alerts=2131952852;
        public static int notification_read=2131952868;
        public static int notification_save=2131952869;
        public static int notification_sent=2131952870;
        public static int notification_sent_at=2131952871;
        public static int notification_sent_yesterday=2131952872;
        public static int notifications_blocked_message=2131952873;
        public static int notifications_blocked_title=2131952874;
        public static int turn_on_notifications=2131953650;

        private string() {}
    }

    public static final class style {
        public static int customize_button=2132018753;
        public static int notification_blurb=2132018800;
        public static int notification_byline=2132018801;
        public static int notification_header=2132018802;
        public static int notification_headline=2132018803;
        public static int notification_kicker=2132018804;
        public static int toolbar_title=2132018841;

        private style() {}
    }
}
