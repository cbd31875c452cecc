package com.norronex.tppnotifier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int notification_array=0x7f080004;
        public static final int notification_values=0x7f080005;
        public static final int update_array=0x7f080000;
        public static final int update_array_no_push=0x7f080001;
        public static final int update_values=0x7f080002;
        public static final int update_values_no_push=0x7f080003;
    }
    public static final class attr {
        /**
          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tbody>
<tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
<tr><td><code>FULL_BANNER</code></td><td>1</td><td></td></tr>
<tr><td><code>LEADERBOARD</code></td><td>2</td><td></td></tr>
<tr><td><code>MEDIUM_RECTANGLE</code></td><td>3</td><td></td></tr>
<tr><td><code>SMART_BANNER</code></td><td>4</td><td></td></tr>
<tr><td><code>WIDE_SKYSCRAPER</code></td><td>5</td><td></td></tr>
<tr><td><code>INVALID</code></td><td>-3</td><td></td></tr>
</tbody>
</table>
         */
        public static final int adSize=0x7f010000;
        /**
         * <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
         */
        public static final int adSizes=0x7f010001;
        /**
         * <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
         */
        public static final int adUnitId=0x7f010002;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraBearing=0x7f010004;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTargetLat=0x7f010005;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTargetLng=0x7f010006;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraTilt=0x7f010007;
        /**
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int cameraZoom=0x7f010008;
        /**
          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<thead>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
</thead>
<tbody>
<tr><td><code>none</code></td><td>0</td><td></td></tr>
<tr><td><code>normal</code></td><td>1</td><td></td></tr>
<tr><td><code>satellite</code></td><td>2</td><td></td></tr>
<tr><td><code>terrain</code></td><td>3</td><td></td></tr>
<tr><td><code>hybrid</code></td><td>4</td><td></td></tr>
</tbody>
</table>
         */
        public static final int mapType=0x7f010003;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiCompass=0x7f010009;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiRotateGestures=0x7f01000a;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiScrollGestures=0x7f01000b;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiTiltGestures=0x7f01000c;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomControls=0x7f01000d;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomGestures=0x7f01000e;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int useViewLifecycle=0x7f01000f;
        /**
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f04000a;
        public static final int common_signin_btn_text_light=0x7f04000b;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020003;
        public static final int common_signin_btn_icon_disabled_light=0x7f020004;
        public static final int common_signin_btn_icon_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_light=0x7f020007;
        public static final int common_signin_btn_icon_normal_dark=0x7f020008;
        public static final int common_signin_btn_icon_normal_light=0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000b;
        public static final int common_signin_btn_text_dark=0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_text_disabled_light=0x7f020010;
        public static final int common_signin_btn_text_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_focus_light=0x7f020012;
        public static final int common_signin_btn_text_light=0x7f020013;
        public static final int common_signin_btn_text_normal_dark=0x7f020014;
        public static final int common_signin_btn_text_normal_light=0x7f020015;
        public static final int common_signin_btn_text_pressed_dark=0x7f020016;
        public static final int common_signin_btn_text_pressed_light=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        /**
          This file can be used as a normal bitmap.
         */
        public static final int ic_notification=0x7f020019;
        /**
          This file can be used as a normal bitmap.
         */
        public static final int ic_notification_alt=0x7f02001a;
        public static final int ic_plusone_medium_off_client=0x7f02001b;
        public static final int ic_plusone_small_off_client=0x7f02001c;
        public static final int ic_plusone_standard_off_client=0x7f02001d;
        public static final int ic_plusone_tall_off_client=0x7f02001e;
    }
    public static final class id {
        /**
         * The doc item
         */
        public static final int doc=0x7f050007;
        /**
         * A satellite photograph of the terrain with roads and labels drawn.
         */
        public static final int hybrid=0x7f050004;
        /**
         * The live item
         */
        public static final int live=0x7f050005;
        /**
         * No base map tiles.
         */
        public static final int none=0x7f050000;
        /**
         * Common US map style.
         */
        public static final int normal=0x7f050001;
        /**
         * A photograph of the terrain from space.
         */
        public static final int satellite=0x7f050002;
        /**
         * Terrain map style.
         */
        public static final int terrain=0x7f050003;
        /**
         * The stream item
         */
        public static final int stream=0x7f050006;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int action_delete=0x7f06001b;
        public static final int action_push=0x7f06001e;
        public static final int action_receive=0x7f06001d;
        public static final int action_register=0x7f06001c;
        public static final int action_registration=0x7f06001f;
        public static final int action_service=0x7f06001a;
        public static final int app_name=0x7f06004d;
        public static final int auth_client_needs_enabling_title=0x7f060015;
        public static final int auth_client_needs_installation_title=0x7f060016;
        public static final int auth_client_needs_update_title=0x7f060017;
        public static final int auth_client_play_services_err_notification_msg=0x7f060018;
        public static final int auth_client_requested_by_msg=0x7f060019;
        public static final int auth_client_using_bad_version_title=0x7f060014;
        public static final int bold=0x7f060035;
        public static final int bold_summary=0x7f060037;
        public static final int bold_title=0x7f060036;
        public static final int can_push=0x7f06004c;
        public static final int combined=0x7f060038;
        public static final int combined_summary=0x7f06003a;
        public static final int combined_title=0x7f060039;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int common_google_play_services_invalid_account_title=0x7f06000b;
        public static final int common_google_play_services_network_error_text=0x7f06000a;
        public static final int common_google_play_services_network_error_title=0x7f060009;
        public static final int common_google_play_services_unknown_issue=0x7f06000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f060010;
        public static final int common_google_play_services_unsupported_text=0x7f06000f;
        public static final int common_google_play_services_unsupported_title=0x7f06000e;
        public static final int common_google_play_services_update_button=0x7f060011;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f060012;
        public static final int common_signin_button_text_long=0x7f060013;
        public static final int doc_url=0x7f060027;
        public static final int endpoint=0x7f060023;
        public static final int endpoint_before=0x7f060024;
        public static final int gcm_senderid=0x7f060020;
        public static final int last_update=0x7f06004a;
        public static final int light=0x7f06002f;
        public static final int light_summary=0x7f060031;
        public static final int light_title=0x7f060030;
        public static final int live_url=0x7f060025;
        public static final int menu_doc=0x7f060050;
        public static final int menu_live=0x7f06004e;
        public static final int menu_stream=0x7f06004f;
        public static final int more_info=0x7f060051;
        public static final int notification=0x7f060043;
        public static final int notification_all=0x7f060049;
        public static final int notification_four=0x7f060048;
        public static final int notification_one=0x7f060045;
        public static final int notification_three=0x7f060047;
        public static final int notification_title=0x7f060044;
        public static final int notification_title_text=0x7f060052;
        public static final int notification_two=0x7f060046;
        public static final int reg_url=0x7f060021;
        public static final int ringtone=0x7f06002b;
        public static final int ringtone_default=0x7f06002e;
        public static final int ringtone_none=0x7f06002d;
        public static final int ringtone_title=0x7f06002c;
        public static final int saved_notifications=0x7f060022;
        public static final int service=0x7f060032;
        public static final int service_summary=0x7f060034;
        public static final int service_title=0x7f060033;
        public static final int stream_url=0x7f060026;
        public static final int update=0x7f06003b;
        public static final int update_fifteen_minutes=0x7f060040;
        public static final int update_five_minutes=0x7f06003f;
        public static final int update_half_hour=0x7f060041;
        public static final int update_one_hour=0x7f060042;
        public static final int update_one_minute=0x7f06003e;
        public static final int update_push=0x7f06003d;
        public static final int update_title=0x7f06003c;
        public static final int version=0x7f06004b;
        public static final int vibrate=0x7f060028;
        public static final int vibrate_summary=0x7f06002a;
        public static final int vibrate_title=0x7f060029;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int Theme_Default=0x7f090001;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
    public static final class xml {
        public static final int preferences=0x7f030000;
    }
}
