package com.galdetix.android.datasync.plugin;

public final class R {
    private R() {}

    public static final class Drawable2 {

        public static int back_button = 0x7f050000;

        public static int btn_background = 0x7f050001;

        public static int btn_bordered = 0x7f050002;

        public static int btn_bordered_default = 0x7f050003;

        public static int btn_bordered_selected = 0x7f050004;

        public static int btn_dark_normal = 0x7f050005;

        public static int btn_dark_pressed = 0x7f050006;

        public static int btn_float = 0x7f050007;

        public static int btn_gray = 0x7f050008;

        public static int btn_tab = 0x7f050009;

        public static int btn_tab_default = 0x7f05000a;

        public static int btn_tab_selected = 0x7f05000b;

        public static int close = 0x7f05000c;

        public static int dashboard_map_items = 0x7f05000d;

        public static int feed_bottom_fade = 0x7f05000e;

        public static int feed_end_fade = 0x7f05000f;

        public static int feed_top_fade = 0x7f050010;

        public static int hierarchy_order_sort = 0x7f050011;

        public static int ic_action_overflow = 0x7f050012;

        public static int ic_add = 0x7f050013;

        public static int ic_app = 0x7f050014;

        public static int ic_clear_missions = 0x7f050015;

        public static int ic_clock = 0x7f050016;

        public static int ic_close = 0x7f050017;

        public static int ic_contact = 0x7f050018;

        public static int ic_dashboard = 0x7f050019;

        public static int ic_delete = 0x7f05001a;

        public static int ic_details = 0x7f05001b;

        public static int ic_download = 0x7f05001c;

        public static int ic_edit = 0x7f05001d;

        public static int ic_error = 0x7f05001e;

        public static int ic_export = 0x7f05001f;

        public static int ic_external_data = 0x7f050020;

        public static int ic_filter_file = 0x7f050021;

        public static int ic_filter_map = 0x7f050022;

        public static int ic_filter_none = 0x7f050023;

        public static int ic_filter_user_log = 0x7f050024;

        public static int ic_folder = 0x7f050025;

        public static int ic_gallery = 0x7f050026;

        public static int ic_geofence = 0x7f050027;

        public static int ic_grid = 0x7f050028;

        public static int ic_hashtag = 0x7f050029;

        public static int ic_hierarchy = 0x7f05002a;

        public static int ic_menu_chat = 0x7f05002b;

        public static int ic_menu_datasync = 0x7f05002c;

        public static int ic_menu_datasync_white = 0x7f05002d;

        public static int ic_menu_mapsnapshot = 0x7f05002e;

        public static int ic_menu_mission_log = 0x7f05002f;

        public static int ic_multiselect = 0x7f050030;

        public static int ic_password_hide = 0x7f050031;

        public static int ic_password_protected = 0x7f050032;

        public static int ic_password_show = 0x7f050033;

        public static int ic_password_toggle = 0x7f050034;

        public static int ic_permissions = 0x7f050035;

        public static int ic_play_video = 0x7f050036;

        public static int ic_qrcode = 0x7f050037;

        public static int ic_quickpic = 0x7f050038;

        public static int ic_search = 0x7f050039;

        public static int ic_send = 0x7f05003a;

        public static int ic_sort_alpha = 0x7f05003b;

        public static int ic_sort_status = 0x7f05003c;

        public static int ic_sort_time = 0x7f05003d;

        public static int ic_sync = 0x7f05003e;

        public static int ic_sync_settings = 0x7f05003f;

        public static int ic_timeline = 0x7f050040;

        public static int ic_top = 0x7f050041;

        public static int ic_top_selected = 0x7f050042;

        public static int ic_top_unselected = 0x7f050043;

        public static int ic_undo = 0x7f050044;

        public static int ic_unknown = 0x7f050045;

        public static int ic_upload = 0x7f050046;

        public static int ic_upload_download = 0x7f050047;

        public static int ic_user = 0x7f050048;

        public static int ic_user_log = 0x7f050049;

        public static int ic_users = 0x7f05004a;

        public static int ic_video_alias = 0x7f05004b;

        public static int ic_view_image = 0x7f05004c;

        public static int ic_view_video = 0x7f05004d;

        public static int ic_warning = 0x7f05004e;

        public static int ic_xmpp = 0x7f05004f;

        public static int log_sort = 0x7f050050;

        public static int mask_password = 0x7f050051;

        public static int nav_chatnext = 0x7f050052;

        public static int new_dark_button_bg = 0x7f050053;

        public static int new_dark_button_disabled = 0x7f050054;

        public static int new_dark_button_selected = 0x7f050055;

        public static int new_float_button_bg = 0x7f050056;

        public static int new_float_button_selected = 0x7f050057;

        public static int overlay_title_background = 0x7f050058;

        public static int red_circle = 0x7f050059;

        public static int select_from_map = 0x7f05005a;

        public static int select_from_overlay = 0x7f05005b;

        public static int small_dark_btn = 0x7f05005c;

        public static int sync_incomplete = 0x7f05005d;

        public static int sync_incomplete_sub = 0x7f05005e;

        public static int sync_not_available = 0x7f05005f;

        public static int sync_not_available_sub = 0x7f050060;

        public static int sync_ok = 0x7f050061;

        public static int sync_ok_notsub = 0x7f050062;

        public static int sync_ok_sub = 0x7f050063;

        public static int sync_progress = 0x7f050064;

        public static int sync_progress_sub = 0x7f050065;

        public static int timeline_mission_border = 0x7f050066;

        public static int timeline_mission_border_default = 0x7f050067;

        public static int timeline_mission_border_pressed = 0x7f050068;

        public static int timeline_mission_border_selected = 0x7f050069;

        public static int visibility_manager = 0x7f05006a;

        public static int white_circle = 0x7f05006b;

        private Drawable2() {}
    }

    public static final class Color2 {

        public static int border_color = 0x7f030000;
        public static int darker_gray = 0x7f030001;
        public static int default_gray = 0x7f030002;
        public static int desynced_bg = 0x7f030003;
        public static int desynced_text = 0x7f030004;
        public static int dialog_background = 0x7f030005;
        public static int error_bg = 0x7f030006;
        public static int error_text = 0x7f030007;
        public static int heading_yellow = 0x7f030008;
        public static int holo_blue = 0x7f030009;
        public static int lighter_gray = 0x7f03000a;
        public static int missing_bg = 0x7f03000b;
        public static int missing_text = 0x7f03000c;
        public static int new_content_bg = 0x7f03000d;
        public static int new_content_text = 0x7f03000e;
        public static int password_tint = 0x7f03000f;
        public static int progress_bar_bg = 0x7f030010;
        public static int timeline_background = 0x7f030011;
        public static int white = 0x7f030015;

        private Color2() {}
    }

    public static final class Dimen {

        public static int auto_margin = 0x7f040000;

        public static int auto_margin0 = 0x7f040001;

        public static int auto_margin2 = 0x7f040002;

        public static int auto_space = 0x7f040003;

        public static int auto_space_big = 0x7f040004;

        public static int btnLarge = 0x7f040005;

        public static int btnMedium = 0x7f040006;

        public static int btnMediumSm = 0x7f040007;

        public static int btnSmall = 0x7f040008;

        public static int btnTiny = 0x7f040009;

        public static int contentLarge = 0x7f04000a;

        public static int dashboard_icon_w = 0x7f04000b;

        public static int dashboard_side_btn = 0x7f04000c;

        public static int float_button_marginE = 0x7f04000d;

        public static int float_button_marginR = 0x7f04000e;

        public static int fontLarge = 0x7f04000f;

        public static int fontSize = 0x7f040010;

        public static int fontSizeSm = 0x7f040011;

        public static int fontSmall = 0x7f040012;

        public static int fontTiny = 0x7f040013;

        public static int fontTitle = 0x7f040014;

        public static int fontXLarge = 0x7f040015;

        public static int iconTiny = 0x7f040016;

        public static int mission_row_height = 0x7f040017;

        public static int mission_row_height_scroll = 0x7f040018;

        public static int mission_row_width = 0x7f040019;

        public static int om_header_btn = 0x7f04001a;

        public static int round_button_diameter = 0x7f04001b;

        private Dimen() {}
    }

    public static final class Style {

        public static int ATAKAutoCompleteText = 0x7f0b0000;

        public static int ATAKEditText = 0x7f0b0001;

        public static int ATAKSpinner = 0x7f0b0002;

        public static int ATAKSpinnerItem = 0x7f0b0003;

        public static int AppBaseTheme = 0x7f0b0004;

        public static int AppTheme = 0x7f0b0005;

        public static int brightButton = 0x7f0b0006;

        public static int darkButton = 0x7f0b0007;

        public static int md_button = 0x7f0b0008;

        public static int md_tilebutton_img = 0x7f0b0009;

        public static int md_tilebutton_rl = 0x7f0b000a;

        public static int md_tilebutton_txt = 0x7f0b000b;

        public static int md_tilebutton_unread = 0x7f0b000c;

        public static int mission_details_label = 0x7f0b000d;

        public static int mission_details_line = 0x7f0b000e;

        public static int singleLine = 0x7f0b000f;

        public static int singleLineAlphaNum = 0x7f0b0010;

        public static int unpaddedButton = 0x7f0b0011;

        private Style() {}
    }

    public static final class Integer {

        public static int mission_export_options = 0x7f010000;

        private Integer() {}
    }

    public static final class Attr {

        public static int text = 0x7f02000c;

        public static int textSize = 0x7f02000d;

        private Attr() {}
    }

    public static final class Styleable {

        public static int[] TextSeekBar = {0x7f02000c, 0x7f02000d};

        public static int TextSeekBar_text = 0x00000000;

        public static int TextSeekBar_textSize = 1;

        private Styleable() {}
    }

    public static final class Id {

        public static int actions = 0x7f060000;

        public static int add_item = 0x7f060001;

        public static int add_mission = 0x7f060002;

        public static int add_to_mission = 0x7f060003;

        public static int attachment_detail_txtAuthor = 0x7f060004;

        public static int attachment_detail_txtDirectory = 0x7f060005;

        public static int attachment_detail_txtMd5 = 0x7f060006;

        public static int attachment_detail_txtModifiedDate = 0x7f060007;

        public static int attachment_detail_txtName = 0x7f060008;

        public static int attachment_detail_txtSize = 0x7f060009;

        public static int attachment_detail_txtType = 0x7f06000a;

        public static int attachments = 0x7f06000b;

        public static int auto_publish = 0x7f06000c;

        public static int availability_state = 0x7f06000d;

        public static int back_button = 0x7f06000e;

        public static int block_invites = 0x7f06000f;

        public static int busy = 0x7f060010;

        public static int buttons = 0x7f060011;

        public static int change = 0x7f060012;

        public static int change_options = 0x7f060013;

        public static int changed = 0x7f060014;

        public static int chatnext = 0x7f060015;

        public static int checkbox = 0x7f060016;

