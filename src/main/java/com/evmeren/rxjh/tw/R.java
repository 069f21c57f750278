package com.evmeren.rxjh.tw;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int b=0x7f020000;
        public static final int close=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int login=0x7f020003;
        public static final int lt_dialog_float_box=0x7f020004;
        public static final int lt_logo_fbmoments=0x7f020005;
        public static final int lt_logo_qq=0x7f020006;
        public static final int lt_logo_qzone=0x7f020007;
        public static final int lt_logo_sinaweibo=0x7f020008;
        public static final int lt_logo_wechat=0x7f020009;
        public static final int lt_logo_wechatmoments=0x7f02000a;
        public static final int splash=0x7f02000b;
    }
    public static final class id {
        public static final int background=0x7f080000;
        public static final int closeBtn=0x7f08000d;
        public static final int item_button=0x7f080006;
        public static final int layout=0x7f080001;
        public static final int loginBtn=0x7f080004;
        public static final int lt_gridview=0x7f080005;
        public static final int lt_imageButton=0x7f080007;
        public static final int lt_swxcbtext=0x7f080009;
        public static final int lt_textView=0x7f080008;
        public static final int progress=0x7f080002;
        public static final int textWait=0x7f08000b;
        public static final int version_info=0x7f080003;
        public static final int videoView=0x7f08000a;
        public static final int webView=0x7f08000c;
    }
    public static final class layout {
        public static final int announcement=0x7f030000;
        public static final int explain=0x7f030001;
        public static final int initres=0x7f030002;
        public static final int lt_dialog=0x7f030003;
        public static final int lt_dialog_item=0x7f030004;
        public static final int lts_wxcallbackfloat=0x7f030005;
        public static final int splash=0x7f030006;
        public static final int webcontent=0x7f030007;
    }
    public static final class anim {
        public static final int lt_dialog_enter_anim=0x7f040000;
        public static final int lt_dialog_exit_anim=0x7f040001;
        public static final int unipay_anim_in_from_left=0x7f040002;
        public static final int unipay_anim_in_from_right=0x7f040003;
        public static final int unipay_anim_out_to_left=0x7f040004;
        public static final int unipay_anim_out_to_right=0x7f040005;
    }
    public static final class xml {
        public static final int network_security_config=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppLogoTheme=0x7f060001;
        public static final int AppTheme=0x7f060002;
        public static final int LT_pop_enter_exit_Theme=0x7f060003;
        public static final int Theme_LT_FloatActivity=0x7f060004;
    }
    public static final class string {
        public static final int apk_name=0x7f070000;
        public static final int app_id=0x7f070001;
        public static final int app_name=0x7f070002;
        public static final int btn_cancel=0x7f070003;
        public static final int btn_continue=0x7f070004;
        public static final int btn_exit=0x7f070005;
        public static final int btn_ok=0x7f070006;
        public static final int btn_retry=0x7f070007;
        public static final int btn_skip=0x7f070008;
        public static final int com_crashlytics_android_build_id=0x7f070009;
        public static final int device_too_old=0x7f07000a;
        public static final int firstRun=0x7f07000b;
        public static final int initres_alert_network=0x7f07000c;
        public static final int initres_alert_update_failed=0x7f07000d;
        public static final int initres_download_res=0x7f07000e;
        public static final int initres_downloading_serverlist=0x7f07000f;
        public static final int initres_err_create_download_dir=0x7f070010;
        public static final int initres_err_download_res=0x7f070011;
        public static final int initres_err_no_annc=0x7f070012;
        public static final int initres_err_no_storage=0x7f070013;
        public static final int initres_err_nospace=0x7f070014;
        public static final int initres_err_serverlist=0x7f070015;
        public static final int initres_err_update_fail=0x7f070016;
        public static final int initres_loading_gameres=0x7f070017;
        public static final int initres_optimize_local_data=0x7f070018;
        public static final int initres_prepare_res=0x7f070019;
        public static final int initres_tip_check_need_update=0x7f07001a;
        public static final int initres_tip_dont_shutdown=0x7f07001b;
        public static final int initres_tip_downloading_annc=0x7f07001c;
        public static final int initres_tip_loading=0x7f07001d;
        public static final int initres_tip_login=0x7f07001e;
        public static final int initres_tip_total_size=0x7f07001f;
        public static final int initres_unzip_res=0x7f070020;
        public static final int initres_update_res_done=0x7f070021;
        public static final int initres_updating_res=0x7f070022;
        public static final int lts_FB=0x7f070023;
        public static final int lts_PY=0x7f070024;
        public static final int lts_QQ=0x7f070025;
        public static final int lts_QZONE=0x7f070026;
        public static final int lts_WB=0x7f070027;
        public static final int lts_WX=0x7f070028;
        public static final int lts__but=0x7f070029;
        public static final int lts__cancle=0x7f07002a;
        public static final int lts__title=0x7f07002b;
        public static final int lts__txt=0x7f07002c;
        public static final int lts_img_warn=0x7f07002d;
        public static final int lts_wbinstallwarn=0x7f07002e;
        public static final int lts_wbloginwarn=0x7f07002f;
        public static final int lts_wxcb_btstr=0x7f070030;
        public static final int lts_wxcb_sharetofrd=0x7f070031;
        public static final int lts_wxcb_sharetopyq=0x7f070032;
        public static final int lts_wxcb_txstr=0x7f070033;
        public static final int lts_wxinstallwarn=0x7f070034;
        public static final int main_tip_exitgame=0x7f070035;
        public static final int permissions_alert=0x7f070036;
        public static final int permissions_alert1=0x7f070037;
        public static final int port=0x7f070038;
        public static final int runtime_error=0x7f070039;
        public static final int server=0x7f07003a;
        public static final int webpath=0x7f07003b;
    }
}
