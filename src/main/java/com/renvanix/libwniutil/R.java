package com.renvanix.libwniutil;

public final class R {
    public static final class array {
        public static final int weekdays = 0x7f0b0000;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200be;
    }
    public static final class string {
        public static final int app_name = 0x7f07003d;
        public static final int default_string = 0x7f070042;
        public static final int default_string_short = 0x7f070043;
        public static final int str_format_date = 0x7f07003e;
        public static final int str_format_date_day_time = 0x7f070041;
        public static final int str_format_date_time = 0x7f070040;
        public static final int str_format_time = 0x7f07003f;
        public static final int time_format_am = 0x7f070044;
        public static final int time_format_pm = 0x7f070045;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060008;
        public static final int AppTheme = 0x7f060009;
    }
}
