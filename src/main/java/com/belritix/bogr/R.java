package com.belritix.bogr;

public final class R {

    public static final class anim {
        public static final int slide_in_from_bottom = 2130968576;
        public static final int slide_in_from_top = 2130968577;
        public static final int slide_out_to_bottom = 2130968578;
        public static final int slide_out_to_top = 2130968579;
    }

    public static final class array {
        public static final int pref_general_font_size = 2131361794;
        public static final int pref_general_font_size_values = 2131361795;
        public static final int pref_general_language = 2131361799;
        public static final int pref_general_language_values = 2131361798;
        public static final int pref_general_theme = 2131361796;
        public static final int pref_general_theme_values = 2131361797;
        public static final int pref_update_autoupdate_intervals = 2131361792;
        public static final int pref_update_autoupdate_intervals_values = 2131361793;
        public static final int webmoney_currency_codes = 2131361803;
        public static final int webmoney_currency_names = 2131361802;
        public static final int yandex_currency_codes = 2131361801;
        public static final int yandex_currency_names = 2131361800;
    }

    public static final class attr {
        public static final int ptrAdapterViewBackground = 2130771984;
        public static final int ptrAnimationStyle = 2130771980;
        public static final int ptrDrawable = 2130771974;
        public static final int ptrDrawableBottom = 2130771986;
        public static final int ptrDrawableEnd = 2130771976;
        public static final int ptrDrawableStart = 2130771975;
        public static final int ptrDrawableTop = 2130771985;
        public static final int ptrHeaderBackground = 2130771969;
        public static final int ptrHeaderSubTextColor = 2130771971;
        public static final int ptrHeaderTextAppearance = 2130771978;
        public static final int ptrHeaderTextColor = 2130771970;
        public static final int ptrListViewExtrasEnabled = 2130771982;
        public static final int ptrMode = 2130771972;
        public static final int ptrOverScroll = 2130771977;
        public static final int ptrRefreshableViewBackground = 2130771968;
        public static final int ptrRotateDrawableWhilePulling = 2130771983;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
        public static final int ptrShowIndicator = 2130771973;
        public static final int ptrSubHeaderTextAppearance = 2130771979;
        public static final int text = 2130771987;
        public static final int textColor = 2130771988;
        public static final int textSize = 2130771989;
    }

    public static final class color {
        public static final int AlertDialogBackground = 2131427333;
        public static final int HighlightBackgroundColor = 2131427331;
        public static final int HighlightTextColor = 2131427332;
        public static final int TitleBackgroundColor = 2131427328;
        public static final int TitleTextColor = 2131427329;
        public static final int TitleTextShadowColor = 2131427330;
    }

    public static final class dimen {
        public static final int BiggerTextSize = 2131230738;
        public static final int DefaultTextSize = 2131230737;
        public static final int app_icon_size = 2131230727;
        public static final int fastscroll_overlay_size = 2131230730;
        public static final int fastscroll_thumb_height = 2131230732;
        public static final int fastscroll_thumb_width = 2131230731;
        public static final int font_size_11 = 2131230733;
        public static final int font_size_13 = 2131230734;
        public static final int font_size_18 = 2131230735;
        public static final int font_size_22 = 2131230736;
        public static final int header_footer_left_right_padding = 2131230723;
        public static final int header_footer_top_bottom_padding = 2131230724;
        public static final int indicator_corner_radius = 2131230721;
        public static final int indicator_internal_padding = 2131230722;
        public static final int indicator_right_padding = 2131230720;
        public static final int status_bar_height = 2131230729;
        public static final int thumbnail_height = 2131230726;
        public static final int thumbnail_width = 2131230725;
        public static final int toast_y_offset = 2131230728;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837504;
        public static final int default_ptr_rotate = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int ic_menu_delete = 2130837507;
        public static final int ic_menu_preferences = 2130837508;
        public static final int ic_menu_refresh = 2130837509;
        public static final int ic_menu_save = 2130837510;
        public static final int ic_menu_search = 2130837511;
        public static final int ic_menu_star = 2130837512;
        public static final int ic_menu_start_conversation = 2130837513;
        public static final int ic_stat_new_quotes = 2130837514;
        public static final int icon = 2130837515;
        public static final int icon_refresh_title = 2130837516;
        public static final int icon_search_title = 2130837517;
        public static final int indicator_arrow = 2130837518;
        public static final int indicator_bg_bottom = 2130837519;
        public static final int indicator_bg_top = 2130837520;
        public static final int logo = 2130837521;
        public static final int new_indicator = 2130837522;
        public static final int title_button = 2130837523;
        public static final int title_button_pressed = 2130837524;
        public static final int title_button_selected = 2130837525;
    }