        public static int choices = 0x7f060017;

        public static int clear = 0x7f060018;

        public static int clear_missions = 0x7f060019;

        public static int close = 0x7f06001a;

        public static int content = 0x7f06001b;

        public static int content_icon = 0x7f06001c;

        public static int content_list = 0x7f06001d;

        public static int content_name = 0x7f06001e;

        public static int contents = 0x7f06001f;

        public static int created = 0x7f060020;

        public static int created_layout = 0x7f060021;

        public static int datasync_timeline_item_extraBeginning = 0x7f060022;

        public static int datasync_timeline_item_extraBtn = 0x7f060023;

        public static int datasync_timeline_refreshBtn = 0x7f060024;

        public static int datasync_timeline_refresh_view = 0x7f060025;

        public static int datasync_timeline_summary_add = 0x7f060026;

        public static int datasync_timeline_summary_addBtn = 0x7f060027;

        public static int datasync_timeline_summary_all_add = 0x7f060028;

        public static int datasync_timeline_summary_all_addBtn = 0x7f060029;

        public static int datasync_timeline_summary_all_join = 0x7f06002a;

        public static int datasync_timeline_summary_all_joinBtn = 0x7f06002b;

        public static int datasync_timeline_summary_all_network = 0x7f06002c;

        public static int datasync_timeline_summary_all_networkBtn = 0x7f06002d;

        public static int datasync_timeline_summary_all_text = 0x7f06002e;

        public static int datasync_timeline_summary_delete = 0x7f06002f;

        public static int datasync_timeline_summary_deleteBtn = 0x7f060030;

        public static int datasync_timeline_summary_deleteTxt = 0x7f060031;

        public static int datasync_timeline_summary_settings = 0x7f060032;

        public static int datasync_timeline_summary_settingsBtn = 0x7f060033;

        public static int datasync_timeline_summary_users = 0x7f060034;

        public static int datasync_timeline_summary_usersBtn = 0x7f060035;

        public static int datasync_timeline_sync = 0x7f060036;

        public static int datasync_timeline_syncBtn = 0x7f060037;

        public static int datasync_txtJID = 0x7f060038;

        public static int datasync_txtName = 0x7f060039;

        public static int date = 0x7f06003a;

        public static int date_end = 0x7f06003b;

        public static int date_seek = 0x7f06003c;

        public static int date_tab = 0x7f06003d;

        public static int date_tab_button = 0x7f06003e;

        public static int deep_delete = 0x7f06003f;

        public static int delete = 0x7f060040;

        public static int delete_attachments = 0x7f060041;

        public static int delete_file = 0x7f060042;

        public static int delete_local = 0x7f060043;

        public static int delete_map_select = 0x7f060044;

        public static int delete_server = 0x7f060045;

        public static int delete_user = 0x7f060046;

        public static int desc = 0x7f060047;

        public static int dismiss = 0x7f060048;

        public static int dl_progress = 0x7f060049;

        public static int done = 0x7f06004a;

        public static int dont_show_again = 0x7f06004b;

        public static int download = 0x7f06004c;

        public static int download_all = 0x7f06004d;

        public static int edit_role = 0x7f06004e;

        public static int end_tool = 0x7f06004f;

        public static int export_file = 0x7f060050;

        public static int extras = 0x7f060051;

        public static int feed_hashtags = 0x7f060052;

        public static int feed_hashtags_label = 0x7f060053;

        public static int feed_icon = 0x7f060054;

        public static int feed_name = 0x7f060055;

        public static int feed_server = 0x7f060056;

        public static int feeds = 0x7f060057;

        public static int file_size = 0x7f060058;

        public static int files_view = 0x7f060059;

        public static int files_view_empty = 0x7f06005a;

        public static int filter_spinner = 0x7f06005b;

        public static int floating_scroll_top = 0x7f06005c;

        public static int full_settings = 0x7f06005d;

        public static int gallery_actions_layout = 0x7f06005e;

        public static int gridImageAuthor = 0x7f06005f;

        public static int gridImageDetailsLayout = 0x7f060060;

        public static int gridImageFilename = 0x7f060061;

        public static int gridImageSelect = 0x7f060062;

        public static int gridImageSelectLayout = 0x7f060063;

        public static int gridImageType = 0x7f060064;

        public static int gridImageUidIcon = 0x7f060065;

        public static int gridImageUidTitle = 0x7f060066;

        public static int gridImageView = 0x7f060067;

        public static int gridImageViewPlay = 0x7f060068;

        public static int gridImages = 0x7f060069;

        public static int gridImagesSelectCancel = 0x7f06006a;

        public static int gridImagesSelectDone = 0x7f06006b;

        public static int gridLoader = 0x7f06006c;

        public static int gridView = 0x7f06006d;

        public static int hash = 0x7f06006e;

        public static int hash_layout = 0x7f06006f;

        public static int hashtags = 0x7f060070;

        public static int hashtags_hint = 0x7f060071;

        public static int hashtags_layout = 0x7f060072;

        public static int history_fail = 0x7f060073;

        public static int history_list = 0x7f060074;

        public static int history_list_layout = 0x7f060075;

        public static int history_loader = 0x7f060076;

        public static int history_loader_tab = 0x7f060077;

        public static int history_tab = 0x7f060078;

        public static int history_tab_button = 0x7f060079;

        public static int hour = 0x7f06007a;

        public static int icon = 0x7f06007b;

        public static int import_file = 0x7f06007c;

        public static int import_pic = 0x7f06007d;

        public static int invite_callsign = 0x7f06007e;

        public static int invite_msg = 0x7f06007f;

        public static int item_list = 0x7f060080;

        public static int latest = 0x7f060081;

        public static int leave_mission = 0x7f060082;

        public static int loader = 0x7f060083;

        public static int loading_missions = 0x7f060084;

        public static int local_path = 0x7f060085;

        public static int local_path_exists = 0x7f060086;

        public static int local_path_layout = 0x7f060087;

        public static int log_dtg = 0x7f060088;

        public static int log_hashtags = 0x7f060089;

        public static int log_name = 0x7f06008a;

        public static int map_item_callsign = 0x7f06008b;

        public static int map_item_icon = 0x7f06008c;

        public static int map_items_view = 0x7f06008d;

        public static int map_items_view_empty = 0x7f06008e;

        public static int map_select = 0x7f06008f;

        public static int mapitem_icon = 0x7f060090;

        public static int mapitem_publish_attachment = 0x7f060091;

        public static int mapitem_title = 0x7f060092;

        public static int max_date = 0x7f060093;

        public static int min_date = 0x7f060094;

        public static int minutes = 0x7f060095;

        public static int mission = 0x7f060096;

        public static int mission_chatroom = 0x7f060097;

        public static int mission_chatroomSearch = 0x7f060098;

        public static int mission_chatroom_label = 0x7f060099;

        public static int mission_contents = 0x7f06009a;

        public static int mission_contents_layout = 0x7f06009b;

        public static int mission_cot = 0x7f06009c;

        public static int mission_created = 0x7f06009d;

        public static int mission_dashboard = 0x7f06009e;

        public static int mission_desc = 0x7f06009f;

        public static int mission_desc_label = 0x7f0600a0;

        public static int mission_description = 0x7f0600a1;

        public static int mission_export = 0x7f0600a2;

        public static int mission_extra = 0x7f0600a3;

        public static int mission_feed = 0x7f0600a4;

        public static int mission_files = 0x7f0600a5;

        public static int mission_files_count = 0x7f0600a6;

        public static int mission_files_unread = 0x7f0600a7;

        public static int mission_group = 0x7f0600a8;

        public static int mission_groupMembers = 0x7f0600a9;

        public static int mission_group_edit = 0x7f0600aa;

        public static int mission_group_label = 0x7f0600ab;

        public static int mission_group_layout = 0x7f0600ac;

        public static int mission_icon = 0x7f0600ad;

        public static int mission_images = 0x7f0600ae;

        public static int mission_images_count = 0x7f0600af;

        public static int mission_images_icon = 0x7f0600b0;

        public static int mission_images_thumb = 0x7f0600b1;

        public static int mission_images_unread = 0x7f0600b2;

        public static int mission_items_count = 0x7f0600b3;

        public static int mission_items_unread = 0x7f0600b4;

        public static int mission_list = 0x7f0600b5;

        public static int mission_logs = 0x7f0600b6;

        public static int mission_logs_count = 0x7f0600b7;

        public static int mission_logs_unread = 0x7f0600b8;

        public static int mission_name = 0x7f0600b9;

        public static int mission_nav = 0x7f0600ba;

        public static int mission_password = 0x7f0600bb;

        public static int mission_password_layout = 0x7f0600bc;

        public static int mission_password_protected = 0x7f0600bd;

        public static int mission_password_show = 0x7f0600be;

        public static int mission_resync = 0x7f0600bf;

        public static int mission_role = 0x7f0600c0;

        public static int mission_role_btn = 0x7f0600c1;

        public static int mission_role_layout = 0x7f0600c2;

        public static int mission_role_txt = 0x7f0600c3;

        public static int mission_search = 0x7f0600c4;

        public static int mission_settings = 0x7f0600c5;

        public static int mission_status = 0x7f0600c6;

        public static int mission_sync = 0x7f0600c7;

        public static int mission_timeline = 0x7f0600c8;

        public static int mission_title = 0x7f0600c9;

        public static int mission_unread = 0x7f0600ca;

        public static int mission_updated = 0x7f0600cb;

        public static int mission_users = 0x7f0600cc;

        public static int mission_users_layout = 0x7f0600cd;

        public static int mission_visibility = 0x7f0600ce;

        public static int missionlist_new = 0x7f0600cf;

        public static int missionlist_select_checkbox = 0x7f0600d0;

        public static int missionlist_select_password = 0x7f0600d1;

        public static int missionlist_select_subtitle = 0x7f0600d2;

        public static int missionlist_select_title = 0x7f0600d3;

        public static int missionlist_sort = 0x7f0600d4;

        public static int missionlist_title = 0x7f0600d5;

        public static int missions_timeline = 0x7f0600d6;

        public static int msg = 0x7f0600d7;

        public static int multiselect = 0x7f0600d8;

        public static int name = 0x7f0600d9;

        public static int navbar = 0x7f0600da;

        public static int no_items_msg = 0x7f0600db;

        public static int no_missions_msg = 0x7f0600dc;

        public static int notifications = 0x7f0600dd;

        public static int now = 0x7f0600de;

        public static int offline_change = 0x7f0600df;

        public static int online_change = 0x7f0600e0;

        public static int optional_parameters = 0x7f0600e1;

        public static int overview_tab = 0x7f0600e2;

        public static int overview_tab_button = 0x7f0600e3;

        public static int publication_off = 0x7f0600e4;

        public static int publication_on_full = 0x7f0600e5;

        public static int publication_on_hidden = 0x7f0600e6;

        public static int publish_content_list = 0x7f0600e7;

