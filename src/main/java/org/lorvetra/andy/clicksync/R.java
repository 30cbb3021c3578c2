package org.lorvetra.andy.clicksync;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_device = 2130837504;
        public static final int ic_exit = 2130837505;
        public static final int ic_launcher = 2130837506;
    }

    public static final class id {
        public static final int action_login = 2131165199;
        public static final int action_logout = 2131165200;
        public static final int button_login = 2131165187;
        public static final int image_app_icon = 2131165188;
        public static final int image_app_item_icon = 2131165194;
        public static final int layout_fragment_container = 2131165184;
        public static final int layout_help_dialog = 2131165186;
        public static final int list_devices = 2131165191;
        public static final int text_app_item_name = 2131165195;
        public static final int text_app_name = 2131165189;
        public static final int text_app_package = 2131165190;
        public static final int text_app_package_name = 2131165196;
        public static final int text_applications = 2131165193;
        public static final int text_device_id = 2131165198;
        public static final int text_device_name = 2131165197;
        public static final int text_devices = 2131165192;
        public static final int web_auth = 2131165185;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int fragment_auth = 2130903041;
        public static final int fragment_device = 2130903042;
        public static final int fragment_main = 2130903043;
        public static final int item_application = 2130903044;
        public static final int item_device = 2130903045;
    }

    public static final class menu {
        public static final int main = 2131099648;
    }

    public static final class string {
        public static final int app_image = 2130968580;
        public static final int app_name = 2130968576;
        public static final int authorization = 2130968594;
        public static final int button_error_dialog = 2130968582;
        public static final int click_confirm = 2130968577;
        public static final int confirm = 2130968578;
        public static final int connection_error = 2130968587;
        public static final int connection_failed = 2130968589;
        public static final int device_image = 2130968579;
        public static final int error = 2130968581;
        public static final int install_application = 2130968584;
        public static final int install_success = 2130968585;
        public static final int invalid_data = 2130968586;
        public static final int load_device = 2130968583;
        public static final int message_error_status = 2130968588;
        public static final int no = 2130968597;
        public static final int no_devices_found = 2130968592;
        public static final int no_installed_application = 2130968593;
        public static final int null_response = 2130968591;
        public static final int ok = 2130968599;
        public static final int receive_error = 2130968590;
        public static final int sign_out_prompt = 2130968595;
        public static final int success = 2130968598;
        public static final int yes = 2130968596;
    }

    public static final class style {
        public static final int AppTheme = 2131034112;
        public static final int ItemBottomLabel = 2131034114;
        public static final int ItemFragmentText = 2131034117;
        public static final int ItemImage = 2131034115;
        public static final int ItemLayout = 2131034116;
        public static final int ItemTopLabel = 2131034113;
    }
}
