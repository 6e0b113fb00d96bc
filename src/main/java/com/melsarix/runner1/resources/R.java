package com.melsarix.runner1.resources;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int notify_icon = 0x7f030001;
        public static final int notify_small_icon = 0x7f030002;

        private drawable() {
        }
    }

}