        public static int publish_msg = 0x7f0600e8;

        public static int published = 0x7f0600e9;

        public static int qrcode_image = 0x7f0600ea;

        public static int refresh_mission_list = 0x7f0600eb;

        public static int resolve_msg = 0x7f0600ec;

        public static int role_desc = 0x7f0600ed;

        public static int role_group = 0x7f0600ee;

        public static int role_owner = 0x7f0600ef;

        public static int role_readonly = 0x7f0600f0;

        public static int role_subscriber = 0x7f0600f1;

        public static int search_btn = 0x7f0600f2;

        public static int search_txt = 0x7f0600f3;

        public static int seconds = 0x7f0600f4;

        public static int seekbar_holder = 0x7f0600f5;

        public static int selected = 0x7f0600f6;

        public static int selected_max_date = 0x7f0600f7;

        public static int selected_min_date = 0x7f0600f8;

        public static int send_file = 0x7f0600f9;

        public static int server_name = 0x7f0600fa;

        public static int server_status = 0x7f0600fb;

        public static int server_status_icon = 0x7f0600fc;

        public static int server_status_layout = 0x7f0600fd;

        public static int server_status_load = 0x7f0600fe;

        public static int server_url = 0x7f0600ff;

        public static int set_server = 0x7f060100;

        public static int showAll_cb = 0x7f060101;

        public static int showNonFeedContent = 0x7f060102;

        public static int show_all = 0x7f060103;

        public static int show_qrcode = 0x7f060104;

        public static int size = 0x7f060105;

        public static int size_layout = 0x7f060106;

        public static int snapshots_content_changes = 0x7f060107;

        public static int snapshots_nearby_changes = 0x7f060108;

        public static int snapshots_never = 0x7f060109;

        public static int snapshots_once_per_day = 0x7f06010a;

        public static int sort_spinner = 0x7f06010b;

        public static int start_date = 0x7f06010c;

        public static int subscribed = 0x7f06010d;

        public static int sync_settings = 0x7f06010e;

        public static int tab_separator = 0x7f06010f;

        public static int time_tab = 0x7f060110;

        public static int time_tab_button = 0x7f060111;

        public static int timeline_add = 0x7f060112;

        public static int timeline_back = 0x7f060113;

        public static int timeline_button_bar = 0x7f060114;

        public static int timeline_button_expand = 0x7f060115;

        public static int timeline_chat = 0x7f060116;

        public static int timeline_close = 0x7f060117;

        public static int timeline_create = 0x7f060118;

        public static int timeline_creator = 0x7f060119;

        public static int timeline_entry_contact = 0x7f06011a;

        public static int timeline_entry_content_type = 0x7f06011b;

        public static int timeline_entry_details = 0x7f06011c;

        public static int timeline_entry_export = 0x7f06011d;

        public static int timeline_entry_hashtags = 0x7f06011e;

        public static int timeline_entry_latest = 0x7f06011f;

        public static int timeline_entry_mission = 0x7f060120;

        public static int timeline_entry_more = 0x7f060121;

        public static int timeline_entry_reload = 0x7f060122;

        public static int timeline_entry_save = 0x7f060123;

        public static int timeline_entry_undo = 0x7f060124;

        public static int timeline_gallery = 0x7f060125;

        public static int timeline_grid_entries = 0x7f060126;

        public static int timeline_grid_footer = 0x7f060127;

        public static int timeline_grid_header = 0x7f060128;

        public static int timeline_join = 0x7f060129;

        public static int timeline_leave = 0x7f06012a;

        public static int timeline_list_entries = 0x7f06012b;

        public static int timeline_list_missions = 0x7f06012c;

        public static int timeline_mission_name = 0x7f06012d;

        public static int timeline_mission_sort = 0x7f06012e;

        public static int timeline_mission_status = 0x7f06012f;

        public static int timeline_more = 0x7f060130;

        public static int timeline_overview = 0x7f060131;

        public static int timeline_refresh = 0x7f060132;

        public static int timeline_row_attachments = 0x7f060133;

        public static int timeline_row_content_address = 0x7f060134;

        public static int timeline_row_content_button = 0x7f060135;

        public static int timeline_row_content_custom = 0x7f060136;

        public static int timeline_row_content_image = 0x7f060137;

        public static int timeline_row_content_layout = 0x7f060138;

        public static int timeline_row_content_location = 0x7f060139;

        public static int timeline_row_content_msg = 0x7f06013a;

        public static int timeline_row_content_progress = 0x7f06013b;

        public static int timeline_row_content_rb = 0x7f06013c;

        public static int timeline_row_content_text = 0x7f06013d;

        public static int timeline_row_dl_progress = 0x7f06013e;

        public static int timeline_row_expand = 0x7f06013f;

        public static int timeline_row_mission = 0x7f060140;

        public static int timeline_row_subtitle = 0x7f060141;

        public static int timeline_row_title = 0x7f060142;

        public static int timeline_row_user_icon = 0x7f060143;

        public static int timeline_search = 0x7f060144;

        public static int timeline_search_exit = 0x7f060145;

        public static int timeline_search_form = 0x7f060146;

        public static int timeline_search_text = 0x7f060147;

        public static int timeline_server = 0x7f060148;

        public static int timeline_settings = 0x7f060149;

        public static int timeline_subtitle = 0x7f06014a;

        public static int timeline_swipe_refresh = 0x7f06014b;

        public static int timeline_switch_orientation = 0x7f06014c;

        public static int timeline_title = 0x7f06014d;

        public static int timeline_toolbar = 0x7f06014e;

        public static int timestamp = 0x7f06014f;

        public static int timestamp_layout = 0x7f060150;

        public static int title = 0x7f060151;

        public static int toggleSwitch1 = 0x7f060152;

        public static int toggleSwitch2 = 0x7f060153;

        public static int toggle_password = 0x7f060154;

        public static int tool = 0x7f060155;

        public static int tool_layout = 0x7f060156;

        public static int type = 0x7f060157;

        public static int type_layout = 0x7f060158;

        public static int uid = 0x7f060159;

        public static int uid_layout = 0x7f06015a;

        public static int upload_all = 0x7f06015b;

        public static int url = 0x7f06015c;

        public static int url_layout = 0x7f06015d;

        public static int user_callsign = 0x7f06015e;

        public static int user_checkbox = 0x7f06015f;

        public static int user_description = 0x7f060160;

        public static int user_icon = 0x7f060161;

        public static int user_role = 0x7f060162;

        public static int user_status = 0x7f060163;

        public static int users_icon = 0x7f060164;

        public static int users_list = 0x7f060165;

        public static int users_search_list = 0x7f060166;

        public static int users_sort = 0x7f060167;

        public static int users_title = 0x7f060168;

        public static int view_chat = 0x7f060169;

        public static int view_chat_icon = 0x7f06016a;

        public static int view_file = 0x7f06016b;

        public static int view_gallery = 0x7f06016c;

        public static int view_hierarchy = 0x7f06016d;

        public static int view_logs = 0x7f06016e;

        public static int view_logs_icon = 0x7f06016f;

        public static int view_unread = 0x7f060170;

        public static int visibility_manager = 0x7f060171;

        public static int year = 0x7f060172;

        private Id() {}
    }

    public static final class Layout {

        public static int block_invite_confirmation_dialog = 0x7f080000;

        public static int blocked_invite_list_item = 0x7f080001;

        public static int content_dialog = 0x7f080002;

        public static int content_dialog_row = 0x7f080003;

        public static int content_select_tool_row = 0x7f080004;

        public static int content_select_tool_view = 0x7f080005;

        public static int datasync_action_row = 0x7f080006;

        public static int datasync_available_header = 0x7f080007;

        public static int datasync_available_row = 0x7f080008;

        public static int datasync_conference_item = 0x7f080009;

        public static int datasync_cot_history_row = 0x7f08000a;

        public static int datasync_create_user_log = 0x7f08000b;

        public static int datasync_datetime_picker = 0x7f08000c;

        public static int datasync_delete_mission = 0x7f08000d;

        public static int datasync_delete_mission_content = 0x7f08000e;

        public static int datasync_gallery_item = 0x7f08000f;

        public static int datasync_gallery_item_detail = 0x7f080010;

        public static int datasync_gallery_view = 0x7f080011;

        public static int datasync_map_item_select_row = 0x7f080012;

        public static int datasync_map_item_select_view = 0x7f080013;

        public static int datasync_mission_change_details = 0x7f080014;

        public static int datasync_mission_content_details = 0x7f080015;

        public static int datasync_mission_content_extra = 0x7f080016;

        public static int datasync_mission_content_undo = 0x7f080017;

        public static int datasync_mission_dashboard = 0x7f080018;

        public static int datasync_mission_details = 0x7f080019;

        public static int datasync_mission_extra = 0x7f08001a;

        public static int datasync_mission_feed_row = 0x7f08001b;

        public static int datasync_mission_feed_ts_row = 0x7f08001c;

        public static int datasync_mission_file_row = 0x7f08001d;

        public static int datasync_mission_footer = 0x7f08001e;

        public static int datasync_mission_header = 0x7f08001f;

        public static int datasync_mission_settings = 0x7f080020;

        public static int datasync_missionlist_body = 0x7f080021;

        public static int datasync_missionlist_row = 0x7f080022;

        public static int datasync_missionlist_title = 0x7f080023;

        public static int datasync_new_mission = 0x7f080024;

        public static int datasync_overlay_empty = 0x7f080025;

        public static int datasync_overlay_header = 0x7f080026;

        public static int datasync_timeline = 0x7f080027;

        public static int datasync_timeline_empty_dropdown = 0x7f080028;

        public static int datasync_timeline_grid_cell = 0x7f080029;

        public static int datasync_timeline_mission_row = 0x7f08002a;

        public static int datasync_timeline_row = 0x7f08002b;

        public static int datasync_timeline_row_extra = 0x7f08002c;

        public static int datasync_timeline_row_summary = 0x7f08002d;

        public static int datasync_timeline_row_summary_all = 0x7f08002e;

        public static int datasync_timeline_toolbar = 0x7f08002f;

        public static int delete_threshold_dialog = 0x7f080030;

        public static int edit_user_role = 0x7f080031;

        public static int external_data_view_dialog = 0x7f080032;

        public static int feed_details_extra = 0x7f080033;

        public static int feed_details_extra_row = 0x7f080034;

        public static int feed_pending_content_dialog = 0x7f080035;

        public static int hashtags_dialog = 0x7f080036;

        public static int legacy_users_warning_dialog = 0x7f080037;

        public static int mission_invite_dialog = 0x7f080038;

        public static int mission_list_item = 0x7f080039;

        public static int mission_password_dialog = 0x7f08003a;

        public static int pending_download_extra = 0x7f08003b;

        public static int pending_upload_extra = 0x7f08003c;

        public static int publish_mapitem_dialog = 0x7f08003d;

        public static int publish_mapitem_row = 0x7f08003e;