    public static final class id {
        public static final int ImageView01 = 2131165198;
        public static final int LinearLayout01 = 2131165197;
        public static final int LinearLayout02 = 2131165233;
        public static final int aboutText = 2131165201;
        public static final int aboutTitle = 2131165199;
        public static final int aboutView = 2131165200;
        public static final int amount = 2131165205;
        public static final int both = 2131165187;
        public static final int btnVoteBayan = 2131165235;
        public static final int btnVoteRulez = 2131165234;
        public static final int btnVoteSuxx = 2131165236;
        public static final int btn_cancel = 2131165208;
        public static final int btn_ok = 2131165207;
        public static final int currencies = 2131165206;
        public static final int dialog_layout_root = 2131165242;
        public static final int disabled = 2131165184;
        public static final int fav_imgstar = 2131165213;
        public static final int fav_row = 2131165209;
        public static final int fav_row_body = 2131165214;
        public static final int fav_row_crdate = 2131165215;
        public static final int fav_row_pubdate = 2131165212;
        public static final int fav_row_title = 2131165211;
        public static final int fl_inner = 2131165226;
        public static final int flip = 2131165192;
        public static final int gallery = 2131165204;
        public static final int gridview = 2131165193;
        public static final int imageView1 = 2131165243;
        public static final int linear_title = 2131165210;
        public static final int list_quotes = 2131165222;
        public static final int list_row = 2131165196;
        public static final int list_row_body = 2131165220;
        public static final int list_row_crdate = 2131165221;
        public static final int list_row_imgstar = 2131165219;
        public static final int list_row_pubdate = 2131165218;
        public static final int list_row_title = 2131165217;
        public static final int manualOnly = 2131165188;
        public static final int progressLayout = 2131165223;
        public static final int progressTitle = 2131165224;
        public static final int progress_horizontal = 2131165225;
        public static final int pullDownFromTop = 2131165189;
        public static final int pullFromEnd = 2131165186;
        public static final int pullFromStart = 2131165185;
        public static final int pullUpFromBottom = 2131165190;
        public static final int pull_to_refresh_image = 2131165227;
        public static final int pull_to_refresh_progress = 2131165228;
        public static final int pull_to_refresh_sub_text = 2131165230;
        public static final int pull_to_refresh_text = 2131165229;
        public static final int qoute_vote = 2131165231;
        public static final int readmore = 2131165237;
        public static final int readmoreTitle = 2131165238;
        public static final int refresh = 2131165250;
        public static final int refresh_separator = 2131165246;
        public static final int rotate = 2131165191;
        public static final int scrollview = 2131165195;
        public static final int search = 2131165248;
        public static final int searchEditText = 2131165240;
        public static final int searchLayout = 2131165239;
        public static final int searchShowpage = 2131165241;
        public static final int search_separator = 2131165249;
        public static final int smiler = 2131165247;
        public static final int titleButton = 2131165245;
        public static final int tvBody = 2131165203;
        public static final int tvSmiler = 2131165244;
        public static final int tvTitle = 2131165202;
        public static final int unread_row = 2131165216;
        public static final int voteTitle = 2131165232;
        public static final int webview = 2131165194;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int change = 2130903041;
        public static final int comics = 2130903042;
        public static final int donate_dialog = 2130903043;
        public static final int fav_row = 2130903044;
        public static final int list_row = 2130903045;
        public static final int main = 2130903046;
        public static final int progress = 2130903047;
        public static final int pull_to_refresh_header_horizontal = 2130903048;
        public static final int pull_to_refresh_header_vertical = 2130903049;
        public static final int quote = 2130903050;
        public static final int read_more = 2130903051;
        public static final int search = 2130903052;
        public static final int smiler = 2130903053;
        public static final int title_buttons_bar = 2130903054;
    }

