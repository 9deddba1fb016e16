package it.zentavia.clienti;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_notification      = 0x7f07006c;
        public static int popup_background     = 0x7f070079;
    }

    public static final class id {
        private id() {}

        public static int popup_action1  = 0x7f080074;
        public static int popup_action2  = 0x7f080075;
        public static int popup_body     = 0x7f080076;
        public static int popup_details  = 0x7f080077;
        public static int popup_dismiss  = 0x7f080078;
        public static int popup_status   = 0x7f080079;
        public static int popup_title    = 0x7f08007a;
        public static int webview        = 0x7f0800bd;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main           = 0x7f0b001c;
        public static int activity_notification_popup = 0x7f0b001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static int app_name                   = 0x7f0e001c;
        public static int gcm_defaultSenderId        = 0x7f0e0030;
        public static int google_api_key             = 0x7f0e0031;
        public static int google_app_id              = 0x7f0e0032;
        public static int google_crash_reporting_api_key = 0x7f0e0033;
        public static int google_storage_bucket      = 0x7f0e0034;
        public static int project_id                 = 0x7f0e0035;
    }

    public static final class style {
        private style() {}

        public static int AppTheme        = 0x7f0f0005;
        public static int Theme_Transparent = 0x7f0f010b;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f110000;
    }
}