        public static int qrcode_image = 0x7f08003f;

        public static int resolve_conflict_change = 0x7f080040;

        public static int resolve_conflict_dialog = 0x7f080041;

        public static int sa_message = 0x7f080042;

        public static int sync_threshold_dialog = 0x7f080043;

        public static int timeline_snapshots_dialog = 0x7f080044;

        public static int user_dialog_title = 0x7f080045;

        public static int user_logs_header = 0x7f080046;

        public static int user_select_list = 0x7f080047;

        public static int user_select_list_item = 0x7f080048;

        public static int visibility_dialog = 0x7f080049;

        private Layout() {}
    }

    public static final class Xml {

        public static int com_android_vending_archive_opt_out = 0x7f0d0000;

        public static int datasync_preferences = 0x7f0d0001;

        private Xml() {}
    }

    public static final class Menu2 {

        public static int timeline_actions = 0x7f090000;

        public static int timeline_actions_all = 0x7f090001;

        public static int timeline_entry = 0x7f090002;

        private Menu2() {}
    }

    public static final class String {

        public static int add = 0x7f0a0000;

        public static int add_content = 0x7f0a0001;

        public static int add_geofence_to_mission = 0x7f0a0002;

        public static int add_image = 0x7f0a0003;

        public static int add_item = 0x7f0a0004;

        public static int add_item_no_permission = 0x7f0a0005;

        public static int add_items = 0x7f0a0006;

        public static int add_to_mission = 0x7f0a0007;

        public static int add_to_mission_n = 0x7f0a0008;

        public static int add_to_mission_name = 0x7f0a0009;

        public static int add_video_alias = 0x7f0a000a;

        public static int airspace = 0x7f0a000b;

        public static int all = 0x7f0a000c;

        public static int already_upload = 0x7f0a000d;

        public static int always_publish_dont_remind = 0x7f0a000e;

        public static int anonymous_user = 0x7f0a000f;

        public static int app_desc = 0x7f0a0010;

        public static int app_name = 0x7f0a0011;

        public static int attached_to_uid = 0x7f0a0012;

        public static int attachments = 0x7f0a0013;

        public static int audio = 0x7f0a0014;

        public static int author = 0x7f0a0015;

        public static int auto_delete_threshold = 0x7f0a0016;

        public static int auto_publish_new_content = 0x7f0a0017;

        public static int available_content = 0x7f0a0019;

        public static int available_content_title = 0x7f0a001a;

        public static int block_future_invitations = 0x7f0a001b;

        public static int block_invitations = 0x7f0a001c;

        public static int block_invitations_msg = 0x7f0a001d;

        public static int block_invitations_setting = 0x7f0a001e;

        public static int bullseye = 0x7f0a001f;

        public static int camera = 0x7f0a0020;

        public static int cancel = 0x7f0a0021;

        public static int cancel_upload = 0x7f0a0022;

        public static int cancel_upload_msg = 0x7f0a0023;

        public static int cancelled = 0x7f0a0024;

        public static int cannot_publish_item = 0x7f0a0025;

        public static int cannot_select_item = 0x7f0a0026;

        public static int change_by_user = 0x7f0a0027;

        public static int change_mission = 0x7f0a0028;

        public static int changed = 0x7f0a0029;

        public static int chat = 0x7f0a002a;

        public static int chat_group_not_found = 0x7f0a002b;

        public static int chat_message = 0x7f0a002c;

        public static int choose_app = 0x7f0a002d;

        public static int choose_selection_method = 0x7f0a002e;

        public static int clear = 0x7f0a002f;

        public static int clear_missions = 0x7f0a0030;

        public static int close = 0x7f0a0031;

        public static int confirm = 0x7f0a0032;

        public static int confirm_clear_missions = 0x7f0a0033;

        public static int confirm_discard = 0x7f0a0034;

        public static int confirm_large_download_msg = 0x7f0a0035;

        public static int confirm_large_file = 0x7f0a0036;

        public static int confirm_large_file_msg = 0x7f0a0037;

        public static int confirm_undo = 0x7f0a0038;

        public static int contact_information_publication_disabled = 0x7f0a0039;

        public static int content = 0x7f0a003a;

        public static int content_export_failed = 0x7f0a003b;

        public static int content_exported = 0x7f0a003c;

        public static int content_type_not_set = 0x7f0a003d;

        public static int content_unsupported_msg = 0x7f0a003e;

        public static int content_untitled = 0x7f0a003f;

        public static int control_point = 0x7f0a0040;

        public static int cot_message = 0x7f0a0041;

        public static int could_not_generate_the_qr_code = 0x7f0a0042;

        public static int create = 0x7f0a0043;

        public static int create_log = 0x7f0a0044;

        public static int create_mission = 0x7f0a0045;

        public static int create_mission_n = 0x7f0a0046;

        public static int create_new = 0x7f0a0047;

        public static int create_new_mission = 0x7f0a0048;

        public static int created = 0x7f0a0049;

        public static int created_by_user_at_time = 0x7f0a004a;

        public static int custom_files = 0x7f0a004b;

        public static int dashboard_hint = 0x7f0a004c;

        public static int datasync_delete_mission = 0x7f0a004d;

        public static int datasync_leave_mission = 0x7f0a004e;

        public static int datasync_no_missions = 0x7f0a004f;

        public static int datasync_no_servers = 0x7f0a0050;

        public static int datasync_prefs = 0x7f0a0051;

        public static int datasync_prefs_adjust = 0x7f0a0052;

        public static int datasync_timline_missions_summary = 0x7f0a0053;

        public static int datasync_timline_no_joins_summary = 0x7f0a0054;

        public static int datasync_user_log_hint = 0x7f0a0055;

        public static int datasync_user_log_resource_hint = 0x7f0a0056;

        public static int datasync_user_log_view = 0x7f0a0057;

        public static int date = 0x7f0a0058;

        public static int deep_server_delete = 0x7f0a0059;

        public static int delete = 0x7f0a005a;

        public static int delete_attachments = 0x7f0a005b;

        public static int delete_content = 0x7f0a005c;

        public static int delete_content_mission = 0x7f0a005d;

        public static int delete_file = 0x7f0a005e;

        public static int delete_from_server = 0x7f0a005f;

        public static int delete_local_content = 0x7f0a0060;

        public static int delete_mission = 0x7f0a0061;

        public static int delete_server_mission = 0x7f0a0062;

        public static int deleting_content = 0x7f0a0063;

        public static int deleting_file = 0x7f0a0064;

        public static int deleting_local_content = 0x7f0a0065;

        public static int deleting_server_content = 0x7f0a0066;

        public static int desynced = 0x7f0a0067;

        public static int directory_empty = 0x7f0a0068;

        public static int disconnected_from_servers = 0x7f0a0069;

        public static int dismiss = 0x7f0a006a;

        public static int display_grid = 0x7f0a006b;

        public static int display_map = 0x7f0a006c;

        public static int display_prefs = 0x7f0a006d;

        public static int display_video_file = 0x7f0a006e;

        public static int display_video_stream = 0x7f0a006f;

        public static int do_not_show_again = 0x7f0a0070;

        public static int documentation = 0x7f0a0071;

        public static int done = 0x7f0a0072;

        public static int dont_ask_again_summary = 0x7f0a0073;

        public static int dont_remind = 0x7f0a0074;

        public static int down_arrow = 0x7f0a0075;

        public static int download = 0x7f0a0076;

        public static int download_all = 0x7f0a0077;

        public static int download_all_content = 0x7f0a0078;

        public static int download_available = 0x7f0a0079;

        public static int download_file = 0x7f0a007a;

        public static int download_in_progress = 0x7f0a007b;

        public static int download_item = 0x7f0a007c;

        public static int download_once = 0x7f0a007d;

        public static int download_progress = 0x7f0a007e;

        public static int downloading_content = 0x7f0a007f;

        public static int downloads = 0x7f0a0080;

        public static int edit = 0x7f0a0081;

        public static int edit_content_no_permission = 0x7f0a0082;

        public static int edit_log = 0x7f0a0083;

        public static int edit_log_no_permission = 0x7f0a0084;

        public static int edit_mission_n = 0x7f0a0085;

        public static int edit_user_role_title = 0x7f0a0086;

        public static int ellipse = 0x7f0a0087;

        public static int emergency = 0x7f0a0088;

        public static int empty = 0x7f0a0089;

        public static int enter_callsign = 0x7f0a008a;

        public static int enter_callsign_blank = 0x7f0a008b;

        public static int enter_feed_password = 0x7f0a008c;

        public static int entry_content_deleted = 0x7f0a008d;

        public static int entry_content_deleted_short = 0x7f0a008e;

        public static int entry_invalid = 0x7f0a008f;

        public static int entry_mission_created = 0x7f0a0090;

        public static int entry_mission_deleted = 0x7f0a0091;

        public static int err_failed_to_add_files = 0x7f0a0092;

        public static int err_failed_to_add_items = 0x7f0a0093;

        public static int err_failed_to_add_logs = 0x7f0a0094;

        public static int err_log_dtg = 0x7f0a0095;

        public static int err_log_name = 0x7f0a0096;

        public static int err_mission_create_failed = 0x7f0a0097;

        public static int err_mission_delete_failed = 0x7f0a0098;

        public static int err_mission_duplicate_name = 0x7f0a0099;

        public static int err_mission_name = 0x7f0a009a;

        public static int err_mission_subscribe_failed = 0x7f0a009b;

        public static int err_mission_url = 0x7f0a009c;

        public static int err_server_group_failed = 0x7f0a009d;

        public static int export = 0x7f0a009e;

        public static int export_mission_config = 0x7f0a009f;

        public static int export_mission_log = 0x7f0a00a0;

        public static int export_mission_package = 0x7f0a00a1;

        public static int export_mission_title = 0x7f0a00a2;

        public static int export_not_supported = 0x7f0a00a3;

        public static int exported_file = 0x7f0a00a4;

        public static int external_data = 0x7f0a00a5;

        public static int external_data_loading_view = 0x7f0a00a6;

        public static int external_data_requires_tool_view = 0x7f0a00a7;

        public static int failed_connect_video_stream = 0x7f0a00a8;

        public static int failed_count = 0x7f0a00a9;

        public static int failed_to_download_reason = 0x7f0a00aa;

        public static int failed_to_find_mission = 0x7f0a00ab;

        public static int failed_to_import_cot = 0x7f0a00ac;

        public static int failed_to_import_file = 0x7f0a00ad;

        public static int failed_to_publish_map_item = 0x7f0a00ae;

        public static int failed_to_publish_video_alias = 0x7f0a00af;

        public static int failed_to_share_mission = 0x7f0a00b0;

        public static int failed_to_subscribe_mission = 0x7f0a00b1;

        public static int feed_database_corrupted_msg = 0x7f0a00b2;

        public static int feed_database_upgraded_msg = 0x7f0a00b3;

        public static int feeds = 0x7f0a00b4;

