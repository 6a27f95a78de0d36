package com.talvovo.app;

public final class R {
    private R() {
    }

    public final static class dimen {
        private dimen() {
        }

        public static int fab_margin = 0x7f060093;
    }

    public final static class drawable {
        private drawable() {
        }

        public static int icon = 0x7f0700f1;
        public static int push = 0x7f070143;
        public static int splash = 0x7f070153;
    }

    public final static class id {
        private id() {
        }

        public static int video_view = 0x7f0802b5;
    }

    public final static class layout {
        private layout() {
        }

        public static int float_video_layout = 0x7f0b0054;
    }

    public final static class string {
        private string() {
        }

        public static int app_name = 0x7f10001c;
        public static int dcloud_permission_read_phone_state_message = 0x7f100101;
        public static int dcloud_permission_write_external_storage_message = 0x7f100102;
        public static int first_fragment_label = 0x7f100163;
        public static int lorem_ipsum = 0x7f100168;
        public static int next = 0x7f1001cf;
        public static int previous = 0x7f1001d5;
        public static int second_fragment_label = 0x7f1001da;
    }

    public final static class style {
        private style() {
        }

        public static int Base_Theme_Uninativeshell = 0x7f11007b;
        public static int DCloudActivityTheme = 0x7f110126;
        public static int Theme_Uninativeshell = 0x7f110285;
    }

    public final static class xml {
        private xml() {
        }

        public static int network_security_config = 0x7f130002;
    }
}
