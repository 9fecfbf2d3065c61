package android.arch.paging.runtime;

public final class R {

    public static final class attr {

        public static final int fastScrollEnabled = 2130968742;
        public static final int fastScrollHorizontalThumbDrawable = 2130968743;
        public static final int fastScrollHorizontalTrackDrawable = 2130968744;
        public static final int fastScrollVerticalThumbDrawable = 2130968745;
        public static final int fastScrollVerticalTrackDrawable = 2130968746;
        public static final int font = 2130968750;
        public static final int fontProviderAuthority = 2130968752;
        public static final int fontProviderCerts = 2130968753;
        public static final int fontProviderFetchStrategy = 2130968754;
        public static final int fontProviderFetchTimeout = 2130968755;
        public static final int fontProviderPackage = 2130968756;
        public static final int fontProviderQuery = 2130968757;
        public static final int fontStyle = 2130968758;
        public static final int fontWeight = 2130968759;
        public static final int layoutManager = 2130968792;
        public static final int reverseLayout = 2130968905;
        public static final int spanCount = 2130968926;
        public static final int stackFromEnd = 2130968933;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131099746;
        public static final int notification_icon_bg_color = 2131099747;
        public static final int ripple_material_light = 2131099762;
        public static final int secondary_text_default_material_light = 2131099764;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int fastscroll_default_thickness = 2131165314;
        public static final int fastscroll_margin = 2131165315;
        public static final int fastscroll_minimum_range = 2131165316;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165328;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165329;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165330;
        public static final int notification_action_icon_size = 2131165335;
        public static final int notification_action_text_size = 2131165336;
        public static final int notification_big_circle_margin = 2131165337;
        public static final int notification_content_margin_start = 2131165338;
        public static final int notification_large_icon_height = 2131165339;
        public static final int notification_large_icon_width = 2131165340;
        public static final int notification_main_column_padding_top = 2131165341;
        public static final int notification_media_narrow_margin = 2131165342;
        public static final int notification_right_icon_size = 2131165343;
        public static final int notification_right_side_padding_top = 2131165344;
        public static final int notification_small_icon_background_padding = 2131165345;
        public static final int notification_small_icon_size_as_large = 2131165346;
        public static final int notification_subtext_size = 2131165347;
        public static final int notification_top_pad = 2131165348;
        public static final int notification_top_pad_large_text = 2131165349;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131230892;
        public static final int notification_bg = 2131230893;
        public static final int notification_bg_low = 2131230894;
        public static final int notification_bg_low_normal = 2131230895;
        public static final int notification_bg_low_pressed = 2131230896;
        public static final int notification_bg_normal = 2131230897;
        public static final int notification_bg_normal_pressed = 2131230898;
        public static final int notification_icon_background = 2131230899;
        public static final int notification_template_icon_bg = 2131230900;
        public static final int notification_template_icon_low_bg = 2131230901;
        public static final int notification_tile_bg = 2131230902;
        public static final int notify_panel_notification_icon_bg = 2131230903;
    }

    public static final class id {

        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296294;
        public static final int blocking = 2131296304;
        public static final int chronometer = 2131296314;
        public static final int forever = 2131296378;
        public static final int icon = 2131296386;
        public static final int icon_group = 2131296387;
        public static final int info = 2131296396;
        public static final int italic = 2131296438;
        public static final int item_touch_helper_previous_elevation = 2131296439;
        public static final int line1 = 2131296445;
        public static final int line3 = 2131296446;
        public static final int normal = 2131296481;
        public static final int notification_background = 2131296482;
        public static final int notification_main_column = 2131296483;
        public static final int notification_main_column_container = 2131296484;
        public static final int right_icon = 2131296513;
        public static final int right_side = 2131296514;
        public static final int text = 2131296576;
        public static final int text2 = 2131296577;
        public static final int time = 2131296590;
        public static final int title = 2131296591;
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {

        public static final int notification_action = 2131427422;
        public static final int notification_action_tombstone = 2131427423;
        public static final int notification_template_custom_big = 2131427430;
        public static final int notification_template_icon_group = 2131427431;
        public static final int notification_template_part_chronometer = 2131427435;
        public static final int notification_template_part_time = 2131427436;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131689647;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131755263;
        public static final int TextAppearance_Compat_Notification_Info = 2131755264;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755266;
        public static final int TextAppearance_Compat_Notification_Time = 2131755269;
        public static final int TextAppearance_Compat_Notification_Title = 2131755271;
        public static final int Widget_Compat_NotificationActionContainer = 2131755389;
        public static final int Widget_Compat_NotificationActionText = 2131755390;
    }

    public static final class styleable {

        public static final int[] FontFamily = {2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968750, 2130968758, 2130968759};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] RecyclerView = {16842948, 16842993, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968792, 2130968905, 2130968926, 2130968933};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
