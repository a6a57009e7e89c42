package com.prirolia.waochi.lib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int wqrcode_button = 0x7f040021;
        public static int wqrcode_button_push = 0x7f040022;
        public static int wqrcode_qr_main = 0x7f040023;
    }

    public static final class id {
        private id() {}

        public static int game_browser_layout_base = 0x7f05002f;
        public static int game_browser_layout_btn_back = 0x7f050030;
        public static int game_browser_layout_btn_forward = 0x7f050031;
        public static int game_browser_layout_btn_reload = 0x7f050032;
        public static int game_browser_layout_btn_return = 0x7f050033;
        public static int game_browser_layout_btn_stop = 0x7f050034;
        public static int game_browser_layout_frame = 0x7f050035;
        public static int game_browser_layout_main = 0x7f050036;
        public static int game_browser_layout_navi = 0x7f050037;
        public static int game_browser_layout_navi_spacer = 0x7f050038;
        public static int game_browser_layout_navi_spacer2 = 0x7f050039;
        public static int game_browser_layout_tool = 0x7f05003a;
        public static int game_browser_layout_webview = 0x7f05003b;
        public static int game_input_date_ymd_layout_base = 0x7f05003c;
        public static int game_input_date_ymd_layout_btn_cancel = 0x7f05003d;
        public static int game_input_date_ymd_layout_btn_ok = 0x7f05003e;
        public static int game_input_date_ymd_layout_datePicker = 0x7f05003f;
        public static int game_input_date_ymd_layout_frame = 0x7f050040;
        public static int game_input_date_ymd_layout_navi = 0x7f050041;
        public static int game_input_date_ymd_layout_navi_space = 0x7f050042;
        public static int game_input_text_layout_base = 0x7f050043;
        public static int game_input_text_layout_btn_cancel = 0x7f050044;
        public static int game_input_text_layout_btn_ok = 0x7f050045;
        public static int game_input_text_layout_frame = 0x7f050046;
        public static int game_input_text_layout_inputtext = 0x7f050047;
        public static int game_input_text_layout_navi = 0x7f050048;
        public static int game_input_text_layout_navi_space = 0x7f050049;
        public static int game_mediafolder_layout_base = 0x7f05004a;
        public static int game_mediafolder_layout_frame = 0x7f05004b;
        public static int game_movie_layout_base = 0x7f05004c;
        public static int game_movie_layout_btn_return = 0x7f05004d;
        public static int game_movie_layout_frame = 0x7f05004e;
        public static int game_movie_layout_movie = 0x7f05004f;
        public static int game_movie_layout_navi = 0x7f050050;
        public static int game_movie_ws_layout_base = 0x7f050051;
        public static int game_movie_ws_layout_btn_return = 0x7f050052;
        public static int game_movie_ws_layout_movie = 0x7f050053;
        public static int game_movie_ws_layout_navi = 0x7f050054;
        public static int game_movie_ws_seekbar = 0x7f050055;
        public static int linearLayout1 = 0x7f05005e;
    }

    public static final class layout {
        private layout() {}

        public static int game_browser_layout = 0x7f070001;
        public static int game_input_date_ymd_layout = 0x7f070002;
        public static int game_input_text_layout = 0x7f070003;
        public static int game_mediafolder_layout = 0x7f070004;
        public static int game_movie_layout = 0x7f070005;
        public static int game_movie_withseek_layout = 0x7f070006;
        public static int imagepicker_mediastore_layout = 0x7f070007;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f0d0001;
    }
}
