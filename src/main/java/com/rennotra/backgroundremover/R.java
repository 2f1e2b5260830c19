package com.rennotra.backgroundremover;

/**
 * Resource IDs for Background Remover.
 * This file mirrors what aapt would generate from the XML resources.
 */
public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131492894;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 2131165263;
    }

    public static final class style {
        private style() {}

        public static int Theme_BackgroundRemover = 2131558670;
    }
}
