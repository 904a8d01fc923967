package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130903275;
        public static final int fontProviderAuthority = 2130903277;
        public static final int fontProviderCerts = 2130903278;
        public static final int fontProviderFetchStrategy = 2130903279;
        public static final int fontProviderFetchTimeout = 2130903280;
        public static final int fontProviderPackage = 2130903281;
        public static final int fontProviderQuery = 2130903282;
        public static final int fontStyle = 2130903283;
        public static final int fontVariationSettings = 2130903284;
        public static final int fontWeight = 2130903285;
        public static final int ttcIndex = 2130903587;
        public static final int alpha = 2130903079;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034279;
        public static final int notification_icon_bg_color = 2131034280;
        public static final int ripple_material_light = 2131034292;
        public static final int secondary_text_default_material_light = 2131034294;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int compat_control_corner_material = 2131099748;
        public static final int compat_notification_large_icon_max_height = 2131099749;
        public static final int compat_notification_large_icon_max_width = 2131099750;
        public static final int notification_action_icon_size = 2131099858;
        public static final int notification_action_text_size = 2131099859;
        public static final int notification_big_circle_margin = 2131099860;
        public static final int notification_content_margin_start = 2131099861;
        public static final int notification_large_icon_height = 2131099862;
        public static final int notification_large_icon_width = 2131099863;
        public static final int notification_main_column_padding_top = 2131099864;
        public static final int notification_media_narrow_margin = 2131099865;
        public static final int notification_right_icon_size = 2131099866;
        public static final int notification_right_side_padding_top = 2131099867;
        public static final int notification_small_icon_background_padding = 2131099868;
        public static final int notification_small_icon_size_as_large = 2131099869;
        public static final int notification_subtext_size = 2131099870;
        public static final int notification_top_pad = 2131099871;
        public static final int notification_top_pad_large_text = 2131099872;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165377;
        public static final int notification_bg = 2131165378;
        public static final int notification_bg_low = 2131165379;
        public static final int notification_bg_low_normal = 2131165380;
        public static final int notification_bg_low_pressed = 2131165381;
        public static final int notification_bg_normal = 2131165382;
        public static final int notification_bg_normal_pressed = 2131165383;
        public static final int notification_icon_background = 2131165384;
        public static final int notification_template_icon_bg = 2131165385;
        public static final int notification_template_icon_low_bg = 2131165386;
        public static final int notification_tile_bg = 2131165387;
        public static final int notify_panel_notification_icon_bg = 2131165388;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296288;
        public static final int blocking = 2131296293;
        public static final int chronometer = 2131296448;
        public static final int forever = 2131296549;
        public static final int icon = 2131296570;
        public static final int icon_group = 2131296571;
        public static final int info = 2131296575;
        public static final int italic = 2131296578;
        public static final int line1 = 2131296767;
        public static final int line3 = 2131296768;
        public static final int normal = 2131296910;
        public static final int notification_background = 2131296911;
        public static final int notification_main_column = 2131296912;
        public static final int notification_main_column_container = 2131296913;
        public static final int right_icon = 2131296935;
        public static final int right_side = 2131296936;
        public static final int tag_transition_group = 2131297197;
        public static final int tag_unhandled_key_event_manager = 2131297198;
        public static final int tag_unhandled_key_listeners = 2131297199;
        public static final int text = 2131297200;
        public static final int text2 = 2131297201;
        public static final int time = 2131297209;
        public static final int title = 2131297210;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493043;
        public static final int notification_action_tombstone = 2131493044;
        public static final int notification_template_custom_big = 2131493051;
        public static final int notification_template_icon_group = 2131493052;
        public static final int notification_template_part_chronometer = 2131493056;
        public static final int notification_template_part_time = 2131493057;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689577;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755306;
        public static final int TextAppearance_Compat_Notification_Info = 2131755307;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755309;
        public static final int TextAppearance_Compat_Notification_Time = 2131755312;
        public static final int TextAppearance_Compat_Notification_Title = 2131755314;
        public static final int Widget_Compat_NotificationActionContainer = 2131755482;
        public static final int Widget_Compat_NotificationActionText = 2131755483;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] FontFamily = {2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903275, 2130903283, 2130903284, 2130903285, 2130903587};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        private styleable() {
        }
    }
}
