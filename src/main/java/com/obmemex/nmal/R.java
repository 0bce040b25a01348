package com.obmemex.nmal;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0600a5;
    }

    public static final class string {
        public static final int app_name = 0x7f0b0047;
        public static final int progress_dialog_nmal_title = 0x7f0b00cc;
        public static final int progress_dialog_nmal_message = 0x7f0b00cb;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0005;
        public static final int AppTheme = 0x7f0c0006;
    }
}
