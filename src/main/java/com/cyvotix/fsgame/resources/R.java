package com.cyvotix.fsgame.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int notify_icon_small = 0x7f0600d0;

        private drawable() {}
    }

    public static final class raw {
        public static final int boing = 0x7f0b0000;
        public static final int notif2 = 0x7f0b0005;

        private raw() {}
    }

    public static final class string {
        public static final int AbrDefaultConfig = 0x7f0c0000;

        private string() {}
    }

    public static final class xml {
        public static final int provider_paths = 0x7f0f0001;

        private xml() {}
    }
}