    public static final class raw {
        public static final int source = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131296269;
        public static final int app_ver = 2131296270;
        public static final int dialog_backup_query = 2131296360;
        public static final int dialog_button_Cancel = 2131296371;
        public static final int dialog_button_Later = 2131296372;
        public static final int dialog_button_No = 2131296370;
        public static final int dialog_button_Yes = 2131296369;
        public static final int dialog_export_failed = 2131296364;
        public static final int dialog_export_message = 2131296365;
        public static final int dialog_export_noexternal = 2131296362;
        public static final int dialog_export_successful = 2131296363;
        public static final int dialog_export_to_txt = 2131296379;
        public static final int dialog_import_failed = 2131296368;
        public static final int dialog_import_message = 2131296366;
        public static final int dialog_import_successful = 2131296367;
        public static final int dialog_really_exit = 2131296373;
        public static final int dialog_restore_query = 2131296361;
        public static final int dialog_search_not_possible = 2131296380;
        public static final int dialog_smiler = 2131296382;
        public static final int dialog_title_addedtofaivorites = 2131296292;
        public static final int dialog_title_button_abysse_more = 2131296305;
        public static final int dialog_title_button_clear_ok = 2131296302;
        public static final int dialog_title_button_ok = 2131296303;
        public static final int dialog_title_button_search_cancel = 2131296304;
        public static final int dialog_title_button_search_ok = 2131296301;
        public static final int dialog_title_clear_favorites = 2131296306;
        public static final int dialog_title_clear_favorites_summary = 2131296307;
        public static final int dialog_title_clear_not_found = 2131296297;
        public static final int dialog_title_copyedastext = 2131296294;
        public static final int dialog_title_deleted = 2131296293;
        public static final int dialog_title_loading = 2131296295;
        public static final int dialog_title_noconnection = 2131296308;
        public static final int dialog_title_noconnection_text = 2131296309;
        public static final int dialog_title_not_found = 2131296296;
        public static final int dialog_title_search = 2131296298;
        public static final int dialog_title_search_hint = 2131296300;
        public static final int dialog_title_search_showpage = 2131296299;
        public static final int dialog_title_wait = 2131296290;
        public static final int dialog_title_what_is_new = 2131296291;
        public static final int dialog_toast_parse_not_found = 2131296381;
        public static final int menu_cntx_add_to_favorites = 2131296283;
        public static final int menu_cntx_copy_as_link = 2131296286;
        public static final int menu_cntx_copy_as_text = 2131296285;
        public static final int menu_cntx_del_from_favorites = 2131296284;
        public static final int menu_cntx_share = 2131296287;
        public static final int menu_opt_back = 2131296279;
        public static final int menu_opt_clear_favotites = 2131296282;
        public static final int menu_opt_export = 2131296280;
        public static final int menu_opt_export_xml = 2131296281;
        public static final int menu_opt_refresh = 2131296276;
        public static final int menu_opt_refresh_all = 2131296277;
        public static final int menu_opt_search = 2131296278;
        public static final int menu_opt_show_comics = 2131296274;
        public static final int menu_opt_show_favorites = 2131296273;
        public static final int menu_opt_show_main = 2131296271;
        public static final int menu_opt_show_preference = 2131296272;
        public static final int menu_opt_subm_quote = 2131296275;
        public static final int msg_donate_title = 2131296264;
        public static final int pref_donate_wm = 2131296267;
        public static final int pref_donate_wm_description = 2131296268;
        public static final int pref_donate_wm_key = 2131296262;
        public static final int pref_donate_yandex = 2131296265;
        public static final int pref_donate_yandex_description = 2131296266;
        public static final int pref_donate_yandex_key = 2131296263;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131296259;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131296261;
        public static final int pull_to_refresh_from_bottom_release_label = 2131296260;
        public static final int pull_to_refresh_pull_label = 2131296256;
        public static final int pull_to_refresh_refreshing_label = 2131296258;
        public static final int pull_to_refresh_release_label = 2131296257;
        public static final int title_needrestart = 2131296312;
        public static final int title_pref = 2131296310;
        public static final int title_pref_about = 2131296343;
        public static final int title_pref_about_summary = 2131296344;
        public static final int title_pref_backup = 2131296350;
        public static final int title_pref_backup_summary = 2131296351;
        public static final int title_pref_dbutil = 2131296349;
        public static final int title_pref_exit_query = 2131296354;
        public static final int title_pref_exit_query_summary = 2131296355;
        public static final int title_pref_general = 2131296311;
        public static final int title_pref_general_about = 2131296374;
        public static final int title_pref_general_data = 2131296313;
        public static final int title_pref_general_data_source_allow_bash_comics = 2131296315;
        public static final int title_pref_general_data_source_allow_bash_comics_summary = 2131296316;
        public static final int title_pref_general_data_summary = 2131296314;
        public static final int title_pref_general_disable_popup_menu = 2131296375;
        public static final int title_pref_general_disable_popup_menu_summary = 2131296376;
        public static final int title_pref_general_donate = 2131296377;
        public static final int title_pref_general_donate_summary = 2131296378;
        public static final int title_pref_general_fast_scroll = 2131296358;
        public static final int title_pref_general_fast_scroll_summary = 2131296359;
        public static final int title_pref_general_font_size = 2131296319;
        public static final int title_pref_general_font_size_dialog = 2131296321;
        public static final int title_pref_general_font_size_summary = 2131296320;
        public static final int title_pref_general_language = 2131296317;
        public static final int title_pref_general_language_summary = 2131296318;
        public static final int title_pref_general_lockorientation = 2131296347;
        public static final int title_pref_general_lockorientation_summary = 2131296348;
        public static final int title_pref_general_theme = 2131296325;
        public static final int title_pref_general_volume_scroll = 2131296356;
        public static final int title_pref_general_volume_scroll_summary = 2131296357;
        public static final int title_pref_general_wakelock = 2131296345;
        public static final int title_pref_general_wakelock_summary = 2131296346;
        public static final int title_pref_notify = 2131296340;
        public static final int title_pref_notify_show_progress = 2131296341;
        public static final int title_pref_notify_show_progress_summary = 2131296342;
        public static final int title_pref_restore = 2131296352;
        public static final int title_pref_restore_summary = 2131296353;
        public static final int title_pref_source_default = 2131296323;
        public static final int title_pref_source_external = 2131296324;
        public static final int title_pref_update = 2131296322;
        public static final int title_pref_update_allow_autoupdate = 2131296336;
        public static final int title_pref_update_allow_autoupdate_summary = 2131296337;
        public static final int title_pref_update_allow_update_after_select = 2131296328;
        public static final int title_pref_update_allow_update_after_select_summary = 2131296329;
        public static final int title_pref_update_allow_update_after_start = 2131296326;
        public static final int title_pref_update_allow_update_after_start_summary = 2131296327;
        public static final int title_pref_update_allow_update_all = 2131296330;
        public static final int title_pref_update_allow_update_all_summary = 2131296331;
        public static final int title_pref_update_autoupdate_interval = 2131296338;
        public static final int title_pref_update_autoupdate_interval_dialog = 2131296339;
        public static final int title_pref_update_remember_last_section = 2131296334;
        public static final int title_pref_update_remember_last_section_summary = 2131296335;
        public static final int title_pref_update_show_new = 2131296332;
        public static final int title_pref_update_show_new_summary = 2131296333;
        public static final int url_bash_comics = 2131296288;
        public static final int url_bash_comics_date = 2131296289;
    }

