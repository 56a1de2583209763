package com.mitetia.sdk.cxMeasure;

public final class R {
    private R() {}

    public static final class attr {
        public static final int state_warning = 0x7f04026f;

        private attr() {}
    }

    public static final class bool {
        public static final int FORESEE_is_landscape = 0x7f050000;
        public static final int isTablet = 0x7f050008;

        private bool() {}
    }

    public static final class color {
        public static final int FORESEE_black_transparent = 0x7f060000;
        public static final int FORESEE_blue = 0x7f060001;
        public static final int FORESEE_blue_dark = 0x7f060002;
        public static final int FORESEE_border_grey = 0x7f060003;
        public static final int FORESEE_contact_button_pressed = 0x7f060004;
        public static final int FORESEE_contact_button_shade = 0x7f060005;
        public static final int FORESEE_dark_grey = 0x7f060006;
        public static final int FORESEE_dark_grey_transparent = 0x7f060007;
        public static final int FORESEE_dim_transparent = 0x7f060008;
        public static final int FORESEE_grey = 0x7f060009;
        public static final int FORESEE_invite_body = 0x7f06000a;
        public static final int FORESEE_invite_border = 0x7f06000b;
        public static final int FORESEE_invite_footer = 0x7f06000c;
        public static final int FORESEE_invite_title = 0x7f06000d;
        public static final int FORESEE_opaque_black = 0x7f06000e;
        public static final int FORESEE_red_warning = 0x7f06000f;
        public static final int FORESEE_shadow = 0x7f060010;
        public static final int FORESEE_text_link = 0x7f060011;
        public static final int FORESEE_white = 0x7f060012;

        private color() {}
    }

    public static final class dimen {
        public static final int FORESEE_invite_border_inside = 0x7f070000;
        public static final int FORESEE_invite_border_outside = 0x7f070001;
        public static final int FORESEE_invite_contact_button_height = 0x7f070002;
        public static final int FORESEE_invite_contact_button_padding = 0x7f070003;
        public static final int FORESEE_invite_contact_button_text_size = 0x7f070004;
        public static final int FORESEE_invite_corner_radius = 0x7f070005;
        public static final int FORESEE_invite_empty_area_height = 0x7f070006;
        public static final int FORESEE_invite_enter_field_padding = 0x7f070007;
        public static final int FORESEE_invite_fullscreen_bottom_padding_height = 0x7f070008;
        public static final int FORESEE_invite_header_height = 0x7f070009;
        public static final int FORESEE_invite_header_height_big = 0x7f07000a;
        public static final int FORESEE_invite_header_width = 0x7f07000b;
        public static final int FORESEE_invite_header_width_big = 0x7f07000c;
        public static final int FORESEE_invite_image_height = 0x7f07000d;
        public static final int FORESEE_invite_image_holder_height = 0x7f07000e;
        public static final int FORESEE_invite_image_holder_width = 0x7f07000f;
        public static final int FORESEE_invite_image_margin_top_big = 0x7f070010;
        public static final int FORESEE_invite_image_margin_top_small = 0x7f070011;
        public static final int FORESEE_invite_image_width = 0x7f070012;
        public static final int FORESEE_invite_inner_x_button_container_height = 0x7f070013;
        public static final int FORESEE_invite_inner_x_button_container_margin = 0x7f070014;
        public static final int FORESEE_invite_inner_x_button_container_width = 0x7f070015;
        public static final int FORESEE_invite_inner_x_button_height = 0x7f070016;
        public static final int FORESEE_invite_inner_x_button_width = 0x7f070017;
        public static final int FORESEE_invite_margin_footer = 0x7f070018;
        public static final int FORESEE_invite_margin_internal_items = 0x7f070019;
        public static final int FORESEE_invite_margin_internal_items_small = 0x7f07001a;
        public static final int FORESEE_invite_margin_outside_fix = 0x7f07001b;
        public static final int FORESEE_invite_margin_outside_min = 0x7f07001c;
        public static final int FORESEE_invite_standard_button_padding = 0x7f07001d;
        public static final int FORESEE_invite_submit_button_padding = 0x7f07001e;
        public static final int FORESEE_invite_text_attribution = 0x7f07001f;
        public static final int FORESEE_invite_text_body = 0x7f070020;
        public static final int FORESEE_invite_text_body_big = 0x7f070021;
        public static final int FORESEE_invite_text_footer = 0x7f070022;
        public static final int FORESEE_invite_text_footer_big = 0x7f070023;
        public static final int FORESEE_invite_text_title = 0x7f070024;
        public static final int FORESEE_invite_text_title_big = 0x7f070025;
        public static final int FORESEE_invite_x_button_height = 0x7f070026;
        public static final int FORESEE_invite_x_button_margin = 0x7f070027;
        public static final int FORESEE_invite_x_button_width = 0x7f070028;
        public static final int button_elevation_material = 0x7f0700a2;
        public static final int button_pressed_z_material = 0x7f0700a3;

        private dimen() {}
    }

