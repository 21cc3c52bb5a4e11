package com.selvaza.wingo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int hacking_green = 2131034206;
        public static int hacking_green_dim = 2131034207;
        public static int popup_red = 2131034866;
        public static int prediction_active_blue = 2131034867;
        public static int prediction_active_blue_glow = 2131034868;
        public static int switch_thumb = 2131034883;
        public static int switch_track = 2131034890;
        public static int teal_200 = 2131034891;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_gradient_dark = 2131165305;
        public static int circle_prediction_bg = 2131165314;
        public static int ic_gem = 2131165329;
        public static int ic_launcher_foreground = 2131165331;
        public static int ic_share = 2131165340;
        public static int ic_whatsapp = 2131165341;
        public static int icon_custom = 2131165342;
        public static int info_button_bg = 2131165344;
        public static int popup_body_bg = 2131165417;
        public static int popup_body_bg_red = 2131165418;
        public static int popup_card_bg = 2131165419;
        public static int popup_card_bg_white = 2131165420;
        public static int popup_header_green = 2131165421;
        public static int popup_header_red = 2131165422;
        public static int popup_icon_circle_green_gradient = 2131165423;
        public static int popup_icon_circle_red_gradient = 2131165424;
        public static int popup_ok_button_green = 2131165425;
        public static int popup_ok_button_green_gradient = 2131165426;
        public static int popup_ok_button_red = 2131165427;
        public static int popup_ok_button_red_gradient = 2131165428;
        public static int red_circle = 2131165429;
        public static int splash_custom = 2131165430;
        public static int splash_splish = 2131165431;
        public static int wingo_overlay_bg = 2131165435;
        public static int wingo_result_highlight = 2131165436;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnInfo = 2131230821;
        public static int btnPrediction = 2131230822;
        public static int btnPredictionExit = 2131230823;
        public static int btnPredictionHide = 2131230824;
        public static int btnRetry = 2131230825;
        public static int btnShareApp = 2131230826;
        public static int fabWhatsapp = 2131230912;
        public static int headerCard = 2131230938;
        public static int headerScroll = 2131230939;
        public static int logo = 2131230974;
        public static int predictionCardBox = 2131231087;
        public static int predictionOverlay = 2131231088;
        public static int predictionOverlayPeriod = 2131231089;
        public static int predictionOverlayTime = 2131231090;
        public static int predictionResult = 2131231091;
        public static int progress = 2131231093;
        public static int progressBar = 2131231094;
        public static int swHackMode = 2131231169;
        public static int swipeRefresh = 2131231170;
        public static int tvLossRecoveryTricks = 2131231220;
        public static int tvMsg = 2131231221;
        public static int tvWhatsappButton = 2131231222;
        public static int tvWingoPeriodId = 2131231223;
        public static int tvWingoRandomResult = 2131231224;
        public static int tvWingoTimeLeft = 2131231225;
        public static int webView = 2131231241;
        public static int whatsappFloatContainer = 2131231243;
        public static int wingoOverlay = 2131231244;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_no_internet = 2131427357;
        public static int activity_splash = 2131427358;
        public static int wingo_overlay_popup = 2131427438;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int countdown_sec = 2131623983;
        public static int deposit_voice_message = 2131623984;
        public static int exit = 2131623987;
        public static int get_prediction = 2131623991;
        public static int hack_mode = 2131623992;
        public static int hack_mode_info = 2131623993;
        public static int hack_mode_off = 2131623994;
        public static int hack_mode_on = 2131623995;
        public static int hide = 2131623996;
        public static int info_dialog_message = 2131623999;
        public static int info_dialog_title = 2131624000;
        public static int loss_recovery_tricks = 2131624002;
        public static int no_internet = 2131624103;
        public static int period_id_label = 2131624109;
        public static int popup_title = 2131624110;
        public static int prediction_mode = 2131624111;
        public static int result_big = 2131624112;
        public static int result_small = 2131624113;
        public static int retry = 2131624114;
        public static int save = 2131624115;
        public static int set_urls = 2131624120;
        public static int share_app = 2131624121;
        public static int share_app_text = 2131624122;
        public static int time_left_label = 2131624126;
        public static int urls_saved = 2131624127;
        public static int wait_seconds = 2131624128;
        public static int webview_url_hint = 2131624129;
        public static int whatsapp = 2131624130;
        public static int whatsapp_url_hint = 2131624131;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SelvaZa = 2131690023;
        public static int Theme_SelvaZa_Splash = 2131690024;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;
        public static int network_security_config = 2131820545;

        private xml() {
        }
    }
}
