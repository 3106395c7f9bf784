package com.evrerel.adsinf;

public final class R {
    private R(){

    }
    public static final class bool{
        public static int is_phone=0x7f050017;

        private bool(){}
    }
    public static final class drawable{
        public static int bigbox_ad_background_bitmap=0x7f08010d;

        private drawable(){}
    }
    public static final class id{
        public static int ad_container=0x7f0a008c;
        public static int ad_label_view=0x7f0a0090;
        public static int progress_spinner_bar=0x7f0a0624;

        private id(){}
    }
    public static final class layout{
        public static int ad_label_wrapper=0x7f0d0031;
        public static int progress_bar=0x7f0d01f2;

        private layout(){}
    }

    public static final class string{
        public static int ad_key=0x7f1300ec;
        public static int ad_key_mob_root_path=0x7f1300ed;
        public static int ad_key_tab_root_path=0x7f1300ee;
        public static int ad_label=0x7f1300ef;
        public static int ad_publisher_id=0x7f1300f0;
        public static int ad_unit_id=0x7f1300f1;
        public static int app_name=0x7f130137;
        public static int default_advertising_id_value=0x7f13026e;
        public static int test_admob_banner_ad_unit_id=0x7f130716;

        private string(){}
    }

    public static final class style{
        public static int Ad_Label=0x7f140001;
        public static int AdProgressBar=0x7f140000;

        private style(){}
    }
}