    public static final class drawable {
        public static final int foresee_contact_button = 0x7f080155;
        public static final int foresee_contact_button_normal = 0x7f080156;
        public static final int foresee_contact_button_pressed = 0x7f080157;
        public static final int foresee_custom_logo = 0x7f080158;
        public static final int foresee_edit_text_border = 0x7f080159;
        public static final int foresee_edit_text_shape = 0x7f08015a;
        public static final int foresee_email_icon = 0x7f08015b;
        public static final int foresee_phone_icon = 0x7f08015c;
        public static final int foresee_rounded_corner_rectangle = 0x7f08015d;
        public static final int foresee_survey_x_button = 0x7f08015e;
        public static final int foresee_x_button = 0x7f08015f;

        private drawable() {}
    }

    public static final class id {
        public static final int FORESEE_button_email_caption = 0x7f0a000f;
        public static final int FORESEE_button_one = 0x7f0a0010;
        public static final int FORESEE_button_sms_caption = 0x7f0a0011;
        public static final int FORESEE_button_two = 0x7f0a0012;
        public static final int FORESEE_button_x = 0x7f0a0013;
        public static final int FORESEE_container_body = 0x7f0a0014;
        public static final int FORESEE_container_buttons = 0x7f0a0015;
        public static final int FORESEE_container_desc = 0x7f0a0016;
        public static final int FORESEE_custom_header = 0x7f0a0017;
        public static final int FORESEE_custom_logo = 0x7f0a0018;
        public static final int FORESEE_custom_logo_holder = 0x7f0a0019;
        public static final int FORESEE_edittext_contact_details = 0x7f0a001a;
        public static final int FORESEE_feedback_main_layout = 0x7f0a001b;
        public static final int FORESEE_inner_button_x_container = 0x7f0a001c;
        public static final int FORESEE_invite_area = 0x7f0a001d;
        public static final int FORESEE_invite_content_container = 0x7f0a001e;
        public static final int FORESEE_invite_fullscreen_bottom_padding = 0x7f0a001f;
        public static final int FORESEE_invite_fullscreen_top_padding = 0x7f0a0020;
        public static final int FORESEE_invite_header = 0x7f0a0021;
        public static final int FORESEE_invite_main_layout = 0x7f0a0022;
        public static final int FORESEE_survey_toolbar = 0x7f0a0023;
        public static final int FORESEE_survey_webview_placeholder = 0x7f0a0024;
        public static final int FORESEE_textview_body = 0x7f0a0025;
        public static final int FORESEE_textview_error = 0x7f0a0026;
        public static final int FORESEE_textview_footer = 0x7f0a0027;
        public static final int FORESEE_textview_terms = 0x7f0a0028;
        public static final int FORESEE_textview_title = 0x7f0a0029;

        private id() {}
    }

    public static final class layout {
        public static final int foresee_invite = 0x7f0d00de;
        public static final int foresee_invite_base = 0x7f0d00df;
        public static final int foresee_invite_body_contact = 0x7f0d00e0;
        public static final int foresee_invite_body_contact_details = 0x7f0d00e1;
        public static final int foresee_invite_body_standard = 0x7f0d00e2;
        public static final int foresee_invite_buttons_contact = 0x7f0d00e3;
        public static final int foresee_invite_buttons_standard = 0x7f0d00e4;
        public static final int foresee_invite_buttons_submit = 0x7f0d00e5;
        public static final int foresee_survey_base = 0x7f0d00e6;

        private layout() {}
    }

    public static final class menu {
        public static final int foresee_survey_menu = 0x7f0e0002;

        private menu() {}
    }

    public static final class raw {
        public static final int webviewmasking = 0x7f100002;

        private raw() {}
    }

