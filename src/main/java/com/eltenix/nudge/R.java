package com.eltenix.nudge;

/** @noinspection ALL*/
public final class R {
    public static final class layout {
        public static final int activity_invisible = 2131558438;
        public static final int custom_explanation_dialog = 2131558546;
    }

    public static final class string {
        public static final int NudgeCore = 2131820608;
        public static final int NudgePush = 2131820609;
        public static final int NudgeTokendealer = 2131820610;
        public static final int analytics_write_key = 2131820778;
        public static final int application_id = 2131820789;
        public static final int background_dialog_explanation_11_sdk30 = 2131820794;
        /** @noinspection SpellCheckingInspection*/
        public static final int base64_encoded_firebase_api_key = 2131820801;
        public static final int channel_description = 2131821114;
        public static final int channel_id = 2131821115;
        public static final int channel_name = 2131821116;
        public static final int dialog_explanation_10 = 2131821373;
        public static final int dialog_explanation_11 = 2131821374;
        /** @noinspection SpellCheckingInspection*/
        public static final int dialog_explanation_11_sdk30 = 2131821375;
        public static final int dialog_explanation_9 = 2131821376;
        public static final int loc_channel_description = 2131821931;
        public static final int loc_channel_id = 2131821932;
        public static final int loc_channel_name = 2131821933;
        public static final int tokendealer_secret = 2131822774;
    }

    public static final class id {
        public static final int textView_dialog_title = 2131363569;
        public static final int textView_ok = 2131363570;
        public static final int textView_platform_specific_content = 2131363571;
    }
}
