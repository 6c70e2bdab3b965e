package cn.com.torromex.verification;

public final class R {
    
    public static final class id {
        
        public static final int dragView = 2131296742;
        
        public static final int drag_fl_content = 2131296743;
        
        public static final int drag_iv_block = 2131296744;

        public static final int drag_iv_cover = 2131296745;

        public static final int drag_sb = 2131296746;

        public static final int drag_tv_tips = 2131296747;

        public static final int drag_tv_tips2 = 2131296748;
        
        public static final int drag_v_flash = 2131296749;
        
        public static final int wordView = 2131297481;
        
        public static final int bottomTitle = 2131296528;
        
        public static final int tv_delete = 2131297379;
        
        public static final int tv_refresh = 2131297384;
        
        public static final int word_fl_content = 2131297482;
        
        public static final int word_iv_cover = 2131297483;
        
        public static final int word_v_flash = 2131297484;

        private id() {
        }
    }
    
    public static final class drawable {
        
        public static final int scca_bg_default = 2131231006;
        
        public static final int scca_drag_btn_error = 2131231007;

        public static final int scca_drag_btn_n = 2131231008;

        public static final int scca_drag_btn_success = 2131231009;
        
        public static final int scca_drag_flash = 2131231010;
        
        public static final int scca_drag_seek_progress = 2131231011;
        
        public static final int scca_drag_seek_progress_fail = 2131231012;

        public static final int scca_drag_seek_progress_success = 2131231013;
        
        public static final int scca_et_delete = 2131231014;
        
        public static final int scca_icon_refresh = 2131231015;
        
        public static final int scca_shape_bottom_title_bg = 2131231016;

        public static final int scca_shape_dot_bg = 2131231017;

        private drawable() {
        }
    }
    
    public static final class layout {
        
        public static final int scca_dialog_block_puzzle = 2131493108;

        public static final int scca_dialog_word_captcha = 2131493109;
        
        public static final int scca_drag_view = 2131493110;
        public static final int scca_word_view = 2131493111;

        private layout() {
        }
    }
    
    public static final class string {
        public static final int app_name = 2131820577;

        private string() {
        }
    }
    
    public static final class style {
        
        public static final int scca_verifycation_dialog = 2131886837;

        private style() {
        }
    }
    
    public static final class color {
        public static final int black = 2131099687;
        public static final int purple_200 = 2131099892;
        public static final int purple_500 = 2131099893;
        public static final int purple_700 = 2131099894;
        public static final int teal_200 = 2131099950;
        public static final int teal_700 = 2131099951;
        public static final int white = 2131100010;

        private color() {
        }
    }
    
    private R() {
    }
}
