package com.seldaria.android.gostart;

public final class R {
    public static final class array {
        public static final int main_list=0x7f040000;
        public static final int players=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int feedbackbg=0x7f020000;
        public static final int feedbackbg1=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int top_center=0x7f020003;
    }
    public static final class id {
        public static final int adviewlayout=0x7f06000b;
        public static final int display_webview=0x7f060002;
        public static final int feedback_input_bar=0x7f060003;
        public static final int feedback_input_text=0x7f060005;
        public static final int feedback_item_area=0x7f060008;
        public static final int feedback_item_text=0x7f060009;
        public static final int feedback_item_time=0x7f06000a;
        public static final int feedback_send_button=0x7f060004;
        public static final int normal_item_list=0x7f060006;
        public static final int normal_item_list_empty=0x7f060007;
        public static final int screen_title=0x7f060001;
        public static final int title_control_bar=0x7f060000;
    }
    public static final class layout {
        public static final int display=0x7f030000;
        public static final int feedback_activity=0x7f030001;
        public static final int feedback_item=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int label_feedback=0x7f050001;
        public static final int label_send=0x7f050002;
        public static final int info_input_here=0x7f050003;
        public static final int info_item_list_empty=0x7f050004;
        public static final int info_new_reply=0x7f050005;
    }
}
