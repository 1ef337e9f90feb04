package com.jalvevel.sdk;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int unitySurfaceView = 0x7f0801b5;
    }
    public static final class string {
        private string() {}
        public static final int game_name = 0x7f0f001b;
        public static final int game_view_content_description = 0x7f0f001c;
    }
    public static final class style {
        private style() {}
        public static final int BaseUnityTheme = 0x7f1000a2;
        public static final int UnityThemeSelector = 0x7f100117;
        public static final int UnityThemeSelector_Translucent = 0x7f100118;
    }
}
