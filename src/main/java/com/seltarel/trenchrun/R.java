package com.seltarel.trenchrun;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int camera_behavior_entries=0x7f080000;
        public static final int camera_behavior_values=0x7f080001;
        public static final int cockpit_drawables=0x7f080002;
        public static final int cockpit_entries=0x7f080003;
        public static final int cockpit_entries_free=0x7f080004;
        public static final int cockpit_values=0x7f080005;
        public static final int cockpit_values_invalid=0x7f080006;
        public static final int enemy_fire_pattern_entries=0x7f080007;
        public static final int enemy_fire_pattern_values=0x7f080008;
        public static final int laserbeam_color_entries=0x7f080009;
        public static final int laserbeam_color_values=0x7f08000a;
        public static final int laserbeam_pattern_entries=0x7f08000b;
        public static final int laserbeam_pattern_values=0x7f08000c;
        public static final int laserbeam_sound_entries=0x7f08000d;
        public static final int laserbeam_sound_entries_free=0x7f08000e;
        public static final int laserbeam_sound_values=0x7f08000f;
        public static final int laserbeam_sound_values_invalid=0x7f080010;
        public static final int performance_entries=0x7f080011;
        public static final int performance_values=0x7f080012;
        public static final int speed_entries=0x7f080013;
        public static final int speed_values=0x7f080014;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int buttonSize=0x7f010006;
        public static final int colorScheme=0x7f010007;
        public static final int circleCrop=0x7f010005;
        public static final int imageAspectRatio=0x7f010004;
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int scopeUris=0x7f010008;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f090008;
        public static final int common_google_signin_btn_text_dark_default=0x7f090000;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f090001;
        public static final int common_google_signin_btn_text_dark_focused=0x7f090002;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f090003;
        public static final int common_google_signin_btn_text_light=0x7f090009;
        public static final int common_google_signin_btn_text_light_default=0x7f090004;
        public static final int common_google_signin_btn_text_light_disabled=0x7f090005;
        public static final int common_google_signin_btn_text_light_focused=0x7f090006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f090007;
    }
    public static final class drawable {
        public static final int battery=0x7f020000;
        public static final int camera=0x7f020001;
        public static final int cockpit=0x7f020002;
        public static final int cockpit_preview_highlight=0x7f020003;
        public static final int cockpit_preview_m=0x7f020004;
        public static final int cockpit_preview_none=0x7f020005;
        public static final int cockpit_preview_t=0x7f020006;
        public static final int cockpit_preview_x=0x7f020007;
        public static final int color=0x7f020008;
        public static final int common_full_open_on_phone=0x7f020009;
        public static final int common_google_signin_btn_icon_dark=0x7f02000a;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f02000b;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f02000c;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02000d;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f02000e;
        public static final int common_google_signin_btn_icon_light=0x7f02000f;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020010;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020011;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020012;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020013;
        public static final int common_google_signin_btn_text_dark=0x7f020014;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020015;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020016;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020017;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020018;
        public static final int common_google_signin_btn_text_light=0x7f020019;
        public static final int common_google_signin_btn_text_light_disabled=0x7f02001a;
        public static final int common_google_signin_btn_text_light_focused=0x7f02001b;
        public static final int common_google_signin_btn_text_light_normal=0x7f02001c;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02001d;
        public static final int deathstar=0x7f02001e;
        public static final int facebook=0x7f02001f;
        public static final int facebook_button_selector=0x7f020020;
        public static final int facebook_pressed=0x7f020021;
        public static final int gear=0x7f020022;
        public static final int laser=0x7f020023;
        public static final int pattern=0x7f020024;
        public static final int share=0x7f020025;
        public static final int share_button_selector=0x7f020026;
        public static final int share_pressed=0x7f020027;
        public static final int sound=0x7f020028;
        public static final int speed=0x7f020029;
        public static final int thumbnail=0x7f02002a;
        public static final int titlebar=0x7f02002b;
        public static final int unlock=0x7f02002c;
    }
    public static final class id {
        public static final int adjust_height=0x7f0b0000;
        public static final int adjust_width=0x7f0b0001;
        public static final int admob_banner=0x7f0b000b;
        public static final int auto=0x7f0b0006;
        public static final int dark=0x7f0b0007;
        public static final int facebook_button=0x7f0b000e;
        public static final int icon_only=0x7f0b0003;
        public static final int imageView=0x7f0b000c;
        public static final int light=0x7f0b0008;
        public static final int list_preference_item_image=0x7f0b0009;
        public static final int list_preference_item_text=0x7f0b000a;
        public static final int none=0x7f0b0002;
        public static final int share_button=0x7f0b000d;
        public static final int standard=0x7f0b0004;
        public static final int wide=0x7f0b0005;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int image_list_preference_item=0x7f040000;
        public static final int preferences_with_admob_banner=0x7f040001;
    }
    public static final class mipmap {
        public static final int icon_launcher=0x7f030000;
    }
    public static final class string {
        public static final int accept=0x7f060000;
        public static final int app_name=0x7f06001b;
        public static final int author=0x7f06001c;
        public static final int banner_ad_unit_id=0x7f06001d;
        public static final int build_version_key=0x7f06001e;
        public static final int build_version_summary=0x7f06001f;
        public static final int build_version_title=0x7f060020;
        public static final int buybutton_key=0x7f060021;
        public static final int buybutton_summary=0x7f060022;
        public static final int buybutton_title=0x7f060023;
        public static final int camera_behavior_default=0x7f060024;
        public static final int camera_behavior_key=0x7f060025;
        public static final int camera_behavior_summary=0x7f060026;
        public static final int camera_behavior_title=0x7f060027;
        public static final int chooser_toast_failure_message=0x7f060028;
        public static final int chooser_toast_message=0x7f060029;
        public static final int cockpit_default=0x7f06002a;
        public static final int cockpit_key=0x7f06002b;
        public static final int cockpit_list_preference_toast_invalid_message=0x7f06002c;
        public static final int cockpit_summary=0x7f06002d;
        public static final int cockpit_title=0x7f06002e;
        public static final int com_crashlytics_android_build_id=0x7f06002f;
        public static final int common_google_play_services_enable_button=0x7f060001;
        public static final int common_google_play_services_enable_text=0x7f060002;
        public static final int common_google_play_services_enable_title=0x7f060003;
        public static final int common_google_play_services_install_button=0x7f060004;
        public static final int common_google_play_services_install_text=0x7f060005;
        public static final int common_google_play_services_install_title=0x7f060006;
        public static final int common_google_play_services_notification_ticker=0x7f060007;
        public static final int common_google_play_services_unknown_issue=0x7f060008;
        public static final int common_google_play_services_unsupported_text=0x7f060009;
        public static final int common_google_play_services_update_button=0x7f06000a;
        public static final int common_google_play_services_update_text=0x7f06000b;
        public static final int common_google_play_services_update_title=0x7f06000c;
        public static final int common_google_play_services_updating_text=0x7f06000d;
        public static final int common_google_play_services_wear_update_text=0x7f06000e;
        public static final int common_open_on_phone=0x7f06000f;
        public static final int common_signin_button_text=0x7f060010;
        public static final int common_signin_button_text_long=0x7f060011;
        public static final int create_calendar_message=0x7f060012;
        public static final int create_calendar_title=0x7f060013;
        public static final int debug_menu_ad_information=0x7f060014;
        public static final int debug_menu_creative_preview=0x7f060015;
        public static final int debug_menu_title=0x7f060016;
        public static final int debug_menu_troubleshooting=0x7f060017;
        public static final int decline=0x7f060018;
        public static final int description=0x7f060030;
        public static final int easy_preferences_default=0x7f060031;
        public static final int easy_preferences_key=0x7f060032;
        public static final int easy_preferences_summary=0x7f060033;
        public static final int easy_preferences_title=0x7f060034;
        public static final int enemy_fire_category=0x7f060035;
        public static final int enemy_fire_color_default=0x7f060036;
        public static final int enemy_fire_color_key=0x7f060037;
        public static final int enemy_fire_color_summary=0x7f060038;
        public static final int enemy_fire_color_title=0x7f060039;
        public static final int enemy_fire_enabled_default=0x7f06003a;
        public static final int enemy_fire_enabled_key=0x7f06003b;
        public static final int enemy_fire_enabled_summary=0x7f06003c;
        public static final int enemy_fire_enabled_title=0x7f06003d;
        public static final int enemy_fire_pattern_default=0x7f06003e;
        public static final int enemy_fire_pattern_key=0x7f06003f;
        public static final int enemy_fire_pattern_summary=0x7f060040;
        public static final int enemy_fire_pattern_title=0x7f060041;
        public static final int error_opengles=0x7f060042;
        public static final int error_shader_compiler=0x7f060043;
        public static final int flight_category=0x7f060044;
        public static final int full_version_suffix=0x7f060045;
        public static final int laserbeam_color_default=0x7f060046;
        public static final int laserbeam_color_key=0x7f060047;
        public static final int laserbeam_color_summary=0x7f060048;
        public static final int laserbeam_color_title=0x7f060049;
        public static final int laserbeam_enabled_default=0x7f06004a;
        public static final int laserbeam_enabled_key=0x7f06004b;
        public static final int laserbeam_enabled_summary=0x7f06004c;
        public static final int laserbeam_enabled_title=0x7f06004d;
        public static final int laserbeam_pattern_default=0x7f06004e;
        public static final int laserbeam_pattern_key=0x7f06004f;
        public static final int laserbeam_pattern_summary=0x7f060050;
        public static final int laserbeam_pattern_title=0x7f060051;
        public static final int laserbeam_sound_default=0x7f060052;
        public static final int laserbeam_sound_filename_key=0x7f060053;
        public static final int laserbeam_sound_key=0x7f060054;
        public static final int laserbeam_sound_select_key=0x7f060055;
        public static final int laserbeam_sound_select_title=0x7f060056;
        public static final int laserbeam_sound_summary=0x7f060057;
        public static final int laserbeam_sound_title=0x7f060058;
        public static final int lasers_category=0x7f060059;
        public static final int other_category=0x7f06005a;
        public static final int performance_default=0x7f06005b;
        public static final int performance_key=0x7f06005c;
        public static final int performance_summary=0x7f06005d;
        public static final int performance_title=0x7f06005e;
        public static final int preferences_name=0x7f06005f;
        public static final int sound_list_preference_toast_invalid_message=0x7f060060;
        public static final int speed_default=0x7f060061;
        public static final int speed_key=0x7f060062;
        public static final int speed_summary=0x7f060063;
        public static final int speed_title=0x7f060064;
        public static final int store_picture_message=0x7f060019;
        public static final int store_picture_title=0x7f06001a;
    }
    public static final class style {
        public static final int MyNoTitleBar=0x7f070000;
        public static final int Theme_IAPTheme=0x7f070001;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] LoadingImageView={
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int[] SignInButton={
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
    };
    public static final class xml {
        public static final int dream=0x7f050000;
        public static final int preferences=0x7f050001;
        public static final int wallpaper=0x7f050002;
    }
}
