package com.melsarix.runner1;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int layoutManager = 0x7f010003;
        public static final int reverseLayout = 0x7f010004;
        public static final int spanCount = 0x7f010005;
        public static final int stackFromEnd = 0x7f010006;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f020000;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f020001;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f020002;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f030000;
        public static final int notify_icon = 0x7f030001;
        public static final int notify_small_icon = 0x7f030002;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f040000;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f050000;
    }
    public static final class mipmap {
        public static final int app_icon = 0x7f060000;
        public static final int app_icon_round = 0x7f060001;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int common_google_play_services_unknown_issue = 0x7f070001;
        public static final int game_view_content_description = 0x7f070002;
        public static final int s1 = 0x7f070003;
        public static final int s2 = 0x7f070004;
        public static final int s3 = 0x7f070005;
        public static final int s4 = 0x7f070006;
        public static final int s5 = 0x7f070007;
        public static final int s6 = 0x7f070008;
        public static final int s7 = 0x7f070009;
    }
    public static final class style {
        public static final int BaseUnityTheme = 0x7f080000;
        public static final int Theme_IAPTheme = 0x7f080001;
        public static final int UnityThemeSelector = 0x7f080002;
        public static final int UnityThemeSelector_Translucent = 0x7f080003;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