    public static final class string {
        public static final int FORESEE_Feedback_Survey_Title = 0x7f110000;
        public static final int FORESEE_Invite_Contact_Description = 0x7f110001;
        public static final int FORESEE_Invite_Contact_EmailOnlyInvitePage_Body = 0x7f110002;
        public static final int FORESEE_Invite_Contact_EmailPage_EmailHint = 0x7f110003;
        public static final int FORESEE_Invite_Contact_EmailPage_EmailType = 0x7f110004;
        public static final int FORESEE_Invite_Contact_EmailPage_EmptyEmailError = 0x7f110005;
        public static final int FORESEE_Invite_Contact_EmailPage_InvalidEmailInputError = 0x7f110006;
        public static final int FORESEE_Invite_Contact_EmailPage_Submit = 0x7f110007;
        public static final int FORESEE_Invite_Contact_InvitePage_Body = 0x7f110008;
        public static final int FORESEE_Invite_Contact_InvitePage_EmailMeSurvey = 0x7f110009;
        public static final int FORESEE_Invite_Contact_InvitePage_TextMeSurvey = 0x7f11000a;
        public static final int FORESEE_Invite_Contact_InvitePage_Title = 0x7f11000b;
        public static final int FORESEE_Invite_Contact_TextPage_EmptyPhoneNumberError = 0x7f11000c;
        public static final int FORESEE_Invite_Contact_TextPage_InvalidPhoneNumberInputError = 0x7f11000d;
        public static final int FORESEE_Invite_Contact_TextPage_MessageDataRatesWarning = 0x7f11000e;
        public static final int FORESEE_Invite_Contact_TextPage_SMSDisclosuresLinkText = 0x7f11000f;
        public static final int FORESEE_Invite_Contact_TextPage_Submit = 0x7f110010;
        public static final int FORESEE_Invite_Contact_TextPage_TextHint = 0x7f110011;
        public static final int FORESEE_Invite_Contact_TextPage_TextType = 0x7f110012;
        public static final int FORESEE_Invite_Description = 0x7f110013;
        public static final int FORESEE_Invite_ExitSurvey_AcceptButton = 0x7f110014;
        public static final int FORESEE_Invite_ExitSurvey_DeclineButton = 0x7f110015;
        public static final int FORESEE_Invite_ExitSurvey_InvitePage_Body = 0x7f110016;
        public static final int FORESEE_Invite_ExitSurvey_InvitePage_Title = 0x7f110017;
        public static final int FORESEE_Invite_InSession_AcceptButton = 0x7f110018;
        public static final int FORESEE_Invite_InSession_DeclineButton = 0x7f110019;
        public static final int FORESEE_Invite_InSession_InvitePage_Body = 0x7f11001a;
        public static final int FORESEE_Invite_InSession_InvitePage_Title = 0x7f11001b;
        public static final int FORESEE_Invite_ThankYouPage_CloseThisWindow = 0x7f11001c;
        public static final int FORESEE_Invite_ThankYouPage_Description = 0x7f11001d;
        public static final int FORESEE_Invite_ThankYouPage_ReachOut = 0x7f11001e;
        public static final int FORESEE_Invite_ThankYouPage_ReturnToApp = 0x7f11001f;
        public static final int FORESEE_Invite_ThankYouPage_ThankYou = 0x7f110020;
        public static final int FORESEE_Misc_AppName = 0x7f110021;
        public static final int FORESEE_Misc_Attribution = 0x7f110022;
        public static final int FORESEE_Misc_CloseButtonDescription = 0x7f110023;
        public static final int FORESEE_Misc_CustomLogoDescription = 0x7f110024;
        public static final int FORESEE_Misc_CustomMasterHeaderDescription = 0x7f110025;
        public static final int FORESEE_Misc_ErrorDialogButton = 0x7f110026;
        public static final int FORESEE_Misc_ErrorDialogTitle = 0x7f110027;
        public static final int FORESEE_Misc_ForeSeeLogoDescription = 0x7f110028;
        public static final int FORESEE_Misc_PrivacyPolicy = 0x7f110029;
        public static final int FORESEE_Misc_ProgressMessage = 0x7f11002a;
        public static final int FORESEE_Misc_SmsTermsUrl = 0x7f11002b;
        public static final int FORESEE_Misc_TermsUrl = 0x7f11002c;
        public static final int FORESEE_Misc_WebLoadURLNotSupportedMessage = 0x7f11002d;
        public static final int FORESEE_Misc_WebLoadURLNotWhitelistedErrorMessage = 0x7f11002e;
        public static final int FORESEE_Notification_Invite_BigText = 0x7f11002f;
        public static final int FORESEE_Notification_Invite_Text = 0x7f110030;
        public static final int FORESEE_Notification_Invite_Title = 0x7f110031;
        public static final int FORESEE_Notification_NotificationChannelDescription = 0x7f110032;
        public static final int FORESEE_Notification_NotificationChannelName = 0x7f110033;
        public static final int FORESEE_Notification_Survey_InviteText = 0x7f110034;
        public static final int FORESEE_Notification_Survey_LinkBigText = 0x7f110035;
        public static final int FORESEE_Notification_Survey_LinkText = 0x7f110036;
        public static final int FORESEE_Notification_Survey_LinkTitle = 0x7f110037;
        public static final int FORESEE_Survey_CloseButtonText = 0x7f110038;
        public static final int FORESEE_Survey_LoadErrorMessage = 0x7f110039;
        public static final int FORESEE_Survey_LoadErrorTitle = 0x7f11003a;
        public static final int FORESEE_Survey_NavBarTitle = 0x7f11003b;
        public static final int FORESEE_Survey_RequestNotSentErrorMessage = 0x7f11003c;
        public static final int FORESEE_Survey_RequestNotSentErrorTitle = 0x7f11003d;
        public static final int FORESEE_WebLoadErrorMessage = 0x7f11003e;
        public static final int FORESEE_WebLoadErrorTitle = 0x7f11003f;

        private string() {}
    }

    public static final class style {
        public static final int FORESEE_text_default = 0x7f120133;
        public static final int FORESEE_text_light = 0x7f120134;
        public static final int ForeSee_NoActionBar = 0x7f120137;

        private style() {}
    }

    public static final class styleable {
        public static final int status_state_warning = 0;
        public static final int[] status = {
                0x7f04026f
        };

        private styleable() {}
    }
}
