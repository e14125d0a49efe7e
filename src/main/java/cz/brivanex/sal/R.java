package cz.brivanex.sal;

public final class R {
    private R() {}

    public static final class color {
        public static int brand = 2130968578;

        private color() {}
    }

    public static final class drawable {
        public static int ic_notification = 2131099706;
        public static int logo_mark = 2131099707;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558401;
        public static int gcm_defaultSenderId = 2131558433;
        public static int google_api_key = 2131558437;
        public static int google_app_id = 2131558438;
        public static int google_crash_reporting_api_key = 2131558439;
        public static int google_storage_bucket = 2131558440;
        public static int hall_widget_description = 2131558441;
        public static int project_id = 2131558503;

        private string() {}
    }

    public static final class style {
        public static int Theme_Koskovi = 2131623978;

        private style() {}
    }

    public static final class xml {
        public static int hall_widget_info = 2131755008;

        private xml() {}
    }
}
