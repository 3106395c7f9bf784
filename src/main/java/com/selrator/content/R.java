package com.selrator.content;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int headers_test = 0x7f12000d;
    }

    public static final class string {
        private string() {}

        public static int sync_adapter_account = 0x7f13070f;
        public static int sync_adapter_authority = 0x7f130710;
    }

    public static final class xml {
        private xml() {}

        public static int authenticator = 0x7f170000;
        public static int syncadapter = 0x7f17000c;
    }

}
