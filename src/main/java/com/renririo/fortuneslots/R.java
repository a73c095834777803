package com.renririo.fortuneslots;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131231158;
    }

    public static final class id {
        private id() {}

        public static final int action_settings = 2131361866;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_renririo_ok = 2131558428;
    }

    public static final class menu {
        private menu() {}

        public static final int renririo_ok = 2131623938;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 2131886113;
        public static final int app_name = 2131886169;
        public static final int hello_world = 2131886332;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131951621;
        public static final int AppTheme = 2131951655;
    }
}