        public static int file_already_exists = 0x7f0a00b5;

        public static int file_already_exists_as_name = 0x7f0a00b6;

        public static int file_details = 0x7f0a00b7;

        public static int file_no_metadata = 0x7f0a00b8;

        public static int file_not_exist = 0x7f0a00b9;

        public static int file_not_supported = 0x7f0a00ba;

        public static int file_overlays = 0x7f0a00bb;

        public static int file_select = 0x7f0a00bc;

        public static int file_size_colon = 0x7f0a00bd;

        public static int filename_already_exists = 0x7f0a00be;

        public static int filename_already_exists_toast = 0x7f0a00bf;

        public static int files = 0x7f0a00c0;

        public static int freehand = 0x7f0a00c1;

        public static int friendly = 0x7f0a00c2;

        public static int full_resync = 0x7f0a00c3;

        public static int gallery = 0x7f0a00c4;

        public static int gallery_no_files = 0x7f0a00c5;

        public static int gallery_no_files_msg = 0x7f0a00c6;

        public static int gallery_view = 0x7f0a00c7;

        public static int geofence = 0x7f0a00c8;

        public static int geofence_multiselect_prompt = 0x7f0a00c9;

        public static int geofence_no_users = 0x7f0a00ca;

        public static int geofence_users = 0x7f0a00cb;

        public static int grgs = 0x7f0a00cc;

        public static int hash = 0x7f0a00cd;

        public static int hashtags = 0x7f0a00ce;

        public static int hashtags_colon = 0x7f0a00cf;

        public static int hashtags_hint = 0x7f0a00d0;

        public static int hashtags_s = 0x7f0a00d1;

        public static int hide_mission_logs = 0x7f0a00d2;

        public static int hint_server_required = 0x7f0a00d3;

        public static int history = 0x7f0a00d4;

        public static int history_failed_to_load = 0x7f0a00d5;

        public static int history_import_cancelled = 0x7f0a00d6;

        public static int history_import_failed = 0x7f0a00d7;

        public static int hostile = 0x7f0a00d8;

        public static int ignore = 0x7f0a00d9;

        public static int image = 0x7f0a00da;

        public static int images = 0x7f0a00db;

        public static int imgcap_cancel_msg = 0x7f0a00dc;

        public static int imgcap_default_title = 0x7f0a00dd;

        public static int imgcap_output_title = 0x7f0a00de;

        public static int imgcap_processing_msg = 0x7f0a00df;

        public static int import_cancelled = 0x7f0a00e0;

        public static int import_failed_mp = 0x7f0a00e1;

        public static int import_file = 0x7f0a00e2;

        public static int import_file_detail = 0x7f0a00e3;

        public static int import_qrcode = 0x7f0a00e4;

        public static int import_string = 0x7f0a00e5;

        public static int import_success_mp = 0x7f0a00e6;

        public static int inactive_mission = 0x7f0a00e7;

        public static int inactive_mission_msg = 0x7f0a00e8;

        public static int include_attachments_msg = 0x7f0a00e9;

        public static int include_attachments_title = 0x7f0a00ea;

        public static int incorrect_password = 0x7f0a00eb;

        public static int install_browser = 0x7f0a00ec;

        public static int install_camera_app = 0x7f0a00ed;

        public static int install_file_browser = 0x7f0a00ee;

        public static int install_gallery = 0x7f0a00ef;

        public static int install_gallery2 = 0x7f0a00f0;

        public static int install_image_gallery = 0x7f0a00f1;

        public static int install_video_gallery = 0x7f0a00f2;

        public static int invalid_change = 0x7f0a00f3;

        public static int invalid_file = 0x7f0a00f4;

        public static int invalid_log = 0x7f0a00f5;

        public static int invalid_mission = 0x7f0a00f6;

        public static int invite = 0x7f0a00f7;

        public static int invite_legacy_users_proceed = 0x7f0a00f8;

        public static int invite_legacy_users_warning = 0x7f0a00f9;

        public static int invite_no_permission = 0x7f0a00fa;

        public static int invite_others = 0x7f0a00fb;

        public static int invite_users = 0x7f0a00fc;

        public static int item_count = 0x7f0a00fd;

        public static int item_download_count = 0x7f0a00fe;

        public static int items_count = 0x7f0a00ff;

        public static int items_download_count = 0x7f0a0100;

        public static int join = 0x7f0a0101;

        public static int join_detail = 0x7f0a0102;

        public static int join_mission = 0x7f0a0103;

        public static int join_mission_n = 0x7f0a0104;

        public static int join_mission_name = 0x7f0a0105;

        public static int join_mission_name_from_user = 0x7f0a0106;

        public static int join_mission_role_assignment = 0x7f0a0107;

        public static int joining_mission = 0x7f0a0108;

        public static int joining_mission_name = 0x7f0a0109;

        public static int joining_mission_name_from_user = 0x7f0a010a;

        public static int keep = 0x7f0a010b;

        public static int last_seen = 0x7f0a010c;

        public static int last_seen_example = 0x7f0a010d;

        public static int last_updated = 0x7f0a010e;

        public static int latest = 0x7f0a010f;

        public static int leave = 0x7f0a0110;

        public static int leave_mission = 0x7f0a0111;

        public static int list_view = 0x7f0a0112;

        public static int loading_missions = 0x7f0a0113;

        public static int local_delete = 0x7f0a0114;

        public static int local_file = 0x7f0a0115;

        public static int local_path = 0x7f0a0116;

        public static int log = 0x7f0a0117;

        public static int log_add_attachment = 0x7f0a0118;

        public static int log_attachments = 0x7f0a0119;

        public static int manual_warning = 0x7f0a011a;

        public static int map_item = 0x7f0a011b;

        public static int map_item_multiselect_prompt = 0x7f0a011c;

        public static int map_item_not_found = 0x7f0a011d;

        public static int map_item_removed = 0x7f0a011e;

        public static int map_item_select_prompt = 0x7f0a011f;

        public static int map_items = 0x7f0a0120;

        public static int map_items_to_publish = 0x7f0a0121;

        public static int map_select = 0x7f0a0122;

        public static int map_snapshot_failed = 0x7f0a0123;

        public static int map_snapshot_label = 0x7f0a0124;

        public static int map_snapshot_not_found = 0x7f0a0125;

        public static int mark_read = 0x7f0a0126;

        public static int mark_read_msg = 0x7f0a0127;

        public static int markers = 0x7f0a0128;

        public static int missing_cannot_undo = 0x7f0a012a;
        public static int missing_content = 0x7f0a012b;
        public static int missing_content_title = 0x7f0a012c;

        public static int mission = 0x7f0a012d;

        public static int mission_active_members = 0x7f0a012e;

        public static int mission_cancel_downloads = 0x7f0a012f;

        public static int mission_changes = 0x7f0a0130;

        public static int mission_chatRoom = 0x7f0a0131;

        public static int mission_chatroom_hint = 0x7f0a0132;

        public static int mission_config = 0x7f0a0133;

        public static int mission_content_details = 0x7f0a0134;

        public static int mission_contents_delete_items = 0x7f0a0135;

        public static int mission_contents_delete_local = 0x7f0a0136;

        public static int mission_contents_download_items = 0x7f0a0137;

        public static int mission_contents_example = 0x7f0a0138;

        public static int mission_contents_label = 0x7f0a0139;

        public static int mission_contents_publish_time = 0x7f0a013a;

        public static int mission_contents_publisher = 0x7f0a013b;

        public static int mission_cot_overlay = 0x7f0a013c;

        public static int mission_count = 0x7f0a013d;

        public static int mission_created = 0x7f0a013e;

        public static int mission_created_example = 0x7f0a013f;

        public static int mission_created_label = 0x7f0a0140;

        public static int mission_creation_time = 0x7f0a0141;

        public static int mission_default_role = 0x7f0a0142;

        public static int mission_delete_local = 0x7f0a0143;

        public static int mission_deleted = 0x7f0a0144;

        public static int mission_desc = 0x7f0a0145;
        public static int mission_desc_hint = 0x7f0a0146;
        public static int mission_details_confirm_message = 0x7f0a0147;
        public static int mission_details_confirm_title = 0x7f0a0148;