    public static final class style {
        public static final int AlertDialog = 2131492866;
        public static final int AlertDialogText = 2131492867;
        public static final int DetailsInfoText = 2131492872;
        public static final int DetailsType = 2131492871;
        public static final int SearchNameText = 2131492870;
        public static final int Theme_Bogr_NoTitle = 2131492873;
        public static final int Theme_Bogr_NoTitle_Light = 2131492874;
        public static final int TorentFileNameText = 2131492869;
        public static final int TorrentNameText = 2131492868;
        public static final int WindowTitleBackground = 2131492864;
        public static final int WindowTitleText = 2131492865;
    }

    public static final class styleable {
        public static final int Gallery1_android_galleryItemBackground = 0;
        public static final int LabelView_text = 0;
        public static final int LabelView_textColor = 1;
        public static final int LabelView_textSize = 2;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int TogglePrefAttrs_android_preferenceLayoutChild = 0;
        public static final int[] Gallery1 = {16842828};
        public static final int[] LabelView = {2130771987, 2130771988, 2130771989};
        public static final int[] PullToRefresh = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
        public static final int[] TogglePrefAttrs = {16842900};
    }

    public static final class xml {
        public static final int donate = 2131034112;
        public static final int pref = 2131034113;
        public static final int searchable = 2131034114;
    }
}
