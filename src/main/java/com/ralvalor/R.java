package com.ralvalor;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background=0x7f06005a;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin=0x7f07004e;

        public static int activity_vertical_margin=0x7f07004f;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher=0x7f080092;

        public static int ic_launcher_foreground=0x7f080093;

        public static int ic_launcher_round=0x7f080094;

        public static int ic_notification_icon=0x7f080095;

        public static int logo=0x7f080099;
    }

    public static final class id {
        private id() {}

        public static int RelativeLayout01=0x7f090004;

        public static int imgLogo=0x7f090089;

        public static int progressBar=0x7f0900a5;

        public static int retry=0x7f0900aa;

        public static int text=0x7f0900dd;

        public static int webViewPlaceholder=0x7f0900f2;
    }

    public static final class layout {
        private layout() {}

        public static int activity_browser=0x7f0c001c;

        public static int activity_loader=0x7f0c001d;

        public static int activity_no_internet=0x7f0c001e;

        public static int activity_splash=0x7f0c001f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher=0x7f0d0000;

        public static int ic_launcher_round=0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int app_id=0x7f0f001e;

        public static int app_name=0x7f0f001f;

        public static int app_url=0x7f0f0020;

        public static int app_version=0x7f0f0021;

        public static int auth_client_id=0x7f0f0022;

        public static int billing_error=0x7f0f0023;

        public static int billing_unavailable=0x7f0f0024;

        public static int default_notification_channel_id=0x7f0f0057;

        public static int default_notification_channel_name=0x7f0f0058;

        public static int default_web_client_id=0x7f0f0059;

        public static int facebook_app_id=0x7f0f005a;

        public static int facebook_client_token=0x7f0f005b;

        public static int fb_login_protocol_scheme=0x7f0f005c;

        public static int firebase_database_url=0x7f0f0065;

        public static int gcm_defaultSenderId=0x7f0f0066;

        public static int google_api_key=0x7f0f006a;

        public static int google_app_id=0x7f0f006b;

        public static int google_crash_reporting_api_key=0x7f0f006c;

        public static int google_storage_bucket=0x7f0f006d;

        public static int host=0x7f0f006e;

        public static int loading=0x7f0f006f;

        public static int no_internet=0x7f0f0071;

        public static int notification_service_url=0x7f0f0072;

        public static int project_id=0x7f0f0073;

        public static int retry=0x7f0f0074;
    }

    public static final class style {
        private style() {}

        public static int AppTheme=0x7f100005;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config=0x7f120002;

        public static int tracker=0x7f120003;
    }
}
