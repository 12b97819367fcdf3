package com.peltevik.andrsttdwyp;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f010000;
    }

    public static final class raw {
        private raw() {}

        public static final int bicho1 = 0x7f020000;

        public static final int bicho2 = 0x7f020001;

        public static final int bicho4 = 0x7f020002;

        public static final int bicho42 = 0x7f020003;

        public static final int bichon = 0x7f020004;

        public static final int bichon1 = 0x7f020005;

        public static final int bichon2 = 0x7f020006;

        public static final int moscatarot = 0x7f020007;

        public static final int moscatarot01 = 0x7f020008;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f030000;
        public static final int mstr1 = 0x7f030001;
        public static final int mstr2 = 0x7f030002;
        public static final int mstr3 = 0x7f030003;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f040000;
        public static final int AppTheme = 0x7f040001;
    }
}
