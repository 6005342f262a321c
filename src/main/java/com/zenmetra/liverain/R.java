package com.zenmetra.liverain;

public final class R {
    public static final class array {
        public static final int actual_fps=0x7f040001;
        public static final int bg_display=0x7f040004;
        public static final int bg_val=0x7f040005;
        public static final int fps_display=0x7f040000;
        public static final int rainamt_display=0x7f040002;
        public static final int rainamt_val=0x7f040003;
        public static final int trans_display=0x7f040006;
        public static final int trans_val=0x7f040007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int beachnone=0x7f020000;
        public static final int colorsnone=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int lizardnone=0x7f020003;
        public static final int londonflash=0x7f020004;
        public static final int londonnone=0x7f020005;
        public static final int palmnone=0x7f020006;
        public static final int parisnone=0x7f020007;
        public static final int rain1=0x7f020008;
        public static final int rain2=0x7f020009;
        public static final int rain3=0x7f02000a;
        public static final int rain4=0x7f02000b;
        public static final int rain5=0x7f02000c;
        public static final int rainbg1=0x7f02000d;
        public static final int rainbg2=0x7f02000e;
        public static final int rainbg3=0x7f02000f;
        public static final int rainbig=0x7f020010;
        public static final int rainbownone=0x7f020011;
        public static final int rainmed=0x7f020012;
        public static final int rainmoves=0x7f020013;
        public static final int rainsmall=0x7f020014;
    }
    public static final class string {
        public static final int animbg_settings_title=0x7f050009;
        public static final int animbg_summaryOff=0x7f05000b;
        public static final int animbg_summaryOn=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int bg_settings=0x7f05000c;
        public static final int bg_settings_summary=0x7f05000e;
        public static final int bg_settings_title=0x7f05000d;
        public static final int description=0x7f050002;
        public static final int rain_settings=0x7f050003;
        public static final int rain_settings_summary=0x7f050005;
        public static final int rain_settings_title=0x7f050004;
        public static final int rainamt_settings=0x7f050006;
        public static final int rainamt_settings_summary=0x7f050008;
        public static final int rainamt_settings_title=0x7f050007;
        public static final int wallpaper_rain=0x7f050001;
    }
    public static final class xml {
        public static final int rain1=0x7f030000;
        public static final int rain_settings=0x7f030001;
    }
}