        public static int mission_entry = 0x7f0a0149;
        public static int mission_failed_to_export_config = 0x7f0a014a;
        public static int mission_failed_to_export_logs = 0x7f0a014b;
        public static int mission_failed_to_export_to_package = 0x7f0a014c;
        public static int mission_failed_to_send_invite = 0x7f0a014d;
        public static int mission_file = 0x7f0a014e;
        public static int mission_files = 0x7f0a014f;
        public static int mission_gallery_no_cot = 0x7f0a0150;
        public static int mission_gallery_no_files = 0x7f0a0151;
        public static int mission_gallery_no_images = 0x7f0a0152;
        public static int mission_gallery_no_logs = 0x7f0a0153;
        public static int mission_group = 0x7f0a0154;
        public static int mission_group_default_label = 0x7f0a0155;
        public static int mission_has_no_users = 0x7f0a0156;
        public static int mission_import_mp = 0x7f0a0157;
        public static int mission_invitation = 0x7f0a0158;
        public static int mission_invite = 0x7f0a0159;
        public static int mission_invite_server_not_found = 0x7f0a015a;
        public static int mission_item_updated_remotely = 0x7f0a015b;
        public static int mission_last_change = 0x7f0a015c;
        public static int mission_last_sync = 0x7f0a015d;
        public static int mission_leave_delete = 0x7f0a015e;
        public static int mission_leave_keep = 0x7f0a015f;
        public static int mission_leaving = 0x7f0a0160;
        public static int mission_list = 0x7f0a0161;
        public static int mission_log = 0x7f0a0162;
        public static int mission_log_hint = 0x7f0a0163;
        public static int mission_log_overlay = 0x7f0a0164;
        public static int mission_logs = 0x7f0a0165;
        public static int mission_name = 0x7f0a0166;
        public static int mission_name_hint = 0x7f0a0167;
        public static int mission_no_logs_to_export = 0x7f0a0168;
        public static int mission_not_set = 0x7f0a0169;
        public static int mission_optional_fields = 0x7f0a016a;
        public static int mission_overview = 0x7f0a016b;
        public static int mission_package = 0x7f0a016c;
        public static int mission_password = 0x7f0a016d;
        public static int mission_password_hint = 0x7f0a016e;
        public static int mission_password_show = 0x7f0a016f;
        public static int mission_select_callsign = 0x7f0a0170;
        public static int mission_select_name = 0x7f0a0171;
        public static int mission_server = 0x7f0a0172;
        public static int mission_server_name_example = 0x7f0a0173;
        public static int mission_server_name_ncs = 0x7f0a0174;
        public static int mission_server_url_example = 0x7f0a0175;
        public static int mission_server_url_format = 0x7f0a0176;
        public static int mission_subscribed_count = 0x7f0a0177;
        public static int mission_sync_now = 0x7f0a0178;
        public static int mission_syncing = 0x7f0a0179;
        public static int mission_takchat_install = 0x7f0a017a;
        public static int mission_takchat_invalid = 0x7f0a017b;
        public static int mission_takchat_norooms = 0x7f0a017c;
        public static int mission_takchat_notinstalled = 0x7f0a017d;
        public static int mission_takchat_search = 0x7f0a017e;
        public static int mission_takchat_select = 0x7f0a017f;
        public static int mission_updated_label = 0x7f0a0180;
        public static int mission_upto_date = 0x7f0a0181;
        public static int mission_user_log = 0x7f0a0182;
        public static int mission_users_count = 0x7f0a0183;
        public static int mission_users_example = 0x7f0a0184;
        public static int mission_users_label = 0x7f0a0185;
        public static int mission_users_loading = 0x7f0a0186;
        public static int mission_users_request_failed = 0x7f0a0187;
        public static int mission_users_request_permission = 0x7f0a0188;
        public static int missionlist_multiselect_none_selected = 0x7f0a0189;
        public static int missionlist_multiselect_title = 0x7f0a018a;
        public static int missionlist_select_title = 0x7f0a018b;
        public static int missions_count = 0x7f0a018c;
        public static int mn_added_to_database = 0x7f0a018d;
        public static int mn_create_mission = 0x7f0a018e;
        public static int mn_create_mission_failed = 0x7f0a018f;
        public static int mn_create_mission_msg = 0x7f0a0190;
        public static int mn_created_mission = 0x7f0a0191;
        public static int mn_created_mission_msg = 0x7f0a0192;
        public static int mn_delete_mission = 0x7f0a0193;
        public static int mn_delete_mission_failed = 0x7f0a0194;
        public static int mn_delete_mission_msg = 0x7f0a0195;
        public static int mn_deleted_mission = 0x7f0a0196;
        public static int mn_deleted_mission_msg = 0x7f0a0197;
        public static int mn_download_cot_empty = 0x7f0a0198;
        public static int mn_download_cot_failed = 0x7f0a0199;
        public static int mn_download_cot_history_failed = 0x7f0a019a;
        public static int mn_download_failed = 0x7f0a019b;
        public static int mn_download_file_complete = 0x7f0a019c;
        public static int mn_download_file_failed = 0x7f0a019d;
        public static int mn_download_file_failed_name = 0x7f0a019e;
        public static int mn_download_finished = 0x7f0a019f;
        public static int mn_download_finished_msg = 0x7f0a01a0;
        public static int mn_download_item_complete = 0x7f0a01a1;
        public static int mn_download_item_failed = 0x7f0a01a2;
        public static int mn_download_logs_complete = 0x7f0a01a3;
        public static int mn_download_logs_empty = 0x7f0a01a4;
        public static int mn_download_logs_failed = 0x7f0a01a5;
        public static int mn_download_no_content = 0x7f0a01a6;
        public static int mn_download_role = 0x7f0a01a7;
        public static int mn_downloaded_file = 0x7f0a01a8;
        public static int mn_downloaded_item = 0x7f0a01a9;
        public static int mn_downloaded_logs = 0x7f0a01aa;
        public static int mn_downloading_content = 0x7f0a01ab;
        public static int mn_downloading_content_by_name = 0x7f0a01ac;
        public static int mn_downloading_content_msg = 0x7f0a01ad;
        public static int mn_downloading_file = 0x7f0a01ae;
        public static int mn_downloading_item = 0x7f0a01af;
        public static int mn_downloading_logs = 0x7f0a01b0;
        public static int mn_downloading_logs_msg = 0x7f0a01b1;
        public static int mn_edit_mission = 0x7f0a01b2;
        public static int mn_edit_mission_msg = 0x7f0a01b3;
        public static int mn_error_create_local = 0x7f0a01b4;
        public static int mn_error_download = 0x7f0a01b5;
        public static int mn_error_download_null = 0x7f0a01b6;
        public static int mn_error_failed_to_connect = 0x7f0a01b7;
        public static int mn_error_find_mission = 0x7f0a01b8;
        public static int mn_error_finding_map_item = 0x7f0a01b9;
        public static int mn_error_finding_server_map_item = 0x7f0a01ba;
        public static int mn_error_no_server = 0x7f0a01bb;
        public static int mn_error_op_running = 0x7f0a01bc;
        public static int mn_error_parse_request = 0x7f0a01bd;
        public static int mn_error_parse_response = 0x7f0a01be;
        public static int mn_error_processing_file = 0x7f0a01bf;
        public static int mn_error_processing_item_attachments = 0x7f0a01c0;
        public static int mn_error_processing_items = 0x7f0a01c1;
        public static int mn_error_response_code = 0x7f0a01c2;
        public static int mn_failed_to_change_role = 0x7f0a01c3;
        public static int mn_failed_to_create_feed = 0x7f0a01c4;
        public static int mn_failed_to_delete_feed = 0x7f0a01c5;
        public static int mn_failed_to_dismiss_invitation = 0x7f0a01c6;
        public static int mn_failed_to_get_attachments = 0x7f0a01c7;
        public static int mn_failed_to_get_changes = 0x7f0a01c8;
        public static int mn_failed_to_get_feed = 0x7f0a01ca;
        public static int mn_failed_to_get_feeds = 0x7f0a01cb;
        public static int mn_failed_to_get_files = 0x7f0a01cc;
        public static int mn_failed_to_get_invites = 0x7f0a01ce;
        public static int mn_failed_to_get_items = 0x7f0a01cf;
        public static int mn_failed_to_get_logs = 0x7f0a01d0;
        public static int mn_failed_to_get_role = 0x7f0a01d1;
        public static int mn_failed_to_get_users = 0x7f0a01d2;
        public static int mn_failed_to_invite_users = 0x7f0a01d3;
        public static int mn_failed_to_process_changes = 0x7f0a01d4;
        public static int mn_failed_to_publish_content = 0x7f0a01d5;
        public static int mn_failed_to_publish_data_package = 0x7f0a01d6;
        public static int mn_failed_to_publish_file_metadata = 0x7f0a01d8;
        public static int mn_failed_to_publish_hashtags = 0x7f0a01d9;
        public static int mn_failed_to_publish_items = 0x7f0a01da;
        public static int mn_failed_to_publish_logs = 0x7f0a01db;
        public static int mn_failed_to_remove_external = 0x7f0a01dc;
        public static int mn_failed_to_remove_files = 0x7f0a01dd;
        public static int mn_failed_to_remove_items = 0x7f0a01de;
        public static int mn_failed_to_remove_logs = 0x7f0a01df;
        public static int mn_failed_to_set_feed_password = 0x7f0a01e0;
        public static int mn_failed_to_subscribe = 0x7f0a01e1;
        public static int mn_get_mission_changes_complete = 0x7f0a01e2;
        public static int mn_get_mission_changes_complete_msg = 0x7f0a01e3;
        public static int mn_get_mission_changes_failed = 0x7f0a01e4;
        public static int mn_get_mission_changes_none = 0x7f0a01e5;
        public static int mn_get_mission_updates = 0x7f0a01e6;
        public static int mn_get_mission_updates_msg = 0x7f0a01e7;
        public static int mn_get_servergroups = 0x7f0a01e8;
        public static int mn_get_servergroups_msg = 0x7f0a01e9;
        public static int mn_got_server_groups = 0x7f0a01ea;
        public static int mn_got_server_groups_msg = 0x7f0a01eb;
        public static int mn_invitations_failed = 0x7f0a01ec;
        public static int mn_publish_external_data_complete = 0x7f0a01ed;
        public static int mn_publish_external_data_failed = 0x7f0a01ee;
        public static int mn_publish_files_complete = 0x7f0a01ef;
        public static int mn_publish_files_failed = 0x7f0a01f0;
        public static int mn_publish_hashtags_complete = 0x7f0a01f1;
        public static int mn_publish_hashtags_complete_msg = 0x7f0a01f2;
        public static int mn_publish_hashtags_failed = 0x7f0a01f3;
        public static int mn_publish_items_complete = 0x7f0a01f4;
        public static int mn_publish_items_failed = 0x7f0a01f5;
        public static int mn_publish_logs_complete = 0x7f0a01f6;
        public static int mn_publish_logs_failed = 0x7f0a01f7;
        public static int mn_publish_offline = 0x7f0a01f8;
        public static int mn_publish_offline_msg = 0x7f0a01f9;
        public static int mn_published_files = 0x7f0a01fa;
        public static int mn_published_items = 0x7f0a01fb;
        public static int mn_published_logs = 0x7f0a01fc;
        public static int mn_published_map_item = 0x7f0a01fd;
        public static int mn_published_map_items = 0x7f0a01fe;
        public static int mn_publishing_content = 0x7f0a01ff;
        public static int mn_publishing_files = 0x7f0a0200;
        public static int mn_publishing_item = 0x7f0a0201;
        public static int mn_publishing_item_failed = 0x7f0a0202;
        public static int mn_publishing_logs = 0x7f0a0203;
        public static int mn_publishing_map_item = 0x7f0a0204;
        public static int mn_publishing_map_item_failed = 0x7f0a0205;
        public static int mn_publishing_video_alias = 0x7f0a0206;
        public static int mn_publishing_video_alias_failed = 0x7f0a0207;
        public static int mn_query_complete = 0x7f0a0208;
        public static int mn_query_complete_users = 0x7f0a0209;
        public static int mn_query_failed = 0x7f0a020a;
        public static int mn_remove_content_success = 0x7f0a020b;
        public static int mn_remove_files_failed = 0x7f0a020c;
        public static int mn_remove_items_failed = 0x7f0a020d;
        public static int mn_remove_logs_failed = 0x7f0a020e;
        public static int mn_remove_password_complete = 0x7f0a020f;
        public static int mn_removed_files = 0x7f0a0210;
        public static int mn_removed_files_num = 0x7f0a0211;
        public static int mn_removed_items_num = 0x7f0a0212;
        public static int mn_removed_log = 0x7f0a0213;
        public static int mn_removed_logs_num = 0x7f0a0214;
        public static int mn_removed_map_item = 0x7f0a0215;
        public static int mn_removing_content = 0x7f0a0216;
        public static int mn_removing_files = 0x7f0a0217;
        public static int mn_removing_items = 0x7f0a0218;
        public static int mn_removing_logs = 0x7f0a0219;
        public static int mn_search_missions_complete = 0x7f0a021a;
        public static int mn_search_missions_complete_msg = 0x7f0a021b;
        public static int mn_search_missions_failed = 0x7f0a021c;
        public static int mn_search_missions_none = 0x7f0a021d;
        public static int mn_searching_mission = 0x7f0a021e;
        public static int mn_searching_mission_msg = 0x7f0a021f;
        public static int mn_searching_mission_users = 0x7f0a0220;
        public static int mn_searching_mission_users_msg = 0x7f0a0221;
        public static int mn_searching_missions = 0x7f0a0222;
        public static int mn_searching_missions_msg = 0x7f0a0223;
        public static int mn_server_error_404 = 0x7f0a0224;
        public static int mn_server_error_forbidden = 0x7f0a0225;
        public static int mn_server_error_internal = 0x7f0a0226;
        public static int mn_server_error_timeout = 0x7f0a0227;
        public static int mn_set_password_complete = 0x7f0a0228;
        public static int mn_set_password_failed = 0x7f0a0229;
        public static int mn_set_user_role_complete = 0x7f0a022a;
        public static int mn_set_user_role_failed = 0x7f0a022b;
        public static int mn_subscribe_complete = 0x7f0a022c;
        public static int mn_subscribe_complete_msg = 0x7f0a022d;
        public static int mn_subscribe_failed = 0x7f0a022e;
        public static int mn_subscribing_mission = 0x7f0a022f;
        public static int mn_subscribing_mission_msg = 0x7f0a0230;
        public static int mn_sync_complete = 0x7f0a0231;
        public static int mn_sync_error = 0x7f0a0232;
        public static int mn_unsubscribe_complete = 0x7f0a0233;
        public static int mn_unsubscribe_complete_msg = 0x7f0a0234;
        public static int mn_unsubscribe_failed = 0x7f0a0235;
        public static int mn_unsubscribing_mission = 0x7f0a0236;
        public static int mn_unsubscribing_mission_msg = 0x7f0a0237;
        public static int more = 0x7f0a0238;
        public static int multiple_selections = 0x7f0a0239;
        public static int must_join_mission = 0x7f0a023a;
        public static int must_select_one = 0x7f0a023b;
        public static int na = 0x7f0a023c;
        public static int name = 0x7f0a023d;
        public static int navigation = 0x7f0a023e;
        public static int network_settings = 0x7f0a023f;
        public static int network_settings_dialog_msg = 0x7f0a0240;
        public static int network_settings_dialog_title = 0x7f0a0241;
        public static int network_settings_n = 0x7f0a0242;
        public static int neutral = 0x7f0a0243;
        public static int never = 0x7f0a0244;
        public static int never_remove_dont_remind = 0x7f0a0245;
        public static int new_content = 0x7f0a0246;
        public static int new_log = 0x7f0a0247;
        public static int new_users = 0x7f0a0248;
        public static int next = 0x7f0a0249;
        public static int no = 0x7f0a024a;
        public static int no_action_menu = 0x7f0a024b;
        public static int no_available_content = 0x7f0a024c;
        public static int no_blocked_invitations = 0x7f0a024d;
        public static int no_content_available_download = 0x7f0a024e;
        public static int no_groups_available = 0x7f0a024f;
        public static int no_item_selected = 0x7f0a0250;
        public static int no_items_to_download = 0x7f0a0251;
        public static int no_map_item_selected = 0x7f0a0252;
        public static int no_mission_files = 0x7f0a0253;
        public static int no_missions_available = 0x7f0a0254;
        public static int no_missions_available_msg = 0x7f0a0255;
        public static int no_pending_content = 0x7f0a0256;
        public static int no_upload = 0x7f0a0257;
        public static int no_users_to_invite = 0x7f0a0258;
        public static int no_videos_available = 0x7f0a0259;
        public static int none_selected = 0x7f0a025a;
        public static int not_connected = 0x7f0a025b;
        public static int not_subscribed = 0x7f0a025c;
        public static int now = 0x7f0a025d;
        public static int num_days = 0x7f0a025e;
        public static int number_downloads = 0x7f0a025f;
        public static int number_uploads = 0x7f0a0260;
        public static int offline = 0x7f0a0261;
        public static int ok = 0x7f0a0262;
        public static int one_selection = 0x7f0a0263;
        public static int other = 0x7f0a0264;
        public static int overlay_select = 0x7f0a0265;
        public static int overview = 0x7f0a0266;
        public static int pairing_line = 0x7f0a0267;
        public static int password_protected = 0x7f0a0268;
        public static int path = 0x7f0a0269;
        public static int pending_content = 0x7f0a026a;
        public static int photos = 0x7f0a026b;
        public static int please_enter_feed_password = 0x7f0a026c;
        public static int plugin_documentation = 0x7f0a026d;
        public static int plugin_documentation_summary = 0x7f0a026e;
        public static int pref_allow_full_sync = 0x7f0a026f;
        public static int pref_allow_full_sync_desc = 0x7f0a0270;
        public static int pref_auto_accept_invites = 0x7f0a0271;
        public static int pref_auto_accept_invites_desc = 0x7f0a0272;
        public static int pref_auto_delete_desc = 0x7f0a0273;
        public static int pref_auto_download_updates = 0x7f0a0274;
        public static int pref_auto_download_updates_desc = 0x7f0a0275;
        public static int pref_auto_retry_failed_downloads = 0x7f0a0276;
        public static int pref_auto_retry_failed_downloads_desc = 0x7f0a0277;
        public static int pref_blocked_invitations = 0x7f0a0278;
        public static int pref_blocked_invitations_desc = 0x7f0a0279;
        public static int pref_default_server = 0x7f0a027a;
        public static int pref_default_server_desc = 0x7f0a027b;
        public static int pref_display_dashboard = 0x7f0a027c;
        public static int pref_display_dashboard_desc = 0x7f0a027d;
        public static int pref_display_recent_activity = 0x7f0a027e;
        public static int pref_display_recent_activity_desc = 0x7f0a027f;
        public static int pref_display_timeline = 0x7f0a0280;
        public static int pref_display_timeline_desc = 0x7f0a0281;
        public static int pref_export_dir = 0x7f0a0282;
        public static int pref_export_dir_desc = 0x7f0a0283;
        public static int pref_file_download_conn_timeout = 0x7f0a0284;
        public static int pref_file_download_conn_timeout_desc = 0x7f0a0285;
        public static int pref_file_download_so_timeout = 0x7f0a0286;
        public static int pref_file_download_so_timeout_desc = 0x7f0a0287;
        public static int pref_large_file_prompt = 0x7f0a0288;
        public static int pref_large_file_prompt_desc = 0x7f0a0289;
        public static int pref_large_file_prompt_enter = 0x7f0a028a;
        public static int pref_max_failed_download_retry = 0x7f0a028b;
        public static int pref_max_failed_download_retry_desc = 0x7f0a028c;
        public static int pref_multipart_file_download = 0x7f0a028d;
        public static int pref_multipart_file_download_desc = 0x7f0a028e;
        public static int pref_multipart_file_download_part_size = 0x7f0a028f;
        public static int pref_multipart_file_download_part_size_desc = 0x7f0a0290;
        public static int pref_publish_prompt = 0x7f0a0291;
        public static int pref_publish_prompt_desc = 0x7f0a0292;
        public static int pref_relative_timestamps = 0x7f0a0293;
        public static int pref_relative_timestamps_desc = 0x7f0a0294;
        public static int pref_removal_prompt = 0x7f0a0295;
        public static int pref_removal_prompt_desc = 0x7f0a0296;
        public static int pref_require_active_connection = 0x7f0a0297;
        public static int pref_require_active_connection_desc = 0x7f0a0298;
        public static int pref_sync_thresh_desc = 0x7f0a0299;
        public static int pref_timeline_snapshots = 0x7f0a029a;
        public static int pref_timeline_snapshots_desc = 0x7f0a029b;
        public static int previous = 0x7f0a029c;
        public static int publish = 0x7f0a029d;
        public static int publish_attachment_update_msg = 0x7f0a029e;
        public static int publish_both = 0x7f0a029f;
        public static int publish_content_dialog_msg = 0x7f0a02a0;
        public static int publish_content_dialog_title = 0x7f0a02a1;
        public static int publish_file = 0x7f0a02a2;
        public static int publish_prompt_hidden_hint = 0x7f0a02a3;
        public static int publish_sa_off = 0x7f0a02a4;
        public static int publish_sa_on = 0x7f0a02a5;
        public static int publish_sa_on_hidden = 0x7f0a02a6;
        public static int publish_to_server = 0x7f0a02a7;
        public static int publish_update = 0x7f0a02a8;
        public static int publish_update_msg = 0x7f0a02a9;
        public static int published = 0x7f0a02aa;
        public static int published_files_to_mission = 0x7f0a02ab;
        public static int published_items_to_mission = 0x7f0a02ac;
        public static int published_logs_to_mission = 0x7f0a02ad;
        public static int publishing_items_failed = 0x7f0a02ae;
        public static int publishing_items_to_mission = 0x7f0a02af;
        public static int qr_code_corrupted = 0x7f0a02b0;
        public static int qr_code_scan_error = 0x7f0a02b1;
        public static int qr_could_not_subscribe = 0x7f0a02b2;
        public static int qr_feed_code = 0x7f0a02b3;
        public static int qr_feed_missing = 0x7f0a02b4;
        public static int qr_subscribed_to = 0x7f0a02b5;
        public static int queries_in_progress = 0x7f0a02b6;
        public static int query_missions = 0x7f0a02b7;
        public static int querying_groups = 0x7f0a02b8;
        public static int quick_pics = 0x7f0a02b9;
        public static int recent_activity = 0x7f0a02ba;
        public static int refresh_screenshot = 0x7f0a02bb;
        public static int refresh_screenshots = 0x7f0a02bc;
        public static int removal_prompt_hidden_hint = 0x7f0a02bd;
        public static int remove_attachment_msg = 0x7f0a02be;
        public static int remove_content = 0x7f0a02bf;
        public static int remove_content_dialog_msg = 0x7f0a02c0;
        public static int remove_content_dialog_title = 0x7f0a02c1;
        public static int remove_content_mission_msg = 0x7f0a02c2;
        public static int remove_files = 0x7f0a02c3;
        public static int remove_item = 0x7f0a02c4;
        public static int remove_item_msg = 0x7f0a02c5;
        public static int remove_item_no_permission = 0x7f0a02c6;
        public static int remove_latest_failed = 0x7f0a02c7;
        public static int remove_password = 0x7f0a02c8;
        public static int remove_password_confirm = 0x7f0a02c9;
        public static int remove_s = 0x7f0a02ca;
        public static int remove_server_content = 0x7f0a02cb;
        public static int remove_server_content_msg = 0x7f0a02cc;
        public static int removed_files_from_mission = 0x7f0a02cd;
        public static int removed_items_from_mission = 0x7f0a02ce;
        public static int removed_logs_from_mission = 0x7f0a02cf;
        public static int removing_content = 0x7f0a02d0;
        public static int replace = 0x7f0a02d1;
        public static int replace_or_delete = 0x7f0a02d2;
        public static int resolve_conflict_msg = 0x7f0a02d3;
        public static int resolve_conflict_title = 0x7f0a02d4;
        public static int rest_op_initiated = 0x7f0a02d5;
        public static int rest_op_invalid = 0x7f0a02d6;
        public static int rest_op_not_connected = 0x7f0a02d7;
        public static int rest_op_running = 0x7f0a02d8;
        public static int restore_s = 0x7f0a02d9;
        public static int revert_confirm = 0x7f0a02da;
        public static int revert_confirm_msg = 0x7f0a02db;
        public static int revert_s = 0x7f0a02dc;
        public static int review_content = 0x7f0a02dd;
        public static int review_content_available = 0x7f0a02de;
        public static int role_changed = 0x7f0a02df;
        public static int role_changed_msg = 0x7f0a02e0;
        public static int role_lead = 0x7f0a02e1;
        public static int role_lead_desc = 0x7f0a02e2;
        public static int role_legacy_warning = 0x7f0a02e3;
        public static int role_owner = 0x7f0a02e4;
        public static int role_owner_desc = 0x7f0a02e5;
        public static int role_read_only = 0x7f0a02e6;
        public static int role_read_only_desc = 0x7f0a02e7;
        public static int role_read_only_desc_ext = 0x7f0a02e8;
        public static int role_subscriber = 0x7f0a02eb;
        public static int role_subscriber_desc = 0x7f0a02ec;
        public static int routes = 0x7f0a02ed;
        public static int save = 0x7f0a02ee;
        public static int save_screenshot = 0x7f0a02ef;
        public static int search = 0x7f0a02f0;
        public static int search_hint = 0x7f0a02f1;
        public static int select = 0x7f0a02f2;
        public static int select_action = 0x7f0a02f3;
        public static int select_action_msg = 0x7f0a02f4;
        public static int select_content_type = 0x7f0a02f5;
        public static int select_file = 0x7f0a02f6;
        public static int select_files = 0x7f0a02f7;
        public static int select_import_method = 0x7f0a02f8;
        public static int select_items = 0x7f0a02f9;
        public static int select_mission_package = 0x7f0a02fa;
        public static int select_mission_server = 0x7f0a02fb;
        public static int select_one = 0x7f0a02fc;
        public static int select_server = 0x7f0a02fd;
        public static int selections_none = 0x7f0a02fe;
        public static int send = 0x7f0a02ff;
        public static int send_mission_invitation = 0x7f0a0300;
        public static int server_connection_available = 0x7f0a0301;
        public static int server_connection_selected = 0x7f0a0302;
        public static int server_delete = 0x7f0a0303;
        public static int server_no_connections = 0x7f0a0304;
        public static int server_not_set = 0x7f0a0305;
        public static int set_content_file_exists = 0x7f0a0306;
        public static int set_content_no_resolvers = 0x7f0a0307;
        public static int set_content_type = 0x7f0a0308;
        public static int set_default_role = 0x7f0a0309;
        public static int set_export_dir = 0x7f0a030a;
        public static int set_export_dir_failed = 0x7f0a030b;
        public static int set_feed_password = 0x7f0a030c;
        public static int set_hashtags = 0x7f0a030d;
        public static int set_hashtags_no_permission = 0x7f0a030e;
        public static int set_invite_roles = 0x7f0a030f;
        public static int settings = 0x7f0a0310;
        public static int shapes = 0x7f0a0311;
        public static int show_all = 0x7f0a0312;
        public static int show_mission = 0x7f0a0313;
        public static int show_more = 0x7f0a0314;
        public static int show_non_feed_content = 0x7f0a0315;
        public static int show_notifications = 0x7f0a0316;
        public static int size = 0x7f0a0317;
        public static int snapshots_content_changes = 0x7f0a0318;
        public static int snapshots_nearby_changes = 0x7f0a0319;
        public static int snapshots_never = 0x7f0a031a;
        public static int snapshots_once_per_day = 0x7f0a031b;
        public static int sort_alphabetical = 0x7f0a031c;
        public static int sort_hierarchy = 0x7f0a031d;
        public static int sort_log_type = 0x7f0a031e;
        public static int sort_status = 0x7f0a031f;
        public static int sort_time = 0x7f0a0320;
        public static int sort_unread = 0x7f0a0321;
        public static int spot_map = 0x7f0a0322;
        public static int status_incomplete = 0x7f0a0323;
        public static int status_not_available = 0x7f0a0324;
        public static int status_ok = 0x7f0a0325;
        public static int status_progress = 0x7f0a0326;
        public static int status_progress_msg = 0x7f0a0327;
        public static int status_progress_msg_short = 0x7f0a0328;
        public static int subscribed = 0x7f0a0329;
        public static int subscribed_to_mission = 0x7f0a032a;
        public static int switch_locked = 0x7f0a032b;
        public static int switch_orientation = 0x7f0a032c;
        public static int switches_unlocked = 0x7f0a032d;
        public static int sync = 0x7f0a032e;
        public static int sync_busy = 0x7f0a032f;
        public static int sync_content = 0x7f0a0330;
        public static int sync_content_mission = 0x7f0a0331;
        public static int sync_threshold = 0x7f0a0332;
        public static int sync_threshold_end_date = 0x7f0a0333;
        public static int sync_threshold_start_date = 0x7f0a0334;
        public static int tap_to_download_file = 0x7f0a0335;
        public static int tap_to_download_item = 0x7f0a0336;
        public static int time = 0x7f0a0337;
        public static int timeline = 0x7f0a0338;
        public static int timeline_contact_author = 0x7f0a0339;
        public static int timeline_content_title = 0x7f0a033a;
        public static int timeline_creator_not_found = 0x7f0a033b;
        public static int timeline_creator_offline = 0x7f0a033c;
        public static int timeline_creator_self = 0x7f0a033d;
        public static int timeline_end = 0x7f0a033e;
        public static int timeline_end_name = 0x7f0a033f;
        public static int timeline_failed_to_open = 0x7f0a0340;
        public static int timeline_failed_to_screencap = 0x7f0a0341;
        public static int timeline_go_latest = 0x7f0a0342;
        public static int timeline_join_another_mission = 0x7f0a0343;
        public static int timeline_join_mission = 0x7f0a0344;
        public static int timeline_load_more = 0x7f0a0345;
        public static int timeline_load_more_missions = 0x7f0a0346;
        public static int timeline_new_feature_hint = 0x7f0a0347;
        public static int timeline_not_latest = 0x7f0a0348;
        public static int timeline_prefetch_content_missing = 0x7f0a0349;
        public static int timeline_prefetch_message = 0x7f0a034a;
        public static int timeline_prefetch_message2 = 0x7f0a034b;
        public static int timeline_prefetch_title = 0x7f0a034c;
        public static int timeline_refresh = 0x7f0a034d;
        public static int timeline_select_mission = 0x7f0a034e;
        public static int timeline_settings = 0x7f0a034f;
        public static int timeline_show_more_desc = 0x7f0a0350;
        public static int timeline_snapshot_failed = 0x7f0a0351;
        public static int timeline_snapshot_saved = 0x7f0a0352;
        public static int timeline_subtitle_default = 0x7f0a0353;
        public static int timeline_suffix = 0x7f0a0354;
        public static int timeline_switch = 0x7f0a0355;
        public static int timeline_switch_hint = 0x7f0a0356;
        public static int timeline_switch_portrait = 0x7f0a0357;
        public static int timeline_switch_title = 0x7f0a0358;
        public static int timeline_title_default = 0x7f0a0359;
        public static int timeline_view_image = 0x7f0a035a;
        public static int timeline_viewonmap = 0x7f0a035b;
        public static int timestamp = 0x7f0a035c;
        public static int toggle_both_switches_to_remove = 0x7f0a035d;
        public static int tool = 0x7f0a035e;
        public static int track_history = 0x7f0a035f;
        public static int type = 0x7f0a0360;
        public static int uid = 0x7f0a0361;
        public static int unable_to_access_file = 0x7f0a0362;
        public static int unable_to_determine_server = 0x7f0a0363;
        public static int unable_to_publish_content_to_mission = 0x7f0a0364;
        public static int undo = 0x7f0a0365;
        public static int undo_already_removed = 0x7f0a0366;
        public static int undo_confirm_server_changes = 0x7f0a0367;
        public static int undo_no_permission = 0x7f0a0368;
        public static int undo_select_revision_msg = 0x7f0a0369;
        public static int unknown = 0x7f0a036a;
        public static int unsubscribe = 0x7f0a036b;
        public static int unsubscribed_from_mission = 0x7f0a036c;
        public static int up_arrow = 0x7f0a036d;
        public static int update_available = 0x7f0a036e;
        public static int update_confirm = 0x7f0a036f;
        public static int update_confirm_msg = 0x7f0a0370;
        public static int upload_all = 0x7f0a0371;
        public static int upload_all_content = 0x7f0a0372;
        public static int uploads = 0x7f0a0373;
        public static int url = 0x7f0a0374;
        public static int user = 0x7f0a0375;
        public static int user_added_content = 0x7f0a0376;
        public static int user_cannot_be_found = 0x7f0a0377;
        public static int user_created_mission = 0x7f0a0378;
        public static int user_deleted_mission = 0x7f0a0379;
        public static int user_log_attachments_label = 0x7f0a037a;
        public static int user_log_date_time = 0x7f0a037b;
        public static int user_log_details = 0x7f0a037c;
        public static int user_log_entry_attachments_title = 0x7f0a037d;
        public static int user_log_entry_options = 0x7f0a037e;
        public static int user_log_entry_select_resource = 0x7f0a037f;
        public static int user_log_entry_title = 0x7f0a0380;
        public static int user_log_hint = 0x7f0a0381;
        public static int user_log_log_label = 0x7f0a0382;
        public static int user_log_resource = 0x7f0a0383;
        public static int user_log_resource_label = 0x7f0a0384;
        public static int user_log_search = 0x7f0a0385;
        public static int user_log_user = 0x7f0a0386;
        public static int user_logs = 0x7f0a0387;
        public static int user_logs_only = 0x7f0a0388;
        public static int user_removed_content = 0x7f0a0389;
        public static int user_updated_content = 0x7f0a038a;
        public static int users = 0x7f0a038b;
        public static int users_within_geofence = 0x7f0a038c;
        public static int vehicles = 0x7f0a038d;
        public static int verify_attachment_inclusion = 0x7f0a038e;
        public static int versionName = 0x7f0a038f;
        public static int version_string = 0x7f0a0390;
        public static int video = 0x7f0a0391;
        public static int video_alias = 0x7f0a0392;
        public static int videos = 0x7f0a0393;
        public static int view_active_users = 0x7f0a0394;
        public static int view_changes = 0x7f0a0395;
        public static int view_data = 0x7f0a0396;
        public static int view_details = 0x7f0a0397;
        public static int view_feeds = 0x7f0a0398;
        public static int view_log = 0x7f0a0399;
        public static int visibility_since = 0x7f0a039a;
        public static int warning = 0x7f0a039b;
        public static int waypoints = 0x7f0a039c;
        public static int yes = 0x7f0a039d;
        public static int you = 0x7f0a039e;

        private String() {}
    }
}
