package com.vallevia.mergeandrun.mi;

public final class R {
    public static final class xml {
        public static final int file_paths = 2131165184;
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131099648;
        public static final int UnityThemeSelector = 2131099649;
        public static final int UnityThemeSelector_Translucent = 2131099650;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }

    public static final class mipmap {
        public static final int app_icon = 2130968576;
        public static final int app_icon_round = 2130968577;
    }

    public static final class layout {
        public static final int layout = 2130903040;
        public static final int layout__banner = 2130903041;
        public static final int splashad = 2130903042;
    }

    public static final class id {
        public static final int container = 2130837504;
        public static final int layout_banner_container = 2130837505;
        public static final int splash_ad_container = 2130837506;
        public static final int your_content = 2130837507;
    }

    public static final class drawable {
        public static final int app_banner = 2130771968;
        public static final int unity_static_splash = 2130771969;
    }
}
